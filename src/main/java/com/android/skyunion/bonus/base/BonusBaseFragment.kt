/*
 * Fragment base that pushes each lifecycle callback into a BehaviorSubject as a FragmentEvent and
 * memoizes findViewById lookups in a lazily created map. Creation-side events are emitted after
 * the super call, and teardown-side events are emitted before it, so subscribers see a teardown
 * event while the fragment is still intact. When the view is destroyed the cache is emptied, so a
 * recreated view is looked up again.
 */
package com.android.skyunion.bonus.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.subjects.BehaviorSubject
import java.util.HashMap

open class BonusBaseFragment : Fragment() {

    /**
     * A BehaviorSubject replays the latest lifecycle event to each new subscriber.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()
    private var viewCache: HashMap<Int, View?>? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
        // Clearing after the view is destroyed stops the next view hierarchy from receiving stale
        // views cached from the old one.
        clearViewCache()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The caller picks T, and the cast is unchecked, so a wrong type fails at the caller's use
     * site and not here.
     */
    open fun <T : View?> findCachedViewById(id : Int) : T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A stored null counts as a miss, so an id not found in the view is searched again on each
        // call.
        var view : T? = viewCache!![id] as T?
        if (view == null) {
            // Without a root view nothing is looked up or cached
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
