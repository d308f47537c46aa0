/*
 * Shows one text answer field for a form item and mirrors its text into the item's builder through
 * a SimpleAnswerWatcher. bind loads the stored answer and the label as the hint. With the
 * adapter's pagerMode at 1, the keyboard's Next action moves to the next item.
 * focusAndMoveCursorToEnd gives the field focus, puts the cursor at the end and shows the
 * keyboard.
 */
package co.miririo.android.zuperforms.viewholders

import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.callback.KeyboardHelper
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import com.google.android.material.textfield.TextInputEditText

internal open class SimpleAnswerViewHolder(itemView: View, private val adapter: FormAdapter) :
    FormItemViewHolder(itemView, adapter) {
    private val editText: TextInputEditText = itemView.findViewById(R.id.edit_answer)
    private var watcher: TextWatcher? = null

    override val nextButton: View?
        get() = itemView.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = itemView.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = itemView.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = itemView.findViewById(R.id.layout_nav_footer)

    override fun bind(formItem: FormItemBuilder<*>) {
        // The old watcher is dropped before the new one is attached, so edits reach only the item
        // bound now. Because the new watcher is in place before setText, loading writes the text
        // back, turning a blank answer into an empty string.
        editText.removeTextChangedListener(watcher)
        watcher = SimpleAnswerWatcher(formItem)
        editText.addTextChangedListener(watcher)

        if (formItem.getAnswer().isNullOrBlank()) editText.setText("")
        else editText.setText(formItem.getAnswer())

        editText.hint = formItem.getLabel()


        if (adapter.pagerMode == 1) {
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, actionId: Int, keyevent: KeyEvent?): Boolean {
                    // Only Next is handled here. Any other action, Done included, returns false
                    // and gets default handling. adapterPosition is taken at the moment of the
                    // action, so it matches the holder's current place.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        adapter.goToNext(adapterPosition)
                        return true
                    }
                    return false
                }
            })
        }
    }

    override fun focusAndMoveCursorToEnd() {
        editText.requestFocus()
        editText.setSelection("${editText.text}".length)
        with(KeyboardHelper) { editText.requestKeyboardFocus() }
    }
}
