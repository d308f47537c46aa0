/*
 * Base fragment that inflates a subclass's layout and switches shared loading, empty and error
 * placeholders by a Resource's status. Subclasses return their layout from getLayoutId, pass each
 * Resource to handleState with the content view and an onSuccess callback, and override onRetry.
 * Retry taps reach onRetry only after enableRetryClicks gives both placeholders the debouncer as
 * click listener.
 */
package co.miririo.android.zuperforms.ui.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.ui.base.utils.ClickDebouncer
import co.miririo.android.zuperforms.ui.base.utils.bindView
import timber.log.Timber

abstract class BaseFragment : Fragment(), ClickDebouncer.ClickListener {

    /**
     * Lazy, so the lookup waits until the first offline error, when the attached fragment can read
     * resources; later offline errors reuse the value.
     */
    private val noInternetDrawable by lazy { resources.getDrawable(R.drawable.placeholder_no_internet) }
    private val noInternetMessage by lazy { resources.getString(R.string.storesdk_ui_state_no_internet) }

    /**
     * Set in onCreateView; reading it earlier throws, since it is lateinit.
     */
    lateinit var fragmentView: View

    /**
     * Each placeholder is nullable, so a layout missing one of these ids just skips that step
     * through the safe calls below.
     */
    private val loadingStateView by bindView<View>(R.id.layout_loading)
    private val errorStateView by bindView<View>(R.id.layout_error)
    private val emptyStateView by bindView<View>(R.id.layout_empty)
    private val emptyStateTextView by bindView<TextView>(R.id.text_empty_state)
    private val emptyStateImageView by bindView<ImageView>(R.id.image_empty_state)
    private val errorStateTextView by bindView<TextView>(R.id.text_error_state)
    private val errorStateImageView by bindView<ImageView>(R.id.image_error_state)

    /**
     * Click listener for both placeholders; it calls back into onDeBouncedClick.
     */
    private var debouncer: ClickDebouncer? = ClickDebouncer(500, this)

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(getLayoutId(), container, false)
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        reloadOnResume()
    }

    /**
     * Called from every onResume, the first one included; screens that show server data load it
     * again here.
     */
    open fun reloadOnResume() {}

    override fun onDestroy() {
        debouncer = null
        super.onDestroy()
    }

    /**
     * Both placeholders lead to the same onRetry; clicks on other views are ignored.
     */
    override fun onDeBouncedClick(v: View) {
        if (v.id == R.id.layout_error || v.id == R.id.layout_empty) {
            onRetry()
        }
    }

    /**
     * Nothing else in this class wires the placeholders, so without this call retry taps do
     * nothing.
     */
    fun enableRetryClicks() {
        errorStateView?.apply {
            isClickable = true
            setOnClickListener(debouncer)
        }

        emptyStateView?.apply {
            isClickable = true
            setOnClickListener(debouncer)
        }
    }

    open fun onRetry() {}

    /**
     * A null argument leaves the text or image the layout already shows.
     */
    private fun setEmptyStateContent(message: String?, @DrawableRes drawable: Int?) {
        message?.let { emptyStateTextView?.text = it }
        drawable?.let { emptyStateImageView?.setImageDrawable(resources.getDrawable(it)) }
    }

    /**
     * Shows exactly one of loading, empty, error or content. With pageLimit 1 and pageNo 2 nothing
     * changes, so a later page's loading or error leaves the current list on screen; a limit below
     * -1 never applies.
     */
    private fun applyState(resource: Resource<*>, view: View?, pageLimit: Int) {
        Timber.d(pageLimit.toString() + " " + resource.pageNo)
        // A page limit of -1 applies the state for every page
        if (pageLimit == -1 || (pageLimit > -1 && resource.pageNo <= pageLimit)) {
            loadingStateView?.isVisible = resource.status == Resource.Status.LOADING
            emptyStateView?.isVisible = resource.status == Resource.Status.EMPTY
            errorStateView?.isVisible = resource.status == Resource.Status.ERROR || resource.status == Resource.Status.OFFLINE_ERROR
            view?.isVisible = resource.status == Resource.Status.SUCCESS
        }
    }

    /**
     * Sets the empty or error text and image for the status, then calls applyState; SUCCESS with
     * data calls onSuccess after applyState. Unlisted statuses return without touching any view.
     */
    fun <T : Any> handleState(
        resource: Resource<out T?>,
        view: View? = null,
        emptyMessage: String? = null,
        errorMessage: String? = null,
        @DrawableRes emptyDrawable: Int? = null,
        @DrawableRes errorDrawable: Int? = null,
        pageLimit: Int = -1,
        onSuccess: (T) -> Unit
    ) {
        when (resource.status) {
            // No content to set; applyState after the when shows the loading layout.
            Resource.Status.LOADING -> {

            }
            Resource.Status.SUCCESS -> {
                // Null data shows the empty layout, whatever pageLimit, and hides the others.
                resource.data?.apply {
                    applyState(resource, view, pageLimit)
                    onSuccess(this)
                } ?: run {
                    setEmptyStateContent(emptyMessage, emptyDrawable)
                    applyState(resource.copy(status = Resource.Status.EMPTY), view, -1)
                }
                return
            }
            Resource.Status.EMPTY -> setEmptyStateContent(emptyMessage, emptyDrawable)
            // Always the built-in no-internet image and text; errorMessage and errorDrawable are
            // ignored here.
            Resource.Status.OFFLINE_ERROR -> {
                errorStateImageView?.setImageDrawable(noInternetDrawable)
                errorStateTextView?.text = noInternetMessage
            }
            Resource.Status.ERROR -> {
                errorMessage?.let { errorStateTextView?.text = it }
                errorDrawable?.let { errorStateImageView?.setImageDrawable(resources.getDrawable(it)) }
            }
            else -> return
        }
        applyState(resource, view, pageLimit)
    }
}
