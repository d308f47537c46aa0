/*
 * Builder for the photo question. Every instance reports the same height, 600, from getHeight.
 */
package co.miririo.android.zuperforms.form.builder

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
