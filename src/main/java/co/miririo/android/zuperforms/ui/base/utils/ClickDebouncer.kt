package co.miririo.android.zuperforms.ui.base.utils

import android.os.SystemClock
import android.view.View
import android.view.View.OnClickListener
import timber.log.Timber
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * Rate-limits click events.
 *
 * This is meant as an extension to [OnClickListener] but maintains state for multiple views.
 *
 * All operations need to be performed on the main thread!
 */
class ClickDebouncer(
    /** Debouncing interval in milliseconds */
    private val debounceIntervalMillis: Long,
    private val clickListener: ClickListener
) : OnClickListener {


    interface ClickListener {
        fun onDeBouncedClick(view: View)
    }

    /**
     * Map of last click event time (up time in milliseconds) per view.
     */
    private val lastClickTimes: MutableMap<View, Long> = WeakHashMap()

    override fun onClick(clickedView: View) {
        val previousClickTime = lastClickTimes[clickedView]
        val currentClickTime = SystemClock.uptimeMillis()

        // store last click time, even if not handling click
        lastClickTimes[clickedView] = currentClickTime

        // Each click, handled or not, restarts the window. With an interval of 500, clicks at 0,
        // 400 and 800 handle only the first. A gap equal to the interval is still ignored.
        if (previousClickTime == null || abs(currentClickTime - previousClickTime) > debounceIntervalMillis) {
            Timber.d("Handling ")
            clickListener.onDeBouncedClick(clickedView)
        } else {
            Timber.d("Not handling")
        }
    }
}
