/*
 * Creates the view holder for a single-choice item: it inflates the single-picker layout and wraps
 * the view in a RadioAnswerViewHolder bound to the adapter.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.RadioAnswerViewHolder

class SingleItemPickerFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // The parent lets the layout's root params take effect, and false means the view is not
        // attached to the parent during inflation.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_single_item_picker_form_item, parent, false)
        return RadioAnswerViewHolder(view, adapter)
    }
}
