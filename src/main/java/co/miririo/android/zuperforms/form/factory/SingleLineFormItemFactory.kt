/*
 * Creates the view holder for a single-line text item by inflating its layout and passing the view
 * and adapter to a DoneAnswerViewHolder.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.DoneAnswerViewHolder
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder

class SingleLineFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // Inflating against the parent keeps the root's layout params, and false leaves adding the
        // view to the caller.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_single_line_form_item, parent, false)
        return DoneAnswerViewHolder(view, adapter)
    }
}
