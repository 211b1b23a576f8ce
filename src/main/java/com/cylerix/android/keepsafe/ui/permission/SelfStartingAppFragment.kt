/*
 * Lists installed apps that pass three filters and lets the user open each app's system details
 * page. initView creates the adapter and the RecyclerView, and initListener then attaches item
 * clicks to that adapter. initData builds the list on an io thread, logs it as an event and
 * signals the main thread. There, updateCountView hands the same apps list to the adapter and
 * shows its size. The apps field is written on the background thread and read only after the
 * single emission is observed on the main thread.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.SelfStartingAppAdapter
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.BackgroundrunAppEvent
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.getInstalledPackagesFiltered
import com.cylerix.android.keepsafe.util.hasPermission
import com.cylerix.android.keepsafe.util.isOtherPackage
import com.cylerix.android.keepsafe.util.isSystemApplication
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.skyunion.android.base.utils.ConvertUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_self_starting_app.*

class SelfStartingAppFragment : BaseFragment() {

    // Created in initView; if initListener runs before that, its safe call registers no click
    // handler.
    private var adapter: SelfStartingAppAdapter? = null
    // Stays null until the background job in initData replaces it with a new list, and
    // updateCountView does nothing while it is null.
    private var apps: ArrayList<DangerousPermissionsApp>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_self_starting_app
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        initTitleBar()
        initStatusBar()


        val linearLayoutManager = LinearLayoutManager(context)
        recyclerview.layoutManager = linearLayoutManager

        adapter = SelfStartingAppAdapter()
        recyclerview.adapter = adapter
    }

    override fun initListener() {
        // Items arrive untyped, so each is cast back to the DangerousPermissionsApp added in
        // initData; a null item passes a null package name to the settings call.
        adapter?.setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener<Any?> { _: View?, item: Any?, _: Int ->
            val entity = item as DangerousPermissionsApp?
            recordUpEvent("Authority_MainPage_List2Click")
            PermissionsHelper.openAppDetailsSettings(activity, 0, entity?.packageName)
        })
    }

    override fun initData() {
        val context = context ?: return
        // The work runs on Schedulers.io and its result is observed on the main thread, and
        // bindToLifecycle ends the subscription with the fragment's lifecycle.
        Observable.create(ObservableOnSubscribe<String> { subscriber ->
            apps = ArrayList()
            val pm = context.packageManager
            val packageInfos = getInstalledPackagesFiltered(context)
            if (packageInfos != null) {
                // An app is kept only if it is not a system app, isOtherPackage returns true for
                // it and hasPermission returns true for it.
                for (info in packageInfos) {
                    val appName = info.applicationInfo.loadLabel(pm).toString()
                    if (isSystemApplication(info.applicationInfo)) {
                        continue
                    }
                    if (!isOtherPackage(context, info.packageName)) {
                        continue
                    }
                    val icon = info.applicationInfo.loadIcon(pm)
                    if (!hasPermission(context, info.packageName)) {
                        continue
                    }

                    // The icon is stored as PNG-compressed bytes rather than as a Drawable.
                    val value = DangerousPermissionsApp(appName, info.packageName, ConvertUtils.drawableToBytes(icon, Bitmap.CompressFormat.PNG))
                    apps?.add(value)
                }
            }

            UpEventUtil.logBaseEvent(BackgroundrunAppEvent(apps))
            // The emitted value is only a signal: the subscriber ignores it and reads apps
            // instead.
            subscriber.onNext("")
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> {
                    updateCountView()
                }, Consumer<Throwable> {
                    // Any exception thrown while scanning packages ends up here and is only
                    // logged, so the adapter and the count text stay unset.
                    L.error(it.message)
                })
    }

    @SuppressLint("StringFormatMatches")
    private fun updateCountView() {
        apps?.let {
            adapter?.addAll(it)
            // The list size fills the format argument of the string resource, so three kept apps
            // put 3 into the text.
            tv_count?.text = getString(com.android.skyunion.bonus.R.string.SensitivePermissions_Items1, it.size)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
