/*
 * Configures a dropdown form item through chained calls; instances come only from create(), and
 * getOptions returns the stored choices, or null until withOptions is called.
 */
package co.miririo.android.zuperforms.form.builder

class DropdownBuilder private constructor() : FormItemBuilder<DropdownBuilder>() {

    companion object Factory {

        fun create(): DropdownBuilder {
            return DropdownBuilder()
        }
    }

    override fun getHeight(): Int {
        return 703
    }

    private var options: ArrayList<String>? = null

    fun getOptions(): ArrayList<String>? {
        return options
    }

    fun withOptions(options: List<String>): DropdownBuilder {
        // Copies the list, so later changes to the caller's list don't alter the stored options.
        this.options = ArrayList<String>(options)
        return this
    }
}
