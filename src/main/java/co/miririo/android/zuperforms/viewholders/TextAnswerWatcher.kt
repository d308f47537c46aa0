package co.miririo.android.zuperforms.viewholders

import android.text.Editable
import android.text.TextWatcher
import co.miririo.android.zuperforms.form.builder.FormItemBuilder

/**
 * After every edit, copies the whole field text into the item, so clearing the field stores "".
 */
internal class TextAnswerWatcher(private val formItem: FormItemBuilder<*>) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        formItem.withAnswer(editable.toString())
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
}
