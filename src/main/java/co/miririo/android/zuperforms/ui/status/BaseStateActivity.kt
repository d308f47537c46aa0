/*
 * Base activity that turns clicks on its error and empty placeholder layouts into a call to
 * onRetry, through a shared click debouncer. Unlike the fragment base, it leaves showing and
 * hiding those layouts to subclasses.
 */
package co.miririo.android.zuperforms.ui.status

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ui.base.utils.ClickDebouncer
import co.miririo.android.zuperforms.ui.base.utils.bindView

abstract class BaseStateActivity : AppCompatActivity(), ClickDebouncer.ClickListener {

    private val noInternetDrawable by lazy { resources.getDrawable(R.drawable.placeholder_no_internet) }
    private val noInternetMessage by lazy { resources.getString(R.string.storesdk_ui_state_no_internet) }

    private val loadingStateView by bindView<View>(R.id.layout_loading)
    private val errorStateView by bindView<View>(R.id.layout_error)
    private val emptyStateView by bindView<View>(R.id.layout_empty)
    private val emptyStateTextView by bindView<TextView>(R.id.text_empty_state)
    private val emptyStateImageView by bindView<ImageView>(R.id.image_empty_state)
    private val errorStateTextView by bindView<TextView>(R.id.text_error_state)
    private val errorStateImageView by bindView<ImageView>(R.id.image_error_state)

    /**
     * Set as listener on both placeholders in onContentChanged; it reports clicks back through
     * onDeBouncedClick.
     */
    private var debouncer: ClickDebouncer? = ClickDebouncer(500, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs after each setContentView, so the error and empty layouts exist to take retry clicks.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // Safe calls skip a content view that lacks either placeholder id; a later setContentView
        // wires the new views again.
        errorStateView?.setOnClickListener(debouncer)
        emptyStateView?.setOnClickListener(debouncer)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Any click not on the error or empty layout is dropped.
     */
    override fun onDeBouncedClick(v: View) {
        if (v.id == R.id.layout_error || v.id == R.id.layout_empty) {
            onRetry()
        }
    }

    /**
     * Override to refetch; the default does nothing, so retry taps are ignored.
     */
    open fun onRetry() {}
}
