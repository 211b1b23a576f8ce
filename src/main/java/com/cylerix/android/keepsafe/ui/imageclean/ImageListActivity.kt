/*
 * Shows image files passed in through IntentModel.pathList as a three-column grid grouped under
 * date headers, lets the user tick single images or whole groups, and deletes the ticked files
 * through a progress dialog. rebuildGalleryData turns imageFiles into the flat items list plus the
 * index tables (timeIndexMap and the column lists) that the adapter, the grid decoration and the
 * selection helpers all read by position. Every change to imageFiles must therefore be followed by
 * a rebuild, a decoration update and an adapter refresh. refreshCleanState recomputes the button
 * label, its enabled state and the select-all toggle from the checked flags after each selection
 * change. Deleted paths and freed bytes accumulate from both the progress dialog and the image
 * viewer and are returned to the caller on back press.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteProgressDialog
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.io.File
import java.util.Locale

class ImageListActivity : BaseActivity() {

    /**
     * View type of date header rows; the span lookup gives these the full three columns.
     */
    private val timeType: Int = 0
    /**
     * View type of image cells, which take one column each.
     */
    private val imageType: Int = 1

    // 删除垃圾大小
    private var deletedSize = 0L

    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise offsets
     * from every rebuild would stack on the RecyclerView.
     */
    private var gridDecoration: ImageCleanGridDecoration? = null

    private var adapter: GalleryAdapter? = null
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    private var deleteProgressDialog: ImageCleanDeleteProgressDialog? = null

    /**
     * Shared base for headers and images, so selection code can read isChecked on any entry of
     * items without checking its type.
     */
    private abstract class ChooseBase : MultiItemEntity {
        var isChecked: Boolean = false
    }

    /**
     * Read from the intent in initView and passed unchanged to the delete progress dialog and the
     * image viewer.
     */
    private var fileMode = 0
    /**
     * Cleared once the clean ad path has run, so onDestroy does not release the interstitial
     * afterwards.
     */
    private var adEnabled = true

    /**
     * 照片分组列表
     */
    private val items: ArrayList<ChooseBase> = ArrayList()
    /**
     * 日期和照片索引对应的关系
     */
    private val timeIndexMap: HashMap<Int, ArrayList<Int>> = HashMap()

    /**
     * 第一列照片索引
     */
    private val firstColumnIndexes = ArrayList<Int>()
    /**
     * 第二列照片索引
     */
    private val secondColumnIndexes = ArrayList<Int>()

    /**
     * 照片文件数组
     */
    private var imageFiles = ArrayList<File>()

    /**
     * 已删除照片数组
     */
    private var deletedPaths = ArrayList<String>()

    /**
     * 照片分组类型
     */
    private inner class GalleryTime : ChooseBase() {
        // Group key built by DateUtil.formatRelativeDate; images whose dates give the same text
        // share one header.
        var dateText: String? = null

        override fun getItemType(): Int {
            return timeType
        }
    }

    /**
     * Image cell entry; its path feeds the thumbnail, the viewer intent, the size sum and the
     * delete list.
     */
    private inner class GalleryImage : ChooseBase() {
        var path: String? = null
        var lastModified: Long? = null

        override fun getItemType(): Int {
            return imageType
        }
    }

    /**
     * 照片列表适配器
     */
    private inner class GalleryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        /**
         * Registers one row layout per view type, so convert receives headers and images with
         * their matching views.
         */
        init {
            addItemType(timeType, R.layout.item_dim_time)
            addItemType(imageType, R.layout.item_dim_picture)
        }

        /**
         * Binds a row and installs its tick listeners. The header listener passes its adapter
         * position to selectGroupImages, which must equal the header's index in items for the
         * timeIndexMap lookup to match.
         */
        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
            when (item!!.itemType) {
                timeType -> {
                    val time = item as GalleryTime
                    helper?.setText(R.id.tv_date, time.dateText)

                    val chooseIcon = helper?.getView<ImageView>(R.id.iv_choose)
                    if (time.isChecked)
                        chooseIcon?.setImageResource(R.drawable.ic_choose)
                    else
                        chooseIcon?.setImageResource(R.drawable.ic_un_choose)

                    // Toggling a header sets every image of its group to the same state, and the
                    // whole list is redrawn because many rows change at once.
                    chooseIcon?.setOnClickListener {
                        time.isChecked = !time.isChecked
                        selectGroupImages(helper!!.adapterPosition, time.isChecked)
                        notifyDataSetChanged()
                        refreshCleanState()
                    }
                }
                imageType -> {
                    val image = item as GalleryImage

                    val chooseIcon = helper?.getView<ImageView>(R.id.iv_choose)
                    if (image.isChecked)
                        chooseIcon?.setImageResource(R.drawable.ic_choose)
                    else
                        chooseIcon?.setImageResource(R.drawable.ic_un_choose_gray)

                    // Toggling one image may change its header's state, so updateTimeHeader
                    // returns the header position and only those two rows are redrawn.
                    chooseIcon?.setOnClickListener {
                        image.isChecked = !image.isChecked
                        val timeHeaderPosition = updateTimeHeader(helper!!.adapterPosition, image.isChecked)
                        refreshCleanState()
                        notifyItemChanged(timeHeaderPosition)
                        notifyItemChanged(helper.adapterPosition)
                    }

                    GlideUtils.displayImage(image.path, helper?.getView<ImageView>(R.id.iv_thumb))

                    // Opens the viewer with request code 12; onActivityResult checks for the same
                    // code to drop an image deleted there.
                    helper?.itemView?.setOnClickListener {
                        val intent = Intent(this@ImageListActivity, ViewImageActivity::class.java)
                        intent.putExtra("intent_path_image_path", image.path)
                        intent.putExtra("intent_param_mode", 0)
                        intent.putExtra("intent_param_filemode", fileMode)
                        startActivityForResult(intent, 12)
                    }
                }
            }
        }
    }

    /**
     * True means the next right-button tap checks everything, false means it unchecks everything;
     * refreshCleanState flips it as the selection becomes full or empty.
     */
    private var allSelected: Boolean = true
    /**
     * Sets every header and image to the same state, then refreshCleanState updates the clean
     * button and swaps the right-button label.
     */
    override fun onClickRightBtn() {
        if (allSelected) {
            for (item in items) {
                if (item is ChooseBase) {
                    item.isChecked = true
                }
            }
        } else {
            for (item in items) {
                if (item is ChooseBase) {
                    item.isChecked = false
                }
            }
        }
        adapter?.notifyDataSetChanged()
        refreshCleanState()
    }

    override fun initPresenter() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_imagelist
    }

    /**
     * Starts loading the interstitial early so it may be ready when deletion ends. The tip
     * dialog's confirm callback builds a fresh progress dialog from the selection at that moment
     * before showing it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AdManager.loadAd(AdManager.UNIT_INTERSTITIAL)

        fileMode = intent.getIntExtra("intent_file_mode", 0)
        hasStoragePermission()
        titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        deleteTipDialog?.setCancelCallback {
            recordUpEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }
        deleteTipDialog?.setConfirmCallback {
            recordUpEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            showProgressDialog()
            if (!isFinishing) {
                deleteProgressDialog?.show(supportFragmentManager)
            }
        }
        refreshCleanState()
    }

    override fun initListener() {
        // A progress dialog is built from the current selection on every tap. It is shown directly
        // only when the do-not-disturb preference is set; otherwise the tip dialog appears first,
        // and its confirm builds another one.
        btnClean.setOnClickListener {
            recordUpEvent("PictureCleanup_Gallery_Cleanup_Click")
            val donotDisturb = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            showProgressDialog()
            if (!donotDisturb) {
                recordUpEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            } else {
                if (!isFinishing) {
                    deleteProgressDialog?.show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Creates a new dialog on each call, so its delete list holds the checked paths at call time.
     * The callbacks feed freed bytes and removed paths back into this screen's totals and list.
     */
    private fun showProgressDialog() {
        deleteProgressDialog = ImageCleanDeleteProgressDialog(2, fileMode)
        deleteProgressDialog?.setDeleteData(getCheckedImagePaths(), object : ImageCleanDeleteProgressDialog.StatusCallBack {
            override fun onDeletedSize(deletedSize: Long) {
                this@ImageListActivity.deletedSize += deletedSize
            }

            // Rebuilding creates new, unchecked entries, so all ticks are cleared; the clean state
            // and the empty view are refreshed afterwards.
            override fun onDeletedPaths(deletedPaths: java.util.ArrayList<String>) {
                removeDeletedImages(deletedPaths)

                if (deletedPaths.isNotEmpty()) {
                    this@ImageListActivity.deletedPaths.addAll(deletedPaths)
                }
                refreshCleanState()
                updateEmptyView()
            }

            override fun onFinish() {
                showCleanAd()
                recordUpEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }

            override fun onCancel() {
                recordUpEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }
        })
    }

    /**
     * Marks the ad as handled so onDestroy skips releasing it, and sets the placement only when
     * AdManager allows showing it.
     */
    private fun showCleanAd() {
        adEnabled = false
        if (AdManager.canShowAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_IMAGE_CLEAN_I)) {
            AdManager.setCurrentFrom(ADFrom.PLACE_IMAGE_CLEAN_I)
        }
    }

    /**
     * 获取已勾选的照片列表
     */
    fun getCheckedImagePaths(): ArrayList<String> {
        // Headers are skipped; the result follows the order of items, so the newest images come
        // first.
        val pathList = ArrayList<String>()
        for (item in items) {
            if (item is GalleryImage) {
                if (item.isChecked) {
                    pathList.add(item.path!!)
                }
            }
        }
        return pathList
    }

    /**
     * 刷新照片列表
     */
    fun removeDeletedImages(imagePathList: java.util.ArrayList<String>) {
        // Iterates over a copy, because removing from imageFiles while iterating it would throw
        // ConcurrentModificationException.
        val files = ArrayList<File>().also {
            it.addAll(imageFiles)
        }
        files.forEach {
            if (imagePathList.contains(it.absolutePath)) {
                imageFiles.remove(it)
            }
        }

        // Positions in items shift after a removal, so the index tables, the decoration and the
        // adapter are all refreshed together.
        rebuildGalleryData(imageFiles)
        updateGridDecoration()
        adapter?.notifyDataSetChanged()
    }

    /**
     * 刷新网格间距
     */
    fun updateGridDecoration() {
        // A new decoration is built from the column lists of the latest rebuild; the previous one
        // is removed first so its offsets are not applied alongside the new ones.
        val lrSpace = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        if (gridDecoration != null) {
            rvGallery.removeItemDecoration(gridDecoration!!)
        }
        gridDecoration = ImageCleanGridDecoration(lrSpace, firstColumnIndexes, secondColumnIndexes)
        rvGallery.addItemDecoration(gridDecoration!!)
    }

    override fun loadData() {
        // The list is taken from the shared IntentModel and cleared at once, so it is consumed
        // only once; a null list leaves imageFiles empty.
        val imageList = IntentModel.pathList
        IntentModel.pathList = null
        val title = intent.getStringExtra("intent_title")
        titleBar.setSubPageTitle(title)
        if (imageList != null) {
            imageList.mapTo(imageFiles) { File(it) }
        }
        rebuildGalleryData(imageFiles)

        // Three columns: headers span all three and images one, so each group starts on a new row.
        // For example, a group of 4 images fills one row of three and a second row with one before
        // the next header.
        val layoutManager = GridLayoutManager(this, 3)
        adapter = GalleryAdapter(items)
        rvGallery.layoutManager = layoutManager
        updateGridDecoration()
        rvGallery.adapter = adapter
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter?.getItem(position)?.itemType) {
                    timeType -> 3
                    imageType -> 1
                    else -> 3
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 更新空视图
     */
    private fun updateEmptyView() {
        // Hides the grid and the clean bar once no entries remain, for example after every image
        // has been deleted.
        if (items.size == 0) {
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    /**
     * 重构图片分组数据
     */
    private fun rebuildGalleryData(fileList: ArrayList<File>) {
        items.clear()
        firstColumnIndexes.clear()
        secondColumnIndexes.clear()
        timeIndexMap.clear()

        // Sorts in place by lastModified, newest first; equal times compare as 0.
        fileList.sortWith(Comparator { file1, file2 ->
            val time1 = file1.lastModified()
            val time2 = file2.lastModified()
            when {
                time1 == time2 -> 0
                time1 > time2 -> -1
                else -> 1
            }
        })

        // LinkedHashMap keeps groups in first-seen order, so with the sorted input the newest date
        // group comes first.
        val map = LinkedHashMap<String, ArrayList<File>>()
        for (myFile in fileList) {
            val galleryImage = GalleryImage()
            galleryImage.path = myFile.absolutePath
            galleryImage.lastModified = myFile.lastModified()
            val dateText = DateUtil.formatRelativeDate(this, galleryImage.lastModified!!)
            if (map[dateText] == null) {
                val list = ArrayList<File>()
                list.add(myFile)
                map[dateText] = list
            } else {
                map[dateText]?.add(myFile)
            }
        }

        // Flattens the groups into items as a header followed by its images and records their
        // positions. For example, groups of 4 and 2 images give header 0 with images 1..4 and
        // header 5 with images 6..7, so timeIndexMap becomes {0:[1,2,3,4], 5:[6,7]}.
        for (entry in map) {
            // 日期header索引
            val timeIndex = items.size
            // 添加日期header
            val galleryTime = GalleryTime()
            galleryTime.dateText = entry.key
            items.add(galleryTime)
            timeIndexMap[timeIndex] = ArrayList()

            // 添加照片
            for (i in 0 until entry.value.size) {
                val mF = entry.value[i]
                val galleryImage = GalleryImage()
                galleryImage.path = mF.absolutePath
                items.add(galleryImage)
                timeIndexMap[timeIndex]?.add(timeIndex + i + 1)

                // The column is the image's order within its group modulo 3, since each group
                // starts a new row. In the example, the first column gets 1, 4 and 6 and the
                // second gets 2 and 7; third-column positions are not stored.
                if (i % 3 == 0) {
                    firstColumnIndexes.add(timeIndex + i + 1)
                } else if (i % 3 == 1) {
                    secondColumnIndexes.add(timeIndex + i + 1)
                }
            }
        }
    }

    /**
     * 根据勾选照片刷新底部按钮状态
     */
    private fun refreshCleanState() {
        // Headers count toward noSelected and allSelected, so the selection is full only when
        // every header and every image is checked.
        var cleanSize = 0L
        var noSelected = true
        var allSelected = true

        items.forEach { item ->
            if (item.isChecked) noSelected = false
            else allSelected = false

            if (item is GalleryImage && item.isChecked) {
                cleanSize += CleanUtils.getInstance().getFileSize(item.path)
            }
        }

        // The size sums only checked images. A zero value disables the button and shows the none
        // label; otherwise the value is formatted to one decimal in the English locale, e.g. 12.34
        // becomes 12.3 followed by the unit.
        val sizePair = StorageUtil.convertStorageSize(cleanSize)
        if (sizePair.value == 0.0) {
            btnClean.text = getString(com.android.skyunion.bonus.R.string.PictureCleanup_CleanupNone)
            setCleanButtonEnabled(false)
        } else {
            btnClean.text = getString(com.android.skyunion.bonus.R.string.PictureCleanup_Cleanup, "${java.lang.String.format(Locale.ENGLISH, "%.1f", sizePair.value)}${sizePair.unit}")
            setCleanButtonEnabled(true)
        }

        // With an empty items list both flags stay true; the second block runs last, so the field
        // ends true and the label reads select all.
        if (allSelected) {
            this.allSelected = false
            titleBar.setPageRightBtn(this, -1, com.android.skyunion.bonus.R.string.Cancel)
        }

        if (noSelected) {
            this.allSelected = true
            titleBar.setPageRightBtn(this, -1, com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    private fun setCleanButtonEnabled(enabled: Boolean) {
        if (enabled) {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = resources.getDrawable(R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    /**
     * 选择分组下所有照片
     */
    private fun selectGroupImages(timeHeadIndex: Int, selected: Boolean) {
        // Keyed by header position; a position that is not a header key finds no list and changes
        // nothing.
        try {
            val imageIndexes = timeIndexMap[timeHeadIndex]
            imageIndexes?.forEach { index ->
                (items[index] as GalleryImage).isChecked = selected
            }
        } catch (e: KotlinNullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * 更新分组日期header的勾选状态
     */
    private fun updateTimeHeader(imageIndex: Int, selected: Boolean): Int {
        // Finds the group containing the image position by scanning each header's list; if no
        // group matches, it returns 0.
        var imageIndexArray: Map.Entry<Int, ArrayList<Int>>? = null
        for (imageIndexMap in timeIndexMap) {
            if (imageIndexMap.value.contains(imageIndex)) {
                imageIndexArray = imageIndexMap
                break
            }
        }
        // 找不到直接退出
        if (imageIndexArray == null) return 0

        val timeHeader = items[imageIndexArray.key] as GalleryTime
        // Unchecking any image clears its header. Checking one sets the header only when every
        // image in the group is checked: with [1,2,3] where 1 and 2 are already checked, checking
        // 3 sets header 0.
        if (!selected) {
            // 此张图片未选中，header未选中直接退出
            if (!timeHeader.isChecked) return imageIndexArray.key
            timeHeader.isChecked = false
        } else {
            // 此张图片已选中，header选中直接退出
            if (timeHeader.isChecked) return imageIndexArray.key
            for (subImageIndex in imageIndexArray.value) {
                if (items[subImageIndex] is GalleryImage) {
                    if (!(items[subImageIndex] as GalleryImage).isChecked) {
                        return imageIndexArray.key
                    }
                }
            }
            timeHeader.isChecked = true
        }

        // Returns the header position so the caller can redraw that row.
        return imageIndexArray.key
    }

    /**
     * 照片查看页面返回时，更新照片列表
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 12 with RESULT_OK from the viewer is handled. The returned path is recorded,
        // its size is added, and the list is rebuilt the same way as after a dialog delete.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val removeImage = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
                deletedPaths.add(removeImage)
                deletedSize += data.getLongExtra("intent_result_image_size", 0L)
                val files = ArrayList<File>().also {
                    it.addAll(imageFiles)
                }
                files.forEach {
                    if (it.absolutePath == removeImage) {
                        imageFiles.remove(it)
                    }
                }

                rebuildGalleryData(imageFiles)
                updateGridDecoration()
                adapter?.notifyDataSetChanged()
                refreshCleanState()
                updateEmptyView()
            }
        }
    }

    /**
     * Returns all paths deleted on this screen and the total freed bytes to the caller each time
     * back is pressed.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("intent_result_image_path", deletedPaths)
        intent.putExtra("intent_result_image_delete_size", deletedSize)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the interstitial only if the clean ad path has not run.
        if (adEnabled) {
            adEnabled = false
            AdManager.releaseAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_IMAGE_CLEAN_I)
        }
        super.onDestroy()
    }

    companion object
}
