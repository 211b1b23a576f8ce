/*
 * Shows three pages in a ViewPager2 with tabs: an app page, a permissions page and an APK page.
 * initView fills the fragment list that the inner adapter serves by position, then binds tab
 * titles by the same index; initData may then jump to the APK tab when the launching intent asks
 * for it. Storage permission results from the base activity go to the APK page. A denial also
 * opens a dialog leading to the app's system settings, and cancelling it returns to the first tab.
 */
package com.cylerix.android.keepsafe.ui.appmanage

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsAppFragment
import com.cylerix.android.keepsafe.util.AdManager
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.tabs.TabLayoutMediator
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.Utils
import kotlinx.android.synthetic.main.activity_appmanage.*

class AppManageActivity: BaseActivity() {

    private lateinit var pagerAdapter :MyPagerAdapter

    // List order fixes the tab index: 0 app page, 1 permissions, 2 APK. createFragment hands back
    // these same instances rather than creating new ones.
    private val fragments = ArrayList<Fragment>()

    // Fallback used by currentApkFragment when the fragment manager holds no ApkManageFragment
    // yet.
    private var apkFragment: ApkManageFragment? = null

    private var goToApk = false

    override fun getLayoutId(): Int {
        return R.layout.activity_appmanage
    }

    override fun initView(isTaskRoot: Bundle?) {
        SPHelper.getInstance().putBoolean("is_first_to_app_manage", false)
        hasStoragePermission()
        titleBar.setSubPageTitle(R.string.Softwaremanagement_title)
        val tabtitle = arrayOf(R.string.Softwaremanagement_uninstallsoftware,
            R.string.SensitivePermissions_Apps1, R.string.Softwaremanagement_uninstallapk1)
        fragments.add(AppManageFragment())
        fragments.add(DangerousPermissionsAppFragment())
        apkFragment = ApkManageFragment()
        fragments.add(apkFragment!!)
        // The activity lifecycle is passed along, so fragment state follows this activity.
        pagerAdapter = MyPagerAdapter(supportFragmentManager)
        view_pager?.adapter = pagerAdapter
        view_pager.adapter
        // Titles are looked up by pager position, so tabtitle must have one entry per fragment.
        TabLayoutMediator(tab_layout, view_pager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.setText(tabtitle[position])
        }).attach()
    }

    override fun initListener() {
    }

    override fun initEvent() {
    }

    override fun initData() {
        // Setting currentItem needs the adapter attached in initView; index 2 is the APK page.
        goToApk = intent.getBooleanExtra("TAG_IS_GO_APK", false)
        if(goToApk){
            // the APK page is the third tab
            view_pager?.currentItem = 2
        }
        AdManager.getBannerAd()
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: List<String>) {
        // Only the first granted permission picks the branch; any permission other than the two
        // storage ones does nothing.
        when (grantPermissions[0]) {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" -> {
                currentApkFragment()?.onStoragePermissionGranted()
            }
        }
    }

    // Prefers the APK page the fragment manager holds, which may be a restored instance.
    private fun currentApkFragment(): ApkManageFragment? =
        supportFragmentManager.fragments.filterIsInstance<ApkManageFragment>().firstOrNull() ?: apkFragment

    // Inner class, so it reads the activity's fragments list directly; the item count is that
    // list's size.
    @SuppressLint("WrongConstant")
    private inner class MyPagerAdapter(
        fm: FragmentManager
    ) : FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int {
            return fragments.size
        }
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }


    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
        super.onFailed(requestCode, deniedPermissions)
        // The APK page is told about the denial before the settings prompt appears.
        currentApkFragment()?.onStoragePermissionDenied()

        val hintListener = CommonDialog.ConfirmListener {
            PermissionUtils.launchAppDetailsSettings()
        }
        val hintDialog = CommonDialog(getString(R.string.please_open_storage_permission, Utils.getAppName(this)), getString(R.string.permission_setting), getString(R.string.Cancel), hintListener, CommonDialog.CancleListener {
            view_pager!!.setCurrentItem(0,false)
        })
        // Showing a dialog fragment on an activity that is finishing would add a fragment during
        // teardown, so it is skipped then.
        if (!isFinishing) {
            hintDialog.show(supportFragmentManager, "")
        }
    }

    companion object
}
