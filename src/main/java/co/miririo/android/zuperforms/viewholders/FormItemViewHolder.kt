package co.miririo.android.zuperforms.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.adapter.FormAdapter

/**
 * Base holder for every form item; subclasses look up the navigation views, and any of them may be
 * absent from a layout.
 */
abstract class FormItemViewHolder(itemView: View, adapter: FormAdapter) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nullable because not every item layout has a question or description text.
     */
    val questionText: TextView? = itemView.findViewById(R.id.text_question)
    val descriptionText: TextView? = itemView.findViewById(R.id.text_description)

    abstract val nextButton: View?
    abstract val previousButton: View?
    abstract val submitButton: View?
    abstract val navFooter: View?

    init {
        // Pager mode 2 wraps the item height, any other mode fills the parent
        if (adapter.pagerMode == 2) {
            // This throws if the view has no layout params yet, so item views must be inflated
            // with their parent.
            val params = itemView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning the params is what makes the view lay itself out again.
            itemView.layoutParams = params
        } else {
            val params = itemView.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams = params
        }
    }

    open fun focusAndMoveCursorToEnd() {}

    abstract fun bind(formItem: FormItemBuilder<*>)
}
