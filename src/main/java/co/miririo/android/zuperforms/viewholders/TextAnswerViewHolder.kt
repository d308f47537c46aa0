/*
 * Shows one text answer field for a form item, with a TextAnswerWatcher feeding its text into the
 * item's builder. bind loads the saved answer and the label as the hint. When pagerMode is 1, the
 * keyboard's Next action advances the adapter. focusAndMoveCursorToEnd gives the field focus, puts
 * the cursor at the end and shows the keyboard.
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

internal open class TextAnswerViewHolder(itemView: View, private val adapter: FormAdapter) :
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
        // Swapping watchers before setText matters in two ways. The recycled holder no longer
        // updates the prior item's builder. The fresh watcher also sees the load, storing an empty
        // string when the saved answer is blank.
        editText.removeTextChangedListener(watcher)
        watcher = TextAnswerWatcher(formItem)
        editText.addTextChangedListener(watcher)
        if (formItem.getAnswer().isNullOrBlank()) editText.setText("")
        else editText.setText(formItem.getAnswer())

        editText.hint = formItem.getLabel()


        if (adapter.pagerMode == 1) {
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, actionId: Int, keyevent: KeyEvent?): Boolean {
                    // Next is consumed by returning true. Every other action returns false so the
                    // framework handles it. The position is looked up when the action happens, not
                    // when bound.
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
        // The index is the text length, so for "abc" it is 3, which puts the cursor after the last
        // character.
        editText.setSelection(editText.text?.toString()?.length ?: -1)
        with(KeyboardHelper) { editText.requestKeyboardFocus() }
    }
}
