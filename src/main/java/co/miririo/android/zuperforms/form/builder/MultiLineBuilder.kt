/*
 * Builds a multi-line text form item, created only through create(), with a fixed height of 101
 * and otherwise only the shared base settings.
 */
package co.miririo.android.zuperforms.form.builder

class MultiLineBuilder private constructor() : FormItemBuilder<MultiLineBuilder>() {

    companion object Factory {

        fun create(): MultiLineBuilder {
            return MultiLineBuilder()
        }
    }

    override fun getHeight(): Int {
        return 101
    }
}
