/*
 * ViewPager2 calls transformPage for each page with its offset from the centre: 0 when centred, ±1
 * when one page away.
 */
package co.miririo.android.zuperforms.util

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Pages shrink and fade as they move off centre; a page fully off screen is hidden.
 */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        // At position 0.1 the scale is 0.9, the margin 5% of the width, and alpha 0.5 + 0.05/0.15
        // × 0.5 ≈ 0.67. From 0.15 outward the scale stays at 0.85 and alpha at 0.5.
        val scale = max(MIN_SCALE, 1 - abs(position))
        val margin = page.width * (1 - scale) / 2
        // The margin pulls a shrunken page back toward the centre, so neighbours stay close
        // instead of leaving a gap.
        page.translationX = if (position < 0) margin else -margin
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
