/*
 * Builds and shows a list of installed non-system apps that hold at least one dangerous
 * permission, with the apps that hold the most permissions first. initData scans the packages on
 * an IO thread and fills dangerousApps. It then sorts the list by count, logs the statistics
 * events and emits a single item. On the main thread, showAppList hands the list to the adapter
 * and fills in the count label. The click listener is attached to the adapter made in initView, so
 * initView must run before initListener.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.DangerousPermissionsAdapter
import com.cylerix.android.keepsafe.command.PermissionCommand
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.SensitiveAppEvent
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.getDangerousPermissionCount
import com.cylerix.android.keepsafe.util.getInstalledPackagesFiltered
import com.cylerix.android.keepsafe.util.isSystemApplication
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.skyunion.android.base.utils.ConvertUtils
import com.skyunion.android.base.utils.L

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

/**
 * 拥有危险权限的app
 */
class DangerousPermissionsAppFragment : BaseFragment() {
    /**
     * Filled on the IO thread in initData and read on the main thread in showAppList. It stays
     * null until the scan starts, and each scan replaces it with a new list.
     */
    private var dangerousApps: ArrayList<DangerousPermissionsApp>? = null
    private var adapter: DangerousPermissionsAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_dangerous_permission
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        initTitleBar()
        initStatusBar()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        adapter = DangerousPermissionsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    }

    override fun initListener() {
        // The null-safe call means no listener is attached if the adapter has not been created
        // yet.
        adapter?.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<Any?> {
            override fun onItemClick(v: View?, item: Any?, position: Int) {
                recordUpEvent("Authority_MainPage_ListClick")
                // The tapped item goes to AppDetailActivity as a Serializable extra. The cast
                // throws if a non-null item is not Serializable.
                startActivity(
                    Intent(context, AppDetailActivity::class.java)
                        .putExtra("DangerousPermissionsApp", item as Serializable?)
                )
            }
        })
    }

    override fun initData() {
        context?.apply {
            Observable.create(ObservableOnSubscribe<String> {
                // A fresh list is made for each scan.
                dangerousApps = ArrayList()
                val pm = this.packageManager
                //获取所有应用
                val list = getInstalledPackagesFiltered(this)
                if (list != null) {
                    //应用名称
                    var name: String
                    var packageName: String
                    var switch: Int
                    var icon: Drawable
                    for (pi in list) {
                        // The label is loaded before the system-app check, so system apps still
                        // pay for this lookup.
                        name = pi.applicationInfo!!.loadLabel(pm).toString()
                        if (isSystemApplication(pi.applicationInfo!!)) {
                            continue
                        }
                        //应用包名
                        packageName = pi.packageName
                        //图标
                        icon = pi.applicationInfo!!.loadIcon(pm)
                        //敏感权限的数量
                        switch = getDangerousPermissionCount(this, pi.packageName)
                        //拥有敏感权限的
                        if (switch > 0) {
                            // Only apps with a count above zero are kept. Each icon is stored as
                            // PNG bytes, not as a Drawable.
                            dangerousApps?.add(
                                DangerousPermissionsApp(
                                    name,
                                    packageName,
                                    ConvertUtils.drawableToBytes(icon, Bitmap.CompressFormat.PNG),
                                    switch
                                )
                            )
                        }
                    }
                }
                try {
                    //dangerousApps排序
                    dangerousApps?.sortWith(Comparator<DangerousPermissionsApp> { o1, o2 ->
                        if (o1.count < o2.count) {
                            1
                        } else if (o1.count > o2.count) {
                            -1
                        } else {
                            0
                        }
                    })
                    UpEventUtil.logBaseEvent(SensitiveAppEvent(dangerousApps))
                    recordUpEvent("Authority_MainPage_Show")
                } catch (e: Exception) {
                    // If the sort or the event logging throws, the error goes to the error
                    // consumer with the message "sortData".
                    it.onError(Throwable("sortData"))
                }
                // The emitted string carries no data. It only tells the subscriber that
                // dangerousApps is ready.
                it.onNext("")
            })
                .compose(bindToLifecycle<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<String> {
                        showAppList()
                    },
                    Consumer<Throwable> {
                        // Scan failures are only logged, so the list stays empty on screen.
                        L.error(it.message)
                    }
                )
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun showAppList() {
        // Posted on the bus before the list is filled in, each time the scan completes.
        RxBus.getInstance().post(PermissionCommand(true))
        dangerousApps?.apply {
            adapter?.addAll(this)
            // The count text is formatted with the number of apps kept, for example 4 when four
            // apps have a count above zero.
            view?.findViewById<TextView>(R.id.tv_count)?.text =
                getString(R.string.SensitivePermissions_Items1, this.size)
        }
    }
}
