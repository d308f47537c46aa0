/*
 * Creates the view holder for an image item: it inflates the image layout and hands the view, with
 * the adapter, to an ImageViewHolder.
 */
package co.miririo.android.zuperforms.form.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.ImageViewHolder

class ImageFormItemFactory : ViewFactory {
    override fun create(context: Context, parent: ViewGroup, adapter: FormAdapter): FormItemViewHolder {
        // Inflating against the parent keeps the layout's params, while false means the view isn't
        // added to the parent here.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_image_form_item, parent, false)
        return ImageViewHolder(view, adapter)
    }
}
