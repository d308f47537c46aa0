/*
 * Creates the view holder for a yes-or-no item: it inflates the yes-or-no layout and wraps it in a
 * YesNoViewHolder tied to the adapter.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.YesNoViewHolder

class YesOrNoFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // The parent supplies layout params for the root, while false leaves attaching the view to
        // the caller.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_yes_or_no, parent, false)
        return YesNoViewHolder(view, adapter)
    }
}
