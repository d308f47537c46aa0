/*
 * Shows a list of company checklists as cards and reports a tapped card to an OnFormClickListener
 * with its checklist and position. onCreateViewHolder inflates item_form. onBindViewHolder passes
 * the checklist at each position to FormViewHolder.bind, which fills in the name and description
 * and installs a new click listener bound to that checklist. The adapter keeps the caller's list
 * reference, so the caller edits that list and then notifies the adapter.
 */
package co.miririo.android.zuperforms.ui.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import com.google.android.material.card.MaterialCardView

class FormListAdapter(
    private val forms: List<CompanyChecklist>,
    private val listener: OnFormClickListener
) : RecyclerView.Adapter<FormListAdapter.FormViewHolder>() {

    interface OnFormClickListener {
        fun onFormClicked(checklist: CompanyChecklist, position: Int)
    }

    class FormViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = itemView.findViewById<TextView>(R.id.text_form_name)
        private val descriptionView = itemView.findViewById<TextView>(R.id.text_form_desc)
        private val cardView = itemView.findViewById<MaterialCardView>(R.id.layout_card)

        /**
         * Holds the checklist and position from bind time, and each rebind replaces the card's
         * listener with one for the item now shown.
         */
        class FormItemClickListener(
            private val listener: OnFormClickListener,
            private val checklist: CompanyChecklist,
            private val position: Int
        ) :
            View.OnClickListener {
            override fun onClick(view: View) {
                listener.onFormClicked(checklist, position)
            }
        }

        fun bind( checklist: CompanyChecklist, position: Int, listener: OnFormClickListener,
        ) {
            titleView.text = checklist.checklistName
            descriptionView.text = checklist.checklistDescription
            cardView.setOnClickListener(FormItemClickListener(listener, checklist, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_form, parent, false)
        return FormViewHolder(view)
    }

    override fun onBindViewHolder(holder: FormViewHolder, position: Int) {
        // The item comes from the position argument, but the listener receives
        // holder.adapterPosition as read at bind time.
        holder.bind(forms[position], holder.adapterPosition, listener)
    }

    override fun getItemCount(): Int {
       return forms.size
    }

}
