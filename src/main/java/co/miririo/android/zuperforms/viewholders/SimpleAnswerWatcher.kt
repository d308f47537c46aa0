/*
 * Writes the field's full text into the form item's builder after every change. Deleting the last
 * character of "abc" stores "ab", so the answer tracks the field.
 */
package co.miririo.android.zuperforms.viewholders

import android.text.Editable
import android.text.TextWatcher
import co.miririo.android.zuperforms.form.builder.FormItemBuilder

internal class SimpleAnswerWatcher(private val formItem: FormItemBuilder<*>) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        formItem.withAnswer("$editable")
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
}
