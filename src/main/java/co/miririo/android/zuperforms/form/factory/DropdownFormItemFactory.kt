/*
 * Creates the view holder for a dropdown item by inflating its layout and wrapping the view in an
 * OptionViewHolder tied to the given adapter.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.OptionViewHolder

class DropdownFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // The parent supplies layout params for the inflated root, and false leaves attaching the
        // view to the caller.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dropdown_form_item, parent, false)
        return OptionViewHolder(view, adapter)
    }
}
