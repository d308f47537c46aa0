/*
 * Builds one radio button per option of a single-choice item on each bind and records the checked
 * button's text as the item's answer. Options come from the item cast to SinglePickerBuilder, so
 * the holder needs that builder type.
 */
package co.miririo.android.zuperforms.viewholders

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.builder.SinglePickerBuilder
import co.miririo.android.zuperforms.form.adapter.FormAdapter

internal open class RadioAnswerViewHolder(itemView: View, private val adapter: FormAdapter) :
    FormItemViewHolder(itemView, adapter) {
    private val radioGroup: RadioGroup = itemView.findViewById(R.id.radioGroup)

    override val nextButton: View?
        get() = itemView.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = itemView.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = itemView.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = itemView.findViewById(R.id.layout_nav_footer)

    override fun bind(formItem: FormItemBuilder<*>) {
        val singlePicker = formItem as SinglePickerBuilder
        // Clearing first keeps buttons from an earlier bind from piling up. Null options leave the
        // group empty.
        radioGroup.removeAllViews()

        val options = singlePicker.getOptions() ?: return

        var savedRadio: Int? = null

        options.forEach {
            val radio = RadioButton(adapter.context)
            radio.text = it
            radio.setPadding(8, 8, 8, 8)
            radioGroup.addView(radio)

            // The id is read after addView, once the group has given the new button an id. If
            // several options equal the answer, the last one's id is kept.
            if (it == singlePicker.getAnswer()) savedRadio = radio.id
        }


        // This is set before the saved selection is restored, so restoring also fires it and
        // stores the same text again.
        radioGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
            val radioBtn = radioGroup.findViewById<View>(checkedId) as? RadioButton
            if (radioBtn != null && radioBtn.isChecked) formItem.setAnswer(radioBtn.text.toString())
        }

        // Restore a saved selection by checking the option whose text is the saved answer
        savedRadio?.let { radioGroup.check(it) }
    }


}
