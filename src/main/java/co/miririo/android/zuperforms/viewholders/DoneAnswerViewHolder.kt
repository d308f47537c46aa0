/*
 * Shows one text answer field for a form item and keeps it in step with that item's builder. bind
 * attaches a DoneAnswerWatcher for the item, loads the stored answer and uses the label as the
 * hint. When the adapter's pagerMode is 1, the keyboard's Done action becomes a step to the next
 * item. focusAndMoveCursorToEnd readies the field for typing.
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

internal open class DoneAnswerViewHolder(itemView: View, private val adapter: FormAdapter) :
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
        // The previous watcher is removed first, so a recycled holder stops writing into the last
        // item's builder. The new one is attached before setText, so loading also writes back: a
        // blank or whitespace-only answer is stored as an empty string.
        editText.removeTextChangedListener(watcher)
        watcher = DoneAnswerWatcher(formItem)
        editText.addTextChangedListener(watcher)

        if (formItem.getAnswer().isNullOrBlank()) editText.setText("")
        else editText.setText(formItem.getAnswer())

        editText.hint = formItem.getLabel()

        if (adapter.pagerMode == 1) {
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, actionId: Int, keyevent: KeyEvent?): Boolean {
                    // adapterPosition is read when the action fires, not at bind time. True
                    // consumes Done, and other actions return false so they get default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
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
