/*
 * Shows the image-cleanup categories as ImageCleanItemView rows and keeps a running byte total in
 * step with deletions and restores. initView reads the starting total from the intent and the scan
 * result from IntentModel.imageCleanData, builds the rows, and then clears that shared field.
 * onActivityResult handles deletion results under request codes 12 and 14 and restores from
 * TrashActivity under code 11. It forwards the paths to the rows and adjusts totalSize through
 * subtractSize or addSize, which also store the formatted total in SPHelper.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.statistics.event.ImageCleanResultEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.widget.ImageCleanItemView
import com.syvitia.libs.statistics.IGGAgent
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil

import kotlinx.android.synthetic.main.activity_image_clean_main.*

import java.util.Locale

class ImageCleanMainActivity : BaseActivity() {

    /**
     * Scan result captured once in initView and read by buildItemViews.
     */
    private var data: ImageCleanFileData? = null

    /**
     * Byte total adjusted by subtractSize and addSize; it starts from the intent extra and
     * defaults to 0.
     */
    private var totalSize: Long = 0L


    override fun getLayoutId(): Int {
        return R.layout.activity_image_clean_main
    }

    override fun initView(bundle: Bundle?) {
        totalSize = intent.getLongExtra("intent_param_total_size_cache", 0L)
        titleBar.setPageRightBtn(
            this,
            R.drawable.ic_systemgarbage,
            R.string.PictureCleanup_Recycle_Title
        );
        initTitleBar()
        contentView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Home_PictureCleanup)
        // Read before the shared field is cleared two lines below, with buildItemViews using it in
        // between.
        data = IntentModel.imageCleanData
        buildItemViews()
        IntentModel.imageCleanData = null
    }

    override fun initListener() {
    }

    override fun initData() {
        recordUpEvent("PictureCleanup_BlurPicture_Show")
    }

    override fun initPresenter() {
    }

    private fun buildItemViews() {
        vgContainer.removeAllViews()
        data?.apply {
            // Rows get modes 0 to 5 in this order; the restore branch of onActivityResult matches
            // recovered files to rows by this mode value.
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 0, similarImages))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 1, blurryImages))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 2, similarGroups))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 3, duplicateImages))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 4, duplicateGroups))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, 5, emptyFiles))
            vgContainer.addView(ImageCleanItemView(this@ImageCleanMainActivity, galleries))

            // Sends six list sizes to IGGAgent; the galleries list is not counted.
            var event = ImageCleanResultEvent()
            event.setBlurryNum(duplicateImages.size)
            event.setThumbnailNum(emptyFiles.size)
            event.setSimilarNum(similarGroups.size)
            event.setRepeatNum(duplicateGroups.size)
            event.setScreenshotNum(similarImages.size)
            event.setBigNum(blurryImages.size)
            IGGAgent.getInstance().sendEventOrDefer(event)
        }
        // A null data fails this check, so the container stays visible with no rows in it.
        if (data?.isEmpty() == true) {
            vgContainer.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            vgContainer.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    override fun onClickRightBtn() {
        recordUpEvent("PictureCleanup_Recycle_Click")
        startActivityForResult(Intent(this, TrashActivity::class.java), 11);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Codes 12 and 14 carry the deleted paths plus the freed byte count; the count lowers
            // totalSize and every row drops the listed paths.
            12, 14 -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return
                }
                val list = data.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                val deleteSize = data.getLongExtra("intent_result_image_delete_size", 0)
                subtractSize(deleteSize)
                for (index in 0 until vgContainer.childCount) {
                    // The cast relies on buildItemViews adding only ImageCleanItemView children.
                    val item: ImageCleanItemView = vgContainer.getChildAt(index) as ImageCleanItemView
                    item.removeDeletedFiles(list)
                }
            }
            11 -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return
                }
                // The trash screen's key is upper case, unlike the deletion key above.
                val list = data.getSerializableExtra("INTENT_RESULT_IMAGE_PATH") as ArrayList<String>
                var recoverySize: Long = 0

                // Each entry is "mode:path"
                for (info in list) {
                    // Only the first two colon-separated parts are read: the mode picks the rows,
                    // and the second part is decoded by CleanUtils.decodeName into a file path.
                    val list = info.split(":")
                    val mode: Int = list[0].toInt()
                    val path: String = CleanUtils.decodeName(list[1])
                    // Sizes are summed so that addSize raises the total once, after the loop.
                    recoverySize += CleanUtils.getInstance().getFileSize(path)

                    for (ind in 0 until vgContainer.childCount) {
                        val item: ImageCleanItemView = vgContainer.getChildAt(ind) as ImageCleanItemView
                        // A restored path goes to every row whose mode matches, not just the
                        // first.
                        if (item.mode == mode) {
                            item.addRecoveredFile(path)
                        }
                    }
                }
                addSize(recoverySize)
            }
        }
    }

    /**
     * Lowers totalSize and mirrors it into preferences. For example, a value of 2.345 formats as
     * "2.3" with the unit appended, and Locale.ENGLISH keeps the decimal point a dot. The key is
     * removed only when the converted value is exactly 0.0, so a value of 0.04 is still stored, as
     * "0.0".
     */
    fun subtractSize(size: Long) {
        totalSize -= size
        val result = StorageUtil.convertStorageSize(totalSize)
        var dataSize = String.format(Locale.ENGLISH, "%.1f", result.value)
        if (result.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity");
        } else {
            LogUtil.log(TAG, "图片清理,删除的size为" + size + ",更新sp的值为" + dataSize + result.unit)
            SPHelper.getInstance().putString("image_clean_decri_mainactivity", dataSize + result.unit)
        }
    }

    /**
     * Counterpart of subtractSize for restored bytes, writing to the same preference key so it
     * tracks totalSize.
     */
    fun addSize(size: Long) {
        totalSize += size
        val result = StorageUtil.convertStorageSize(totalSize)
        var dataSize = String.format(Locale.ENGLISH, "%.1f", result.value)
        if (result.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity");
        } else {
            LogUtil.log(TAG, "图片清理,恢复的size为" + size + ",更新sp的值为" + dataSize + result.unit)
            SPHelper.getInstance().putString("image_clean_decri_mainactivity", dataSize + result.unit)
        }
    }

    companion object
}
