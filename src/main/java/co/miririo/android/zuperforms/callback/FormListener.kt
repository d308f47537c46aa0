package co.miririo.android.zuperforms.callback

import co.miririo.android.zuperforms.form.builder.FormItemBuilder

/**
 * Callbacks raised by form items; every method is a no-op by default.
 */
interface FormListener {

    fun onPrevious(from: Int, to: Int, answer: String?) {}

    fun onNext(from: Int, to: Int, answer: String?) {}

    fun onSubmit(position: Int, answer: String?, formItems: List<FormItemBuilder<*>>) {}

    fun onAnswerRequired(position: Int, formItem: FormItemBuilder<*>) {}

    fun onItemRemoved(position: Int, formItem: FormItemBuilder<*>) {}

    /**
     * Image items pass their stored answer here as the file path, and only when that answer is
     * non-null.
     */
    fun onFileSelected(position: Int, formItem: FormItemBuilder<*>, filePath: String) {}

    /**
     * Image items raise this when the pick area is tapped.
     */
    fun onPickImage(position: Int, formItem: FormItemBuilder<*>) {}
}
