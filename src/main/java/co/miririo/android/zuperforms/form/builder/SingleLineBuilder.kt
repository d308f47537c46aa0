/*
 * Builds a single-line text form item, created only through create(), with a fixed height of 100
 * and the shared base settings.
 */
package co.miririo.android.zuperforms.form.builder

class SingleLineBuilder private constructor() : FormItemBuilder<SingleLineBuilder>() {

    companion object Factory {

        fun create(): SingleLineBuilder {
            return SingleLineBuilder()
        }
    }

    override fun getHeight(): Int {
        return 100
    }
}
