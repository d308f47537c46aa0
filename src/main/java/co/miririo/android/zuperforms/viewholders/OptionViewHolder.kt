package co.miririo.android.zuperforms.viewholders

import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.DropdownBuilder
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.adapter.FormAdapter

open class OptionViewHolder(
    private val view: View,
    adapter: FormAdapter
) : FormItemViewHolder(view, adapter) {

    private var editText: AutoCompleteTextView = view.findViewById(R.id.edit_text)

    override val nextButton: View?
        get() = view.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = view.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = view.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = view.findViewById(R.id.layout_nav_footer)

    /**
     * The item must be a DropdownBuilder; any other builder fails the cast.
     */
    override fun bind(formItem: FormItemBuilder<*>) {
        val item = formItem as DropdownBuilder
        val itemOptions = item.getOptions()
        // With null options no dropdown adapter or click listener is set.
        if (itemOptions != null) {
            val adapter = ArrayAdapter(
                view.context,
                R.layout.support_simple_spinner_dropdown_item,
                itemOptions.toTypedArray()
            )
            editText.setAdapter(adapter)
            editText.setOnItemClickListener { _, _, position, _ ->
                // The position is in the list as typing filtered it, which the adapter holds.
                item.withAnswer(adapter.getItem(position))
                // Passing false keeps setText from filtering and reopening the dropdown.
                editText.setText(adapter.getItem(position), false)
            }
            // A null answer is looked up as an empty string and clears what a recycled field
            // showed. An answer that is not among the options leaves the field text as it is.
            val answer = item.getAnswer() ?: ""
            val index = itemOptions.indexOf(answer)
            if (index != -1) {
                editText.setText(itemOptions[index], false)
            } else if (item.getAnswer() == null) {
                editText.setText("", false)
            }
        }
    }
}
