/*
 * Creates the view holder for a number item by inflating the number layout and wrapping it in a
 * SimpleAnswerViewHolder that holds the adapter.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.SimpleAnswerViewHolder

class NumberFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // The parent is used only for layout params here; false leaves attaching the view to the
        // caller.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_number_form_item, parent, false)
        return SimpleAnswerViewHolder(view, adapter)
    }
}
