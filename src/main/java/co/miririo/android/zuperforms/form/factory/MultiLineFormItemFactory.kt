/*
 * Creates the view holder for a multi-line text item: it inflates that layout and passes the view
 * and adapter to a TextAnswerViewHolder.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.TextAnswerViewHolder

class MultiLineFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // Passing the parent applies its layout params to the root, while false stops the inflater
        // from attaching the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_multi_line_form_item, parent, false)
        return TextAnswerViewHolder(view, adapter)
    }
}
