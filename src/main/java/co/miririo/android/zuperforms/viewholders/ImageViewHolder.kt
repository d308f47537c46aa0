/*
 * Shows an image item in one of three states. The pick prompt appears when there is no answer, the
 * loaded image with a delete button appears when there is one, and an uploading state is entered
 * through the public showUploadingState. One click handler serves the pick area, the image and the
 * delete button. It reports picks and image taps to the adapter's listener and clears the answer
 * on delete. Each state also enables or disables the navigation buttons when navigation is on, so
 * the buttons are off while uploading.
 */
package co.miririo.android.zuperforms.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.builder.ImageBuilder
import co.miririo.android.zuperforms.callback.KeyboardHelper
import co.miririo.android.zuperforms.form.adapter.FormAdapter

open class ImageViewHolder(private val view: View, private val adapter: FormAdapter) :
    FormItemViewHolder(view, adapter), View.OnClickListener {

    private var pickImageLayout: LinearLayout = view.findViewById(R.id.button_pick_image2)
    private var imageView: ImageView = view.findViewById(R.id.image)
    private var deleteButton: ImageButton = view.findViewById(R.id.button_delete)

    private var pickImageText: TextView = view.findViewById(R.id.button_pick_image)
    private var progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    private var uploadingText: TextView = view.findViewById(R.id.text_uploading)

    override val nextButton: View?
        get() = view.findViewById(R.id.mfa_button_next)

    override val previousButton: View?
        get() = view.findViewById(R.id.mfa_button_previous)

    override val submitButton: View?
        get() = view.findViewById(R.id.mfa_button_submit)

    override val navFooter: View?
        get() = view.findViewById(R.id.layout_nav_footer)

    /**
     * The holder registers itself once for all three views, and onClick tells them apart by view
     * id.
     */
    init {
        pickImageLayout.setOnClickListener(this)
        imageView.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
    }

    override fun bind(formItem: FormItemBuilder<*>) {
        val item = formItem as ImageBuilder

        // A null or empty answer means there is no image yet. Otherwise the answer goes to the
        // adapter's image loader, which is skipped when no loader is set, and the image state is
        // shown either way.
        if (item.getAnswer().isNullOrEmpty()) {
            pickImageText.hint = formItem.getLabel()
            showPickState()
        } else {
            adapter.imageLoader?.load(item.getAnswer()!!, formItem, imageView)
            showImageState()
        }
    }

    override fun onClick(v: View?) {

        // The item is looked up by adapterPosition at tap time rather than kept from bind.
        when (v?.id) {
            R.id.button_pick_image2 -> {
                // This holder does not pick an image itself; it only reports the tap through
                // onPickImage.
                adapter.actionListener?.onPickImage(adapterPosition, adapter.formItems[adapterPosition])
            }

            R.id.image -> {
                val answer = adapter.formItems[adapterPosition].getAnswer()
                val listener = adapter.actionListener
                // An image tap reports the stored answer as the file path. Nothing is reported
                // when the answer is null or no listener is set.
                if (answer != null && listener != null) {
                    listener.onFileSelected(
                        adapterPosition,
                        adapter.formItems[adapterPosition],
                        answer
                    )
                }
            }

            R.id.button_delete -> {
                // Delete clears the answer directly and makes no listener call. It resets the hint
                // from the label the same way bind does.
                adapter.formItems[adapterPosition].setAnswer(null)
                pickImageText.hint = adapter.formItems[adapterPosition].getLabel()
                showPickState()
            }
        }

        // This runs after every tap, whichever of the three views was hit.
        if (adapter.pagerMode == 1) {
            KeyboardHelper.hideKeyboard(adapter.context, view.windowToken)
        }
    }

    fun showPickState() {
        pickImageText.visibility = View.VISIBLE
        pickImageLayout.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        deleteButton.visibility = View.GONE

        progressBar.visibility = View.GONE
        uploadingText.visibility = View.GONE

        // At position 0, the previous button is left untouched and keeps whatever enabled state it
        // already had.
        if (adapter.navigationEnabled) {
            nextButton?.isEnabled = true
            submitButton?.isEnabled = true
            if (adapterPosition > 0) {
                previousButton?.isEnabled = true
            }
        }
    }

    fun showUploadingState() {
        pickImageText.visibility = View.GONE
        pickImageLayout.visibility = View.GONE
        imageView.visibility = View.GONE
        deleteButton.visibility = View.GONE

        progressBar.visibility = View.VISIBLE
        uploadingText.visibility = View.VISIBLE

        // While uploading, next, submit and previous stay disabled until showPickState or a later
        // bind switches to another state.
        if (adapter.navigationEnabled) {
            nextButton?.isEnabled = false
            submitButton?.isEnabled = false
            if (adapterPosition > 0) {
                previousButton?.isEnabled = false
            }
        }
    }

    private fun showImageState() {
        pickImageText.visibility = View.GONE
        pickImageLayout.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        deleteButton.visibility = View.VISIBLE

        progressBar.visibility = View.GONE
        uploadingText.visibility = View.GONE

        if (adapter.navigationEnabled) {
            nextButton?.isEnabled = true
            submitButton?.isEnabled = true
            if (adapterPosition > 0) {
                previousButton?.isEnabled = true
            }
        }
    }
}
