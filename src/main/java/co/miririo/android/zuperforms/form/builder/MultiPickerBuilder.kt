/*
 * Configures a multiple-choice picker item, made only through create(). withOptions stores a copy
 * of the choices, getOptions returns them, or null before any are set, and the height is fixed at
 * 400.
 */
package co.miririo.android.zuperforms.form.builder

class MultiPickerBuilder private constructor() : FormItemBuilder<MultiPickerBuilder>() {

    companion object Factory {

        fun create(): MultiPickerBuilder {
            return MultiPickerBuilder()
        }
    }

    override fun getHeight(): Int {
        return 400
    }

    private var options: ArrayList<String>? = null
    private val indices: ArrayList<Int>? = ArrayList<Int>()

    fun getOptions(): ArrayList<String>? {
        return options
    }

    // The given indices are not kept.
    fun setIndices(indices: List<Int>) {
    }

    /**
     * Copies the given list, so the caller can't change the stored options afterwards.
     */
    fun withOptions(options: List<String>): MultiPickerBuilder {
        this.options = ArrayList<String>(options)
        return this
    }
}
