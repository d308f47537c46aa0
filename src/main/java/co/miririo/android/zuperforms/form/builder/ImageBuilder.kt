package co.miririo.android.zuperforms.form.builder

import co.miririo.android.zuperforms.b.builder.FormItemBuilder

/**
 * Only create() can build one, since the constructor is private. Its answer is the uploaded
 * photo's attachment path.
 */
class ImageBuilder private constructor() : FormItemBuilder<ImageBuilder>() {

    companion object Factory {

        fun create(): ImageBuilder {
            return ImageBuilder()
        }
    }

    override fun getHeight(): Int {
        return 600
    }
}
