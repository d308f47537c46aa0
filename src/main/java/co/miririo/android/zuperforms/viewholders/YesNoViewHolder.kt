/*
 * Shows a yes/no question as two tappable layouts whose icon backgrounds mark the choice. bind
 * paints the icons from the stored answer and wires both layouts. A tap repaints the icons and
 * writes "yes" or "no" to the item's builder. Each of the three private helpers sets both
 * backgrounds, leaving at most one icon with the selected drawable.
 */
package co.miririo.android.zuperforms.viewholders

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.adapter.FormAdapter

internal open class YesNoViewHolder(itemView: View, private val adapter: FormAdapter) :
    FormItemViewHolder(itemView, adapter) {

    private val yesLayout: LinearLayout = itemView.findViewById(R.id.layout_yes)
    private val noLayout: LinearLayout = itemView.findViewById(R.id.layout_no)
    private val yesIcon: LinearLayout = itemView.findViewById(R.id.img_yes)
    private val noIcon: LinearLayout = itemView.findViewById(R.id.img_no)

    private fun resetThumbs() {
        noIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_unselected)
        yesIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_unselected)
    }

    private fun showNoThumb() {
        noIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_selected)
        yesIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_unselected)
    }

    private fun showYesThumb() {
        noIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_unselected)
        yesIcon.background = ContextCompat.getDrawable(adapter.context, R.drawable.thumb_selected)
    }

    override val nextButton: View?
        get() = itemView.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = itemView.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = itemView.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = itemView.findViewById(R.id.layout_nav_footer)

    override fun bind(formItem: FormItemBuilder<*>) {
        // The answer is lowercased before matching, so "Yes" or "YES" selects the yes icon. A
        // non-blank answer other than yes or no leaves both backgrounds as they already were.
        if (formItem.getAnswer().isNullOrBlank()) {
            resetThumbs()
        } else {
            if (formItem.getAnswer()?.toLowerCase() == "yes") showYesThumb()
            if (formItem.getAnswer()?.toLowerCase() == "no") showNoThumb()
        }

        // Listeners are set again on each bind so a recycled holder writes to the current item.
        // The stored values are lowercase, which matches what bind checks.
        yesLayout.setOnClickListener {
            showYesThumb()
            formItem.withAnswer("yes")
        }

        noLayout.setOnClickListener {
            showNoThumb()
            formItem.withAnswer("no")
        }

    }
}
