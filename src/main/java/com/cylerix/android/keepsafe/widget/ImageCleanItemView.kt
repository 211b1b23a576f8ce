/*
 * Builds one card for a single category of image-cleaning candidates: a title, the total size of
 * its files, and a row of up to four thumbnails, where the fourth can carry a "+N" count of the
 * rest. Each constructor copies its input into one of three collections (a file list, path groups
 * keyed by string, or a gallery list), inflates the layout, then calls initView and
 * setItemClickListener in that order. The mode decides which collection initView reads. initView
 * rebuilds the whole row each time, so removeDeletedFiles and addRecoveredFile change the
 * collections and then call it again. On tap the view puts its data into static fields on
 * IntentModel rather than intent extras, starts a mode-specific activity for result, then runs
 * clickCallback.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.imageclean.GalleryListActivity
import com.cylerix.android.keepsafe.ui.imageclean.ImageListActivity
import com.cylerix.android.keepsafe.ui.imageclean.ImageListSortedActivity
import com.cylerix.android.keepsafe.util.CleanUtils
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.RxBaseActivity
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.view_item_image_clean.view.*

import java.io.File
import java.util.Locale

class ImageCleanItemView : FrameLayout {

    /**
     * Holds one of the MODE_TYPE constants. It selects both the collection that initView draws
     * from and the screen that a tap opens.
     */
    var mode: Int = 0
    /**
     * Read in every mode except gallery, similar and same. initView re-sorts it newest first on
     * every call.
     */
    var filedata = arrayListOf<File>()
    var galleryData = arrayListOf<ImageCleanGallery>()
    /**
     * Used only by the similar and same modes. The values are file paths; the keys are never read
     * when drawing, because the groups are flattened into one list.
     */
    var sortedData = HashMap<String, ArrayList<String>>()
    companion object {
        const val MODE_TYPE_SCREEN = 0
        const val MODE_TYPE_LARGE = 1
        const val MODE_TYPE_SIMILAR = 2
        const val MODE_TYPE_FUZZY = 3
        const val MODE_TYPE_SAME = 4
        const val MODE_TYPE_THUMB = 5
        const val MODE_TYPE_GALLERY = 6
        // These three values are passed as the request code of startActivityForResult, one per
        // target screen, so the host activity can tell which list returned.
        const val RESULT_CODE_LIST = 12
        const val RESULT_CODE_GALLERIES = 13
        const val RESULT_CODE_LIST_SORTED = 14
    }

    /**
     * Runs after the target activity has been started, not when its result comes back. It defaults
     * to a no-op.
     */
    var clickCallback: ((ImageCleanItemView) -> Unit) ={}
    /**
     * If this is set to null, a tap starts nothing but still runs clickCallback.
     */
    var activity: RxBaseActivity? =null
    constructor(activity: RxBaseActivity, mode: Int, filedata: ArrayList<File>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.filedata.addAll(filedata)
        // Inflation must come before initView, because the synthetic vgContainer, tvName and
        // tvSize accessors resolve to children of this layout.
        View.inflate(context, R.layout.view_item_image_clean,this)
        initView()
        setItemClickListener()
    }
    /**
     * putAll copies only the map entries; the inner path lists are still the caller's list
     * objects.
     */
    constructor(activity: RxBaseActivity, mode: Int, sortedData: HashMap<String, ArrayList<String>>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.sortedData.putAll(sortedData)
        View.inflate(context, R.layout.view_item_image_clean,this)
        initView()
        setItemClickListener()
    }

    /**
     * No mode parameter here: a gallery list always puts the card in gallery mode.
     */
    constructor(activity: RxBaseActivity, galleryData: ArrayList<ImageCleanGallery>) : super(activity) {
        this.activity = activity
        this.mode = MODE_TYPE_GALLERY
        this.galleryData.addAll(galleryData)
        View.inflate(context, R.layout.view_item_image_clean,this)
        initView()
        setItemClickListener()
    }

    /**
     * Fully redraws the card from the current collections, and it is safe to call repeatedly. Only
     * the collection that matches the mode affects the title, size, visibility and thumbnails.
     */
    fun initView() {
        // Sorts in descending order of lastModified. For example, files stamped 2000 and 1000
        // compare as -1, so the newer one comes first. A missing file reports 0 and therefore
        // sorts last.
        filedata.sortWith(Comparator { file1, file2 ->
            when{
                file1.lastModified()>file2.lastModified()->{
                    -1
                }
                file1.lastModified()<file2.lastModified()->{
                    1
                }
                else->{
                    0
                }
            }
        })
        // Each gallery's name is treated as a file path, both for this date sort and later as the
        // thumbnail source.
        galleryData.sortWith(Comparator { p0, p1 ->
            when{
                File(p0.name).lastModified()>File(p1.name).lastModified()->-1
                File(p0.name).lastModified()< File(p1.name).lastModified()->1
                else->0
            }

        })
        // Splits the screen width, minus a fixed 76dp, into four square cells using integer
        // division. For example, width 1080px with padding 228px gives (1080-228)/4 = 213px per
        // thumbnail.
        var padding = dp2px(76f)
        // This value is used as dp for the spacer width but as raw pixels for its height.
        var itemMargin = 6
        var thumbOut = (DeviceUtils.getScreenWidth(context)  - padding) / 4
        // Without this, every redraw would append another row of thumbnails to the old ones.
        vgContainer.removeAllViews()
        when(mode){
            MODE_TYPE_SCREEN->{
                tvName.text ="${context.getString(R.string.Picturecleaning_Screenshotpicture)}"

            }
            MODE_TYPE_LARGE->{
                tvName.text ="${context.getString(R.string.Picturecleaning_Bigpicture)}"

            }
            MODE_TYPE_SIMILAR->{
                tvName.text ="${context.getString(R.string.Picturecleaning_Similarpictures)}"

            }
            MODE_TYPE_FUZZY->{
                tvName.text ="${context.getString(R.string.PictureCleanup_BlurPicture)}"

            }
            MODE_TYPE_SAME->{
                tvName.text ="${context.getString(R.string.Picturecleaning_Samepictures)}"

            }
            MODE_TYPE_THUMB->{
                tvName.text ="${context.getString(R.string.PictureCleanup_Thumbnail)}"

            }
            MODE_TYPE_GALLERY->{
                tvName.text ="${context.getString(R.string.PictureCleanup_Gallery)}"

            }
        }
        var totalSize = 0L
        // Shown again when a restored file refills a category that had been emptied.
        visibility = View.VISIBLE
        if(mode == MODE_TYPE_GALLERY){
            for(item in galleryData){
                totalSize+=CleanUtils.getInstance().getFilesSize(item.files)
            }
            // Counts files across all galleries, while the thumbnails are one per gallery. The
            // "+N" label is therefore total files minus four. For example, five galleries of ten
            // files each show "+46".
            var total = 0
            for(item in galleryData){
                total+=item.files.size
            }
            // The converter returns a value and a unit. The English locale keeps a dot as the
            // decimal separator whatever the device locale is.
            StorageUtil.convertStorageSize(totalSize).let {
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", it.value) + it.unit
            }
            if(galleryData.size == 0){
                visibility = View.GONE
            }else{
                // at most four thumbnails; the fourth shows how many images remain when there are more
                for((index,item) in galleryData.withIndex()){
                    // Traced cases: three items give three images, each followed by a spacer. Four
                    // items give four plain images. Seven items give three images and then the
                    // overlay cell with its count.
                    if(index < 4){
                        if(index == 3){
                            // With exactly four items nothing remains, so the fourth cell is a
                            // plain image with no count.
                            if(galleryData.size == 4){
                                ImageView(context).run {
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    GlideUtils.loadImage(item.name,this)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }else{
                                // The view is inflated without a parent; its size comes from the
                                // layout params given to addView.
                                View.inflate(context,R.layout.view_item_image_clean_lastpic,null).run {
                                    var ivPic = findViewById<ImageView>(R.id.ivPic)
                                    var tvTotalNum = findViewById<TextView>(R.id.tvTotalNum)
                                    GlideUtils.loadImage(item.name,ivPic)
                                    tvTotalNum.text = "+${total-4}"
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }
                        }else{
                            ImageView(context).run {
                                var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                GlideUtils.loadImage(item.name,this)
                                this@ImageCleanItemView.vgContainer.addView(this,lp)
                            }
                        }
                        // spacer between thumbnails
                        if(index !=3){
                            View(context).run {
                                var lp2 = ViewGroup.LayoutParams(this@ImageCleanItemView.dp2px(itemMargin.toFloat()),itemMargin)
                                this@ImageCleanItemView.vgContainer.addView(this,lp2)
                            }
                        }
                    }
                }
            }
        }else if(mode == MODE_TYPE_SIMILAR || mode == MODE_TYPE_SAME){
            // HashMap iteration order is unspecified and this list is not sorted, so which four
            // paths appear first is not defined by insertion order.
            val temp = ArrayList<File>()
            for((_,item) in sortedData){
                for(item_item in item){
                    temp.add(File(item_item))
                }
            }
            // The size covers every path in every group, not just the thumbnails shown.
            for(item in temp){
                totalSize+=CleanUtils.getInstance().getFileSize(item.path)
            }
            StorageUtil.convertStorageSize(totalSize).let {
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", it.value) + it.unit
            }
            if(temp.size == 0){
                visibility = View.GONE
            }else{
                for((index,item) in temp.withIndex()){
                    if(index < 4){
                        if(index == 3){
                            if(temp.size == 4){
                                ImageView(context).run {
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    GlideUtils.loadImage(item.absolutePath,this)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }else{
                                View.inflate(context,R.layout.view_item_image_clean_lastpic,null).run {
                                    var ivPic = findViewById<ImageView>(R.id.ivPic)
                                    var tvTotalNum = findViewById<TextView>(R.id.tvTotalNum)
                                    GlideUtils.loadImage(item.absolutePath,ivPic)
                                    // For example, ten flattened paths show "+6" on the fourth
                                    // cell.
                                    tvTotalNum.text = "+${temp.size-4}"
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }
                        }else{
                            ImageView(context).run {
                                var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                GlideUtils.loadImage(item.absolutePath,this)
                                this@ImageCleanItemView.vgContainer.addView(this,lp)
                            }
                        }
                        if(index !=3){
                            View(context).run {
                                var lp2 = ViewGroup.LayoutParams(this@ImageCleanItemView.dp2px(itemMargin.toFloat()),itemMargin)
                                this@ImageCleanItemView.vgContainer.addView(this,lp2)
                            }
                        }
                    }
                }
            }
        } else{
            // This branch covers screen, large, fuzzy and thumb, and any other mode value.
            for(item in filedata){
                totalSize+= CleanUtils.getInstance().getFileSize(item.path)
            }
            StorageUtil.convertStorageSize(totalSize).let {
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", it.value) + it.unit
            }
            if(filedata.size == 0){
                visibility = View.GONE
            }else{
                for((index,item) in filedata.withIndex()){
                    if(index < 4){
                        if(index == 3){
                            if(filedata.size == 4){
                                ImageView(context).run {
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    GlideUtils.loadImage(item.absolutePath,this)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }else{
                                View.inflate(context,R.layout.view_item_image_clean_lastpic,null).run {
                                    var ivPic = findViewById<ImageView>(R.id.ivPic)
                                    var tvTotalNum = findViewById<TextView>(R.id.tvTotalNum)
                                    GlideUtils.loadImage(item.absolutePath,ivPic)
                                    tvTotalNum.text = "+${filedata.size-4}"
                                    var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                    this@ImageCleanItemView.vgContainer.addView(this,lp)
                                }
                            }
                        }else{
                            ImageView(context).run {
                                var lp = ViewGroup.LayoutParams(thumbOut,thumbOut)
                                GlideUtils.loadImage(item.absolutePath,this)
                                this@ImageCleanItemView.vgContainer.addView(this,lp)
                            }
                        }
                        if(index !=3){
                            View(context).run {
                                var lp2 = ViewGroup.LayoutParams(this@ImageCleanItemView.dp2px(itemMargin.toFloat()),itemMargin)
                                this@ImageCleanItemView.vgContainer.addView(this,lp2)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Chooses the target screen by mode. The data travels through IntentModel, so the opened
     * activity must read it from there, not from the intent.
     */
    fun setItemClickListener(){
        this.setOnClickListener {
            if(mode == MODE_TYPE_GALLERY){
                val data = arrayListOf<String>()
                for( item in filedata){
                    data.add(item.absolutePath)
                }
                val imageCleanData = ImageCleanFileData().apply {
                    galleries = galleryData
                }
                // The galleries are wrapped in an ImageCleanFileData before being handed over
                // through IntentModel.
                IntentModel.imageCleanData = imageCleanData
                activity?.apply {
                    startActivityForResult(Intent(context, GalleryListActivity::class.java),RESULT_CODE_GALLERIES)
                }
            }else if(mode == MODE_TYPE_SAME || mode==MODE_TYPE_SIMILAR){
                IntentModel.pathGroups = sortedData
                activity?.run {
                    Intent(context, ImageListSortedActivity::class.java).apply {
                        // The title and mode travel as extras, while the path groups themselves go
                        // through IntentModel.pathGroups.
                        putExtra("intent_title",tvName.text)
                        putExtra("intent_file_mode",mode)
                        startActivityForResult(this,RESULT_CODE_LIST_SORTED)
                    }
                }
            }
            else{
                val data = arrayListOf<String>()
                for( item in filedata){
                    data.add(item.absolutePath)
                }
                // The list screen receives absolute paths, in the newest-first order that initView
                // left in filedata.
                IntentModel.pathList = data
                activity?.run {
                    Intent(context, ImageListActivity::class.java).apply {
                        // Large mode gives the list screen a different title string from the one
                        // on the card. The other modes reuse the card's title text.
                        if(mode == MODE_TYPE_LARGE){
                            putExtra("intent_title","${context.getString(R.string.Picturecleaning_Bigpicture1)}")
                        }else{
                            putExtra("intent_title",tvName.text)
                        }
                        putExtra("intent_file_mode",mode)
                        startActivityForResult(this,RESULT_CODE_LIST)
                    }
                }
            }
            // Runs in every mode right after the start call, whether or not an activity was
            // available.
            clickCallback(this)
        }
    }

    /**
     * Iterates over a copy, so removing from filedata does not break the loop. Matching is an
     * exact comparison against absolutePath. Duplicate entries are all removed, because the copy
     * holds each of them. Only filedata is filtered; gallery and grouped data stay unchanged,
     * although the card is still redrawn.
     */
    fun removeDeletedFiles(delPathes:ArrayList<String>){
        val removeList = ArrayList<File>()
        removeList.addAll(filedata)
        for(file in removeList){
            if(delPathes.contains(file.absolutePath)){
                filedata.remove(file)
            }
        }
        initView()
    }

    /**
     * In gallery mode a file joins every gallery whose path equals the name of the file's parent
     * folder, not its full parent path. In similar and same modes nothing is added, but the card
     * is still redrawn.
     */
    fun addRecoveredFile(recoverPath:String){
        if(mode == MODE_TYPE_GALLERY){
            for(gallery in galleryData){
                if(gallery.path == File(recoverPath).parentFile.name){
                    gallery.files.add(File(recoverPath))
                }
            }
        }else if(mode != MODE_TYPE_SAME && mode!=MODE_TYPE_SIMILAR){
            // The file is simply appended; the sort in initView then moves it to its date
            // position.
            filedata.add(File(recoverPath))
        }
        initView()
    }
}
