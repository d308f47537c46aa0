package co.miririo.android.zuperforms.callback

import co.miririo.android.zuperforms.form.builder.FormItemBuilder

/**
 * Callbacks raised by form items; every method is a no-op by default.
 */
interface FormListener {

    fun onSelectionChanged(position: Int, index: Int, answer: String?) {}

    fun onSelectionCleared(position: Int, index: Int, answer: String?) {}

    fun onItemsChanged(position: Int, answer: String?, formItems: List<FormItemBuilder<*>>) {}

    fun onItemChanged(position: Int, formItem: FormItemBuilder<*>) {}

    fun onItemRemoved(position: Int, formItem: FormItemBuilder<*>) {}

    /**
     * Image items pass their stored answer here as the file path, and only when that answer is
     * non-null.
     */
    fun onFileSelected(position: Int, formItem: FormItemBuilder<*>, filePath: String) {}

    /**
     * Image items also raise this when the pick area is tapped, not only on a final submit.
     */
    fun onItemSubmitted(position: Int, formItem: FormItemBuilder<*>) {}
}
