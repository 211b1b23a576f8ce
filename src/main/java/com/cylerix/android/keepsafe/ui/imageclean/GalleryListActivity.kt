/*
 * Lists the image galleries handed over in IntentModel.imageCleanData, opens one in
 * ImageListActivity when tapped, and then trims or drops that gallery using the deleted paths the
 * child screen returns. initView copies the galleries into datas, which backs GalleryAdapter, and
 * then clears the shared field. A click records clickPosition and publishes the gallery's file
 * paths in IntentModel.pathList before starting the child screen with request code 10.
 * onActivityResult relies on clickPosition still pointing at the same entry.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ikeepapps.android.novasecurity.R
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.GlideUtils

import kotlinx.android.synthetic.main.imagelist_gallery.*

import java.io.File

class GalleryListActivity : BaseActivity() {
    /**
     * Handed to GalleryAdapter as its data; rows are removed from here together with
     * notifyItemRemoved so the list and the adapter stay aligned.
     */
    private val datas = ArrayList<ImageCleanGallery?>()
    /**
     * Index of the last tapped row, read back in onActivityResult to find the gallery the returned
     * paths belong to.
     */
    private var clickPosition: Int = 0
    private var adapter: GalleryAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.imagelist_gallery
    }

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.PictureCleanup_Gallery)
        val manager = LinearLayoutManager(this)
        adapter = GalleryAdapter(datas)
        rvGallery.layoutManager = manager
        rvGallery.adapter = adapter

        // A null imageCleanData yields an empty list, which hideListIfEmpty then hides.
        for (ind in IntentModel.imageCleanData?.galleries ?: emptyList<ImageCleanGallery>()) {
            datas.add(ind)
        }
        // Cleared after copying, so a later reader of IntentModel.imageCleanData gets null.
        IntentModel.imageCleanData = null
        adapter?.setOnItemClickListener { adapter, view, position ->
            clickPosition = position
            startActivityForResult(
                Intent(this, ImageListActivity::class.java).apply {
                    val paths = ArrayList<String>()
                    val files = datas[position]?.files ?: emptyList<File>()
                    for (file in files) {
                        paths.add(file.absolutePath)
                    }

                    // The paths travel through the shared IntentModel.pathList, not as intent
                    // extras.
                    IntentModel.pathList = paths
                },
                10
            )
        }
        hideListIfEmpty()
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun initPresenter() {
    }

    private inner class GalleryAdapter(data: MutableList<ImageCleanGallery?>) :
        BaseQuickAdapter<ImageCleanGallery?, BaseViewHolder>(
            R.layout.item_mygallery,
            data
        ) {

        override fun convert(helper: BaseViewHolder, item: ImageCleanGallery?) {
            bindItem(helper, item)
        }

        /**
         * path fills the name text, coverPath fills the size text, and name is the thumbnail
         * source; onActivityResult refreshes coverPath and name after deletions.
         */
        @SuppressLint("StringFormatMatches")
        protected fun bindItem(
            viewHolder: BaseViewHolder?, item: ImageCleanGallery?
        ) {
            viewHolder?.setText(R.id.tv_name, item?.path)
            viewHolder?.setText(
                R.id.tv_num,
                getString(R.string.PictureCleanup_Leaf, item?.files?.size)
            )
            viewHolder?.setText(R.id.tv_size, item?.coverPath)
            GlideUtils.loadImage(item?.name, viewHolder?.getView<ImageView>(R.id.iv_thumb))
        }
    }

    /**
     * 要求：子图片列表按时间倒排序，图片组封面按子图片列表首项显示
     */
    private fun sortSubFileListAndSetImage(item: ImageCleanGallery?) {
        // A null item skips everything here, while null files falls through and sets name to null.
        if (item?.files?.size == 0) {
            return
        } else {
            item?.files?.sortWith(object : Comparator<File> {
                // Sorts newest first: for files modified at 200 and 100 this returns -1, so the
                // 200 file comes first and becomes name.
                override fun compare(file1: File, file2: File): Int {
                    val s1 = file1.lastModified()
                    val s2 = file2.lastModified()
                    if (s1 == s2) {
                        return 0
                    } else if (s1 > s2) {
                        return -1
                    } else {
                        return 1
                    }
                }
            })
        }
        item?.name = item?.files?.get(0)?.absolutePath
    }

    /**
     * Only ever hides the list; nothing here makes it visible again.
     */
    private fun hideListIfEmpty() {
        if (datas.isEmpty()) {
            rvGallery?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.log("111", "requestCode为$requestCode")
        when (requestCode) {
            10 -> {
                // Ignores cancelled results, results without data, and the case where no galleries
                // remain.
                if (resultCode != Activity.RESULT_OK || data == null || datas.size <= 0) {
                    return
                }
                val intent_result_image_path =
                    data.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                var cleanGallery: ImageCleanGallery? = datas[clickPosition]
                // When the counts differ, or the gallery or its files are null, only some files
                // went and the gallery is trimmed; when they match, every file is taken as gone
                // and the row is removed in the else branch.
                if (cleanGallery == null || cleanGallery?.files == null || cleanGallery.files?.size != intent_result_image_path.size) {
                    if (cleanGallery?.files?.size == 0) {
                        if (datas.size == 0) {
                            adapter?.setNewData(null)
                        } else {
                            datas.removeAt(clickPosition)
                            adapter?.notifyItemRemoved(clickPosition)
                        }
                    } else {
                        // Iterates over a copy so files can be removed from the real list inside
                        // the loop.
                        val newlist = ArrayList<File>()
                        newlist.addAll(cleanGallery?.files ?: emptyList())
                        for (file in newlist) {
                            val path = file.absolutePath
                            if (intent_result_image_path.contains(path)) {
                                cleanGallery?.files?.remove(file)
                            }
                        }
                        // Refills coverPath with the formatted byte total of the files left, which
                        // bindItem shows as the size text.
                        cleanGallery?.coverPath = FileUtils.formatFileSize(
                            CleanUtils.getInstance().getFilesSize(cleanGallery?.files ?: emptyList<File>())
                        )
                        cleanGallery?.name = cleanGallery?.files?.get(0)?.absolutePath
                        // Re-sorts newest first and reassigns name, so the cover follows the
                        // newest remaining file rather than the unsorted first one set just above.
                        sortSubFileListAndSetImage(cleanGallery)
                        adapter?.notifyItemChanged(clickPosition)
                    }
                } else {
                    if (datas.size == 0) {
                        adapter?.setNewData(null)
                    } else {
                        datas.removeAt(clickPosition)
                        adapter?.notifyItemRemoved(clickPosition)
                    }
                }
                hideListIfEmpty()
            }
        }

    }

    companion object

}
