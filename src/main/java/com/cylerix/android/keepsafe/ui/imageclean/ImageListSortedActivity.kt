/*
 * Shows image paths grouped by key in a three-column grid, where the user checks images one at a
 * time, by group or all at once, and deletes the checked ones through a progress dialog. initView
 * copies the groups from IntentModel.pathGroups. loadData flattens them with rebuildItems into
 * datas, a list of group headers each followed by its images, which GalleryAdapter shows. Each
 * deletion adds paths to deletedPaths and bytes to deletedSize, whether it comes from the dialog
 * or is reported by ViewImageActivity; then rebuildItems, updateGridDecoration and an adapter
 * refresh redraw the grid. On back, the deleted paths and total size go to the caller.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.annotation.SuppressLint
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
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.widget.ImageCleanGridDecoration
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.util.Locale

class ImageListSortedActivity : BaseActivity() {

    /**
     * Item type of group headers. A header spans all three grid columns and an image item spans
     * one.
     */
    private var timeItemType = 0
    private val imageItemType = 1

    private var gridDecoration: ImageCleanGridDecoration? = null
    private var adapter: GalleryAdapter? = null
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null//删除提示弹窗
    private var deleteProgressDialog: ImageCleanDeleteProgressDialog? = null//删除中弹窗
    /**
     * Passed on unchanged to the delete dialog and to ViewImageActivity.
     */
    private var fileMode = 0//显示模式

    /**
     * Sum of bytes reported as deleted, by the progress dialog and by ViewImageActivity results.
     * onBackPressed returns it.
     */
    private var deletedSize = 0L//删除文件的大小总量
    private val datas = ArrayList<ChooseBase>()
    /**
     * Keys and values are positions in datas. For example, a header at 0 with three images maps 0
     * to [1, 2, 3].
     */
    private val indexMap = HashMap<Int, ArrayList<Int>>()   // group header index -> image indexes
    /**
     * Positions in datas of images in the first and second grid columns, handed to
     * ImageCleanGridDecoration. Third-column images are in neither list.
     */
    private val leftColumnIndexes = ArrayList<Int>()
    private val middleColumnIndexes = ArrayList<Int>()
    /**
     * rebuildItems removes deleted paths from these lists in place.
     */
    private var groupedPaths = HashMap<String, ArrayList<String>>()// group key -> paths
    /**
     * Grows for the life of the screen. rebuildItems filters groupedPaths against it, and
     * onBackPressed returns it.
     */
    private var deletedPaths = ArrayList<String?>()

    /**
     * True when the title-bar button will check every item and false when it will uncheck them.
     * updateCleanButton sets it from the current checks.
     */
    private var selectAll = true//全选按钮逻辑

    companion object

    /**
     * Collects the paths of checked images only, in datas order. Group headers have a check state
     * but no path.
     */
    fun getCheckedImagePaths(): ArrayList<String> {
        val result = ArrayList<String>()
        for (base in datas) {
            if (base is GalleryImage && base.isChecked) {
                result.add(base.path!!)
            }
        }
        return result
    }

    /**
     * The order matters: datas and the column lists must be rebuilt before the decoration reads
     * them and before the adapter redraws.
     */
    fun refreshGallery() {
        rebuildItems()
        updateGridDecoration()
        adapter?.notifyDataSetChanged()

    }

    fun updateGridDecoration() {
        val spacing = resources.getDimensionPixelOffset(com.cylerix.android.battery.R.dimen.grid_space_imageclean)
        if (gridDecoration != null) {
            // The old decoration is removed first so only one set of offsets applies. Otherwise
            // each rebuild would add its spacing again.
            rvGallery.removeItemDecoration(gridDecoration!!)
        }
        gridDecoration = ImageCleanGridDecoration(spacing, leftColumnIndexes, middleColumnIndexes)
        rvGallery.addItemDecoration(gridDecoration!!)
    }

    override fun getLayoutId() = com.ikeepapps.android.novasecurity.R.layout.activity_imagelist

    override fun initPresenter() {
        // ignore
    }

    override fun initView(savedInstanceState: Bundle?) {

        IntentModel.pathGroups?.let {
            groupedPaths.putAll(it)
        }
        // The shared field is cleared after copying, so this screen reads the groups only once.
        IntentModel.pathGroups = null
        fileMode = intent.getIntExtra("intent_file_mode", 0);

        hasStoragePermission()
        titleBar.setPageRightBtn(this, -1, com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_Selectall)

        // 删除提示
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        deleteTipDialog?.setCancelCallback {//取消删除
            recordUpEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }
        // Confirm builds a fresh progress dialog, so the paths deleted are the ones checked when
        // confirm is pressed.
        deleteTipDialog?.setConfirmCallback {//确认删除
            recordUpEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            showDeleteProgress()
            if (!isFinishing) {
                deleteProgressDialog?.show(supportFragmentManager)
            }
        }

        // 更新删除按钮
        updateCleanButton()

    }

    override fun initListener() {
        // 清理
        btnClean.setOnClickListener { _ ->
            recordUpEvent("PictureCleanup_Gallery_Cleanup_Click")
            // If the user has turned off the tip, deletion starts at once. Otherwise the tip
            // dialog asks first.
            var checkedValue = SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            // Built before either branch so a dialog exists for the direct path. The confirm
            // callback builds another one before showing it.
            showDeleteProgress()

            // 直接删除
            if (checkedValue) {
                if (!isFinishing) {
                    deleteProgressDialog?.show(supportFragmentManager)
                }
                // 弹窗
            } else {
                recordUpEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            }
        }

    }

    /**
     * Applies the current selectAll to every item, headers included. updateCleanButton then flips
     * selectAll and the button text.
     */
    override fun onClickRightBtn() {
        if (selectAll) {
            for (base in datas) {
                if (base is ChooseBase) {
                    base.isChecked = true
                }
            }
        } else {
            for (base in datas) {
                if (base is ChooseBase) {
                    base.isChecked = false
                }
            }
        }
        adapter?.notifyDataSetChanged()
        updateCleanButton()
    }

    /**
     * 创建删除图片的进度弹窗并设置回调
     */
    private fun showDeleteProgress() {
        // A new dialog is made on every clean request so that getCheckedImagePaths snapshots the paths
        // checked at that moment.
        deleteProgressDialog = ImageCleanDeleteProgressDialog(2, fileMode)//文件删除弹窗
        // getCheckedImagePaths is evaluated here, once, so later check changes do not alter this
        // batch.
        deleteProgressDialog?.setDeleteData(getCheckedImagePaths(), object : ImageCleanDeleteProgressDialog.StatusCallBack {
            override fun onDeletedSize(size: Long) {//单个文件删除成功时回调   具体删除的  文件大小
                deletedSize += size
            }

            // rebuildItems drops these paths and recreates every item unchecked, so all remaining
            // checks are cleared after a delete.
            override fun onDeletedPaths(pathes: ArrayList<String>) {//全部(统一批次)文件删除完毕时回调  删除成功的文件路径集合
                deletedPaths.addAll(pathes)
                refreshGallery()
                updateCleanButton()
                // 更新视图
                updateEmptyView()
            }

            override fun onFinish() {
                recordUpEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }

            override fun onCancel() {//点击取消删除 ，停止删除回调
                recordUpEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }
        })
    }

    override fun loadData() {
        val pathList = IntentModel.pathList
        IntentModel.pathList = null

        val title = intent.getStringExtra("intent_title")
        titleBar.setSubPageTitle(title)

        rebuildItems()

        val layoutManager = GridLayoutManager(this, 3)
        adapter = GalleryAdapter(datas)
        rvGallery.layoutManager = layoutManager

        updateGridDecoration()

        rvGallery.adapter = adapter
        // Spans are out of three. A header fills a row and images sit three to a row. Unknown
        // types also take a full row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter?.getItem(position)?.itemType
                return when (type) {
                    timeItemType -> 3
                    imageItemType -> 1
                    else -> 3
                }
            }

        }
        adapter?.notifyDataSetChanged()
    }

    private fun updateEmptyView() {
        if (datas.size == 0) {
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun rebuildItems() {
        // Item positions change on every rebuild, so all index lists are cleared and filled again
        // here.
        datas.clear()
        leftColumnIndexes.clear()
        middleColumnIndexes.clear()
        indexMap.clear()

        val deletedTimesMap = HashMap<String, String>()
        val cleanedMap = HashMap<String, ArrayList<String>>()
        // The scan below walks this copy instead of groupedPaths. The lists inside are the same
        // objects as in groupedPaths.
        cleanedMap.putAll(groupedPaths)

        // 收集删除过的数据
        for (entry in cleanedMap) {
            val timestamp = entry.key
            val paths = entry.value
            for (p in paths) {
                if (deletedPaths.contains(p)) {
                    deletedTimesMap[p] = timestamp
                }
            }
        }
        // 删除!!!
        for (deleted in deletedTimesMap) {
            // Each deleted path is removed from the group where it was found. A path found in no
            // group is ignored.
            groupedPaths[deleted.value]?.remove(deleted.key)
        }

        for (entry in groupedPaths) {
            val timestamp = entry.key
            val paths = entry.value
            val timeIndex = datas.size
            // A group emptied by deletion gets no header, but it stays in groupedPaths.
            if (paths.size == 0) {
                continue
            }
            val item = GalleryTime()
            item.title = getString(com.android.skyunion.bonus.R.string.PictureCleanup_Samepictures_Title, paths.size)
            datas.add(item)
            indexMap[timeIndex] = ArrayList()
            var index = 0
            for (p in paths) {
                val image = GalleryImage()
                image.path = p
                datas.add(image)
                // Image n of the group, counting from 0, sits at timeIndex + n + 1. For example, a
                // first group of four has its header at 0 and images at 1 to 4, and the next
                // header goes at 5.
                indexMap[timeIndex]?.add(timeIndex + index + 1)
                // The column follows the image's place in its group, because every header fills a
                // row. In the four-image example, 1 and 4 are on the left, 2 is in the middle and
                // 3 is on the right.
                when (index % 3) {
                    0 -> {
                        leftColumnIndexes.add(timeIndex + index + 1)
                    }
                    1 -> {
                        middleColumnIndexes.add(timeIndex + index + 1)
                    }
                }
                index += 1
            }
        }
    }

    private fun updateCleanButton() {
        // Headers count toward both flags, so an unchecked header makes allSelected false. With
        // datas empty, both flags stay true and the noSelected branch runs last, which leaves
        // selectAll true.
        var allSelected = true
        var noSelected = true
        var selectedSize = 0L
        for (base in datas) {
            if (base.isChecked) {
                noSelected = false
            } else {
                allSelected = false
            }
            if (base is GalleryImage) {
                if (base.isChecked) {
                    // Only checked images add size, each read from its file through CleanUtils.
                    selectedSize += CleanUtils.getInstance().getFileSize(base.path)
                }
            }
        }
        val memory = StorageUtil.convertStorageSize(selectedSize)
        // When the converted value is 0.0, the button stays disabled with the none text.
        if (memory.value == 0.0) {
            btnClean.text = getString(com.android.skyunion.bonus.R.string.PictureCleanup_CleanupNone)
            setCleanButtonEnabled(false)
        } else {
            // Locale.ENGLISH keeps a dot as the decimal separator, giving for example 1.5 followed
            // by the unit.
            btnClean.text = getString(com.android.skyunion.bonus.R.string.PictureCleanup_Cleanup, String.format(Locale.ENGLISH, "%.1f", memory.value) + memory.unit)
            setCleanButtonEnabled(true)
        }

        // 已经全选button文本为：取消
        if (allSelected) {
            // Everything is checked, so the right button will next uncheck all and reads Cancel.
            selectAll = false
            titleBar.setPageRightBtn(this, -1, com.android.skyunion.bonus.R.string.Cancel)
        }
        // 一个都没选button文本为：全选
        if (noSelected) {
            // Nothing is checked, so the right button will next check all. A partial selection
            // changes neither flag, so the last mode is kept.
            selectAll = true
            titleBar.setPageRightBtn(this, -1, com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    private fun setCleanButtonEnabled(enable: Boolean) {
        if (enable) {
            btnClean.background = resources.getDrawable(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = resources.getDrawable(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    private fun setGroupChecked(position: Int, isChecked: Boolean) {
        // position must be a header's index in datas, and it is taken from the adapter position. A
        // position that is not a header key throws here.
        val groupIndexes = indexMap[position]!!
        for (index in groupIndexes) {
            val base = datas[index] as GalleryImage
            base.isChecked = isChecked
        }
    }

    /**
     * 更新组选中状态
     * @param position Int
     * @param checked Boolean
     */
    private fun updateGroupSelection(position: Int, checked: Boolean): Int {
        // Finds the group whose image list holds this position and brings the header's check into
        // line with it.
        for (entry in indexMap) {
            val groupIndex = entry.key
            val groupIndexes = entry.value

            if (groupIndexes.contains(position)) {
                val groupItem = datas[groupIndex] as GalleryTime
                // Unchecking any image unchecks its header.
                if (!checked) {
                    if (groupItem.isChecked) {
                        groupItem.isChecked = false
                    }
                } else {
                    // Checking an image checks the header only when every image in the group is
                    // now checked.
                    if (!groupItem.isChecked) {
                        // 所有都为选中状态
                        var all = true
                        for (index in groupIndexes) {
                            val base = datas[index]
                            if (base is GalleryImage && !base.isChecked) {
                                all = false
                                break
                            }
                        }
                        if (all) {
                            groupItem.isChecked = true
                        }
                    }
                }
                // Returned so the caller redraws just the header row.
                return groupIndex
            }
        }
        // No group holds this position, so the caller redraws row 0.
        return 0
    }

    private inner class GalleryAdapter(data: List<MultiItemEntity>)
        : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(timeItemType, com.ikeepapps.android.novasecurity.R.layout.item_dim_time)
            addItemType(imageItemType, com.ikeepapps.android.novasecurity.R.layout.item_dim_picture)
        }


        override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
            bindItem(holder, item)
        }

        protected fun bindItem(holder: BaseViewHolder?, item: MultiItemEntity?) {
            when (item!!.itemType) {
                timeItemType -> {
                    val obj = item as GalleryTime
                    holder?.setText(R.id.tv_date, obj.title)
                    val iv_choose = holder?.getView<ImageView>(R.id.iv_choose)
                    if (obj.isChecked) {
                        iv_choose?.setImageResource(com.skyunion.android.base.R.drawable.ic_choose)
                    } else {
                        iv_choose?.setImageResource(com.skyunion.android.base.R.drawable.ic_un_choose)
                    }

                    iv_choose?.setOnClickListener {
                        obj.isChecked = !obj.isChecked
                        // Toggling a header sets every image in its group to the same state, then
                        // the whole list is redrawn.
                        setGroupChecked(holder!!.adapterPosition, obj.isChecked)
                        notifyDataSetChanged()
                        updateCleanButton()
                    }
                }
                imageItemType -> {
                    val obj = item as GalleryImage
                    val iv_choose = holder?.getView<ImageView>(R.id.iv_choose)
                    if (obj.isChecked) {
                        iv_choose?.setImageResource(com.skyunion.android.base.R.drawable.ic_choose)
                    } else {
                        iv_choose?.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_un_choose_gray)
                    }
                    iv_choose?.setOnClickListener {
                        obj.isChecked = !obj.isChecked
                        // The new state is set first so updateGroupSelection sees it when it
                        // decides the header's state.
                        val changedGroup = updateGroupSelection(holder!!.adapterPosition, obj.isChecked)
                        updateCleanButton()
                        // Only the group header and this image have changed, so only those two
                        // rows are redrawn.
                        notifyItemChanged(changedGroup)
                        notifyItemChanged(holder!!.adapterPosition)
                    }
                    GlideUtils.loadThumbnail(obj.path, holder?.getView<ImageView>(R.id.iv_thumb))
                    holder?.itemView?.setOnClickListener {

                        // onActivityResult matches request code 12. The viewer reports back a
                        // deleted path and its size.
                        startActivityForResult(
                                Intent(this@ImageListSortedActivity, ViewImageActivity::class.java).apply {
                                    putExtra("intent_path_image_path", obj.path)
                                    putExtra("intent_param_mode", 0)
                                    putExtra("intent_param_filemode", fileMode)
                                },
                                12)
                    }
                }
            }
        }
    }

    private inner class GalleryTime : ChooseBase() {

        override fun getItemType(): Int = timeItemType

        var title: String? = null
    }

    private inner class GalleryImage : ChooseBase() {

        override fun getItemType(): Int = imageItemType

        var path: String? = null
    }

    /**
     * Holds the check state that headers and images share. Both subclasses take their item type
     * from the activity's fields.
     */
    private abstract class ChooseBase : MultiItemEntity {

        var isChecked: Boolean = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with data counts as a deletion. Any other result changes nothing.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
            val deletedPath = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            deletedPaths.add(deletedPath)
            deletedSize += data.getLongExtra("intent_result_image_size", 0L)
            // Runs the same redraw as refreshGallery, plus the button and empty view, because this
            // delete does not pass through the progress dialog.
            rebuildItems()
            updateGridDecoration()
            adapter?.notifyDataSetChanged()
            updateCleanButton()
            updateEmptyView()
        }
    }

    override fun onBackPressed() {
        // Always sent with RESULT_OK. If nothing was deleted, the list is empty and the size is 0.
        val result = Intent()
        result.putExtra("intent_result_image_path", deletedPaths)
        result.putExtra("intent_result_image_delete_size", deletedSize)
        setResult(Activity.RESULT_OK, result)
        super.onBackPressed()
    }

}
