package co.miririo.android.zuperforms.ui.base.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * Returns a lazy Activity view finder delegate.
 */
fun <ViewT : View> Activity.bindView(@IdRes id: Int): Lazy<ViewT> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<ViewT>(id) }

/**
 * Returns a lazy Fragment view finder delegate.
 */
fun <ViewT : View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, ViewT> =
    FragmentBinder(this) { it.view!!.findViewById<ViewT>(id) }
