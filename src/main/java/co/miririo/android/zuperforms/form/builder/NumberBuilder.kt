/*
 * Builds a numeric form item through create(), with a fixed height of 101 and only the shared base
 * settings.
 */
package co.miririo.android.zuperforms.form.builder

class NumberBuilder private constructor() : FormItemBuilder<NumberBuilder>() {

    companion object Factory {

        fun create(): NumberBuilder {
            return NumberBuilder()
        }
    }

    override fun getHeight(): Int {
        return 101
    }
}
