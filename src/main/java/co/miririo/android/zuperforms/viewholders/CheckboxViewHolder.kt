/*
 * Binds a multi-choice item as a column of checkboxes rebuilt from its options, checking those
 * named in the stored comma-separated answer. Each toggle rescans every box in layout order and
 * writes two things back to the item: the joined option text and the list of checked indices. In
 * pager mode 1, the keyboard is hidden shortly after binding.
 */
package co.miririo.android.zuperforms.viewholders

import android.os.Handler
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.builder.MultiPickerBuilder
import co.miririo.android.zuperforms.callback.KeyboardHelper
import co.miririo.android.zuperforms.form.adapter.FormAdapter

open class CheckboxViewHolder(
    private val view: View,
    private val adapter: FormAdapter
) : FormItemViewHolder(view, adapter) {

    private var checkboxLayout: LinearLayout = view.findViewById(R.id.layout_checkbox)

    override val nextButton: View?
        get() = view.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = view.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = view.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = view.findViewById(R.id.layout_nav_footer)

    override fun bind(formItem: FormItemBuilder<*>) {

        val item = formItem as MultiPickerBuilder

        // Clearing first keeps a recycled holder from showing the boxes of the item it held
        // before.
        checkboxLayout.removeAllViews()
        val answer = StringBuilder()
        val selectedItems = ArrayList<Int>()
        val option = item.getOptions()
        if (option != null) {
            val options: Array<String?> = option.toTypedArray()
            for (index in options.indices) {
                val checkBox = CheckBox(adapter.context)
                checkBox.text = options[index]
                // Matching uses exact text after splitting on commas, so the answer "Red,Blue"
                // checks the boxes labelled Red and Blue.
                if (formItem.getAnswer().isNullOrBlank().not() && options[index] in formItem.getAnswer()!!.split(",")) checkBox.isChecked =
                    true
                // Rebuild the comma-separated answer and the checked indices on every change
                checkBox.setOnCheckedChangeListener { _, _ ->
                    answer.clear()
                    selectedItems.clear()
                    val noOfChildren = checkboxLayout.childCount
                    // A child's index equals its option index because the layout was emptied and
                    // then filled with one box per option, in order.
                    for (i in 0 until noOfChildren) {
                        val v: View = checkboxLayout.getChildAt(i)
                        if ((v as CheckBox).isChecked) {
                            selectedItems.add(i)
                        }
                    }
                    // For example, with options [A,B,C] and boxes 0 and 2 checked, the answer is
                    // "A,C" and the indices are [0,2]. With nothing checked, the answer is an
                    // empty string and the list is empty.
                    for (i in selectedItems.indices) {
                        answer.append(options[selectedItems[i]])
                        if (i < selectedItems.size - 1) {
                            answer.append(",")
                        }
                    }
                    item.setAnswer(answer.toString())
                    item.setIndices(selectedItems)
                }
                checkboxLayout.addView(checkBox)
            }
        }

        if (adapter.pagerMode == 1) {
            // The token is read when the 250 ms delay ends, and hiding is skipped if the view has
            // no window token by then.
            Handler().postDelayed({
                view.windowToken?.let {
                    KeyboardHelper.hideKeyboard(adapter.context, it)
                }
            }, 250)
        }
    }
}
