/*
 * Configures a single-choice picker item made through create(); getOptions returns the stored
 * choices, or null until withOptions is called, and the height is fixed at 300.
 */
package co.miririo.android.zuperforms.form.builder

class SinglePickerBuilder private constructor() : FormItemBuilder<SinglePickerBuilder>() {

    companion object Factory {

        fun create(): SinglePickerBuilder {
            return SinglePickerBuilder()
        }
    }

    override fun getHeight(): Int {
        return 300
    }

    private var options: ArrayList<String>? = null

    fun getOptions(): ArrayList<String>? {
        return options
    }

    fun withOptions(options: List<String>): SinglePickerBuilder {
        // Stores a copy, so later changes to the caller's list don't reach this builder.
        this.options = ArrayList<String>(options)
        return this
    }
}
