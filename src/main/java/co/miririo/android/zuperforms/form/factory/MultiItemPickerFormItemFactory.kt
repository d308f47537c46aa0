/*
 * Creates the view holder for a multiple-choice item by inflating the multi-picker layout and
 * wrapping it in a CheckboxViewHolder linked to the adapter.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.CheckboxViewHolder
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder

class MultiItemPickerFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // The parent gives the root view its layout params, and false leaves attaching the view to
        // whoever hosts it.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_multi_item_picker_form_item, parent, false)
        return CheckboxViewHolder(view, adapter)
    }
}
