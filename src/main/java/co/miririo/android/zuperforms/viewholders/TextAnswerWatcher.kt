/*
 * Stores the field's entire text in the form item's builder once each edit is applied. Pasting
 * "hello" into an empty field stores "hello" in one step.
 */
package co.miririo.android.zuperforms.viewholders

import android.text.Editable
import android.text.TextWatcher
import co.miririo.android.zuperforms.form.builder.FormItemBuilder

internal class TextAnswerWatcher(private val formItem: FormItemBuilder<*>) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        formItem.withAnswer(editable.toString())
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
}
