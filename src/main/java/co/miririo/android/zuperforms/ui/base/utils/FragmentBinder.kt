/*
 * Caches a view found by the initializer and clears that cache when the fragment's view lifecycle
 * ends, so after the view is rebuilt the next read looks the view up again. The constructor
 * watches the fragment's view-lifecycle-owner LiveData and adds this binder as an observer to each
 * new owner's lifecycle, whose ON_DESTROY resets the cache.
 */
package co.miririo.android.zuperforms.ui.base.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FragmentBinder<ViewT : View>(
    private val fragment: Fragment,
    private val initializer: (Fragment) -> ViewT
) : ReadOnlyProperty<Fragment, ViewT>, LifecycleObserver {
    private object UnsetHolder {
        val UNSET = Any()
    }

    /**
     * Holds either the UNSET sentinel or the view returned by the initializer, and is typed Any?
     * so that the sentinel fits.
     */
    private var cachedValue: Any? = UnsetHolder.UNSET

    init {
        // Listen to fragment's view lifecycle changes so that we can clear up
        // the view at the correct time in onDestroyView.
        fragment.viewLifecycleOwnerLiveData.observe(fragment, object : Observer<LifecycleOwner> {
            override fun onChanged(owner: LifecycleOwner) {
                owner.lifecycle.addObserver(this@FragmentBinder)
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): ViewT {
        if (cachedValue === UnsetHolder.UNSET) {
            cachedValue = initializer(fragment)
        }

        @Suppress("UNCHECKED_CAST")
        return cachedValue as ViewT
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewDestroyed() {
        // This runs on the view lifecycle's ON_DESTROY, so a view from before onDestroyView is
        // never returned.
        cachedValue = UnsetHolder.UNSET
    }
}
