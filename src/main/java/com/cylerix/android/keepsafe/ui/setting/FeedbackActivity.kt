/*
 * Collects a feedback form (free text, contact email, checked problem areas and up to three
 * photos) and sends it along with device details. Photos are picked through TakePhoto after a
 * storage permission check. takeSuccess keeps chooseFiles, which holds the files, and uploadItems,
 * which holds the grid rows, in step. On submit, a form without photos goes straight to
 * postFeedback. Otherwise each photo is uploaded, and the upload that completes the set of URLs in
 * imageUrls posts an UploadEvent, which onUploadEvent turns into the final request; this needs the
 * EventBus registration made in initView.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.net.model.FeedbackModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.GridItemDecoration
import com.cylerix.android.keepsafe.util.EventBusUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.gcs.GCSTokenGet
import com.cylerix.android.keepsafe.util.gcs.UploadToGCS
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.RegexUtils
import com.skyunion.android.base.utils.TakePhotoHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackActivity : BaseActivity(), TakePhoto.TakeResultListener, InvokeListener {
    private lateinit var takePhoto: TakePhoto
    /**
     * Built in initView over uploadItems, so it must exist before initListener attaches its item
     * click listener.
     */
    private lateinit var imageAdapter: ImageAdapter
    private var invokeParam: InvokeParam? = null
    /**
     * Grid row last tapped; takeSuccess reads it to decide whether the picked photo is appended or
     * replaces an existing one.
     */
    private var clickedPosition = 0
    private val maxImages = 3
    /**
     * Rows shown in the grid: one entry per chosen photo, plus one trailing AddItem while fewer
     * than maxImages photos are chosen.
     */
    private val uploadItems = ArrayList<UploadItem>()
    private val chooseFiles = ArrayList<File>()
    private var backDialog: CommonDialog? = null
    /**
     * Localized names of the checked problem areas, kept in the order they were checked.
     */
    private val questions = ArrayList<String>()
    /**
     * URLs returned by successful uploads; cleared at each submit so the count can be compared
     * with chooseFiles.size.
     */
    private val imageUrls = ArrayList<String>()
    private var gridSpacing = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initPresenter() {
    }

    override fun onBackPressed() {
        // tvQuestionNum holds the typed character count, so "0" means nothing was typed and the
        // screen can close without asking.
        if (tvQuestionNum.text == "0") {
            super.onBackPressed()
            return
        }
        backDialog = CommonDialog(
            getString(R.string.Sidebar_Feedback_BackContent),
            object : CommonDialog.ConfirmListener {
                override fun call(view: View?) {
                    finish()
                }
            }
        )
        // Showing a fragment dialog on an activity that is already finishing is skipped.
        if (!isFinishing) {
            backDialog!!.show(supportFragmentManager, className)
        }
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun initView(bundle: Bundle?) {
        // Registered here and unregistered in onDestroy so onUploadEvent can receive the event
        // posted after the last upload.
        EventBusUtils.register(this)
        gridSpacing = resources.getDimensionPixelOffset(R.dimen.space_feedback_grid)
        initTitleBar()
        titleBar.setSubPageTitle(R.string.Sidebar_Feedback)

        imageAdapter = ImageAdapter(this, uploadItems)
        val gridManager = GridLayoutManager(this, 3)
        rvImage.layoutManager = gridManager
        rvImage.adapter = imageAdapter
        rvImage.addItemDecoration(GridItemDecoration(gridSpacing, 3))
        // Sets the grid height to one cell's height. For example, if the screen is 1080 px wide,
        // the spacing is 10 and dp2px(36f) gives 108, the height is (1080 - 40 - 108) / 3 = 310.
        rvImage.layoutParams = LinearLayout.LayoutParams(
            rvImage.layoutParams.width,
            (DisplayUtil.getScreenWidth() - gridSpacing * 4 - DisplayUtil.dp2px(36f)) / 3
        )
        initImageGrid()
        initGcs()
    }

    override fun initListener() {
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the counter in sync with the text; onBackPressed depends on this value.
                tvQuestionNum.text = "${s.toString().length}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        imageAdapter.setOnItemClickListener { _, _, position ->
            clickedPosition = position
            // Any row opens the picker, including an existing photo, whose result then replaces
            // that photo.
            if (checkStoragePermission()) {
                TakePhotoHelper.getInstance().takePhoto(takePhoto, 0)
            } else {
                requestStoragePermission()
            }
        }
        etContent.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
        etEmailInput.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
        btnCommit.setOnClickListener {
            recordUpEvent("More_Feedback_Submit")
            submitFeedbackForm()
        }
        cbBoost.setOnCheckedChangeListener { _, isChecked ->
            val name = getString(R.string.Sidebar_Feedback_PhoneBoost)
            // remove drops only the first matching name; the add/remove pairing keeps each name at
            // most once.
            if (isChecked) questions.add(name) else questions.remove(name)
        }
        cbClean.setOnCheckedChangeListener { _, isChecked ->
            val name = getString(R.string.Sidebar_Feedback_JunkFiles)
            if (isChecked) questions.add(name) else questions.remove(name)
        }
        cbWhatsApp.setOnCheckedChangeListener { _, isChecked ->
            val name = getString(R.string.AppCleaning)
            if (isChecked) questions.add(name) else questions.remove(name)
        }
        cbSettle.setOnCheckedChangeListener { _, isChecked ->
            val name = getString(R.string.Arrangement)
            if (isChecked) questions.add(name) else questions.remove(name)
        }
        cbOthers.setOnCheckedChangeListener { _, isChecked ->
            val name = getString(R.string.CleanRecords_Content_Others)
            if (isChecked) questions.add(name) else questions.remove(name)
        }
    }

    override fun initData() {
        // The proxy lets TakePhoto route permission checks through invoke() before its calls run.
        takePhoto = TakePhotoInvocationHandler.of(this)
            .bind(TakePhotoImpl(this, this)) as TakePhoto
        // Starts the grid with only the add tile, which sits at position 0.
        uploadItems.add(AddItem())
        refreshImageList()
    }

    override fun takeCancel() {
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        // WAIT means a permission request is pending; the parameters are kept so
        // onRequestPermissionsResult can resume the call.
        if (PermissionManager.TPermissionType.WAIT === type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resumes or cancels the TakePhoto call saved in invoke() according to the granted result.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    override fun takeSuccess(result: TResult?) {
        val path = result!!.image.compressPath
        if (!TextUtils.isEmpty(path)) {
            val file = File(path!!)
            // Tapping the add tile gives a position equal to the photo count, which appends; a
            // smaller position replaces. Example: with [Img, Add], tapping 1 appends, while
            // tapping 0 swaps the first photo in both lists.
            if (chooseFiles.size <= clickedPosition) {
                chooseFiles.add(file)
                uploadItems.removeAt(clickedPosition)
                uploadItems.add(ImageItem(path))
            } else {
                chooseFiles.removeAt(clickedPosition)
                chooseFiles.add(clickedPosition, file)
                uploadItems.removeAt(clickedPosition)
                uploadItems.add(clickedPosition, ImageItem(path))
            }
            // Re-adds the add tile only after it was consumed, when rows and files match in count
            // and there is room for another photo. Example: after the first photo, [Img] becomes
            // [Img, Add].
            if (chooseFiles.size < maxImages && uploadItems.size == chooseFiles.size) {
                uploadItems.add(AddItem())
            }
            refreshImageList()
        }
    }

    override fun takeFail(result: TResult?, msg: String?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Passes picker and camera results to TakePhoto, which calls takeSuccess or takeFail;
            // exceptions are printed so super still runs.
            takePhoto.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun requestStoragePermission() {
        L.log("请求权限权限")
        PermissionsHelper.requestPermissions(
            this,
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun initImageGrid() {
    }

    private fun setCommitLoading() {
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_loading))
        btnCommit.text = getString(R.string.commit_loading)
        btnCommit.setTextColor(resources.getColor(R.color.t2))
        // Blocks repeated submits while a request or upload is in progress; resetCommitButton
        // re-enables the button on failure.
        btnCommit.isClickable = false
    }

    private fun resetCommitButton() {
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_clean))
        btnCommit.text = getString(R.string.Sidebar_Feedback_Submit)
        btnCommit.setTextColor(resources.getColor(R.color.white))
        btnCommit.isClickable = true
    }

    /**
     * 提交反馈表单
     */
    private fun submitFeedbackForm() {
        // Cleared first so URLs from an earlier, partly failed attempt do not count toward the
        // completion check.
        imageUrls.clear()
        val content = etContent.text.toString().trim()
        val contactInfo = etEmailInput.text.toString().trim()
        // An empty email and a badly formed email show different messages, and either stops the
        // submit before any network work.
        if (TextUtils.isEmpty(contactInfo)) {
            tvEmailErrorTip.visibility = View.VISIBLE
            tvEmailErrorTip.text = getString(R.string.Sidebar_Feedback_UserEmailNone)
            return
        }
        if (!RegexUtils.isEmail(contactInfo)) {
            tvEmailErrorTip.visibility = View.VISIBLE
            tvEmailErrorTip.text = getString(R.string.Sidebar_Feedback_UserEmailWrong)
            return
        }
        tvEmailErrorTip.visibility = View.INVISIBLE
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        setCommitLoading()
        val params = FeedbackModel()
        params.content = content
        params.cpuModel = DeviceUtils.getCpuModel()
        params.screen = DeviceUtils.getScreen()
        params.dpi = DeviceUtils.getDpi()
        params.ram = DeviceUtils.getRam()
        // Passes the live list, so it reflects the checkboxes as they are when the request is
        // serialized.
        params.questions = questions
        params.contact_info = contactInfo
        //上传图片
        if (chooseFiles.size > 0) {
            // All uploads start at once; completion is detected by counting URLs in onSuccess, not
            // by waiting on each call in turn.
            for (file in chooseFiles) {
                val path = file.absolutePath
                uploadImage(path, params)
            }
        } else {
            postFeedback(params)
        }
    }

    private fun postFeedback(params: FeedbackModel) {
        // bindToLifecycle drops the result if the activity is destroyed; the request runs on an IO
        // thread and its callbacks run on the main thread.
        DataManager.getInstance().submitFeedback(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtils.showToast(R.string.Sidebar_Feedback_SubmitSuccess)
                // Leaves time for the success toast before the screen closes.
                Handler().postDelayed({
                    finish()
                }, 1000)
                L.log("反馈成功")
            }, {
                it.printStackTrace()
                L.log(className, "反馈失败")
                // Only the failure path re-enables the button; on success it stays in the loading
                // state until finish.
                resetCommitButton()
                ToastUtils.showToast(R.string.Sidebar_Feedback_SubmitFailure)
            })
    }

    private fun refreshImageList() {
        imageAdapter.notifyDataSetChanged()
        // The photo counter shows files, not grid rows, so the add tile is not counted.
        tvPhotoNum.text = "${chooseFiles.size}"
    }

    inner class ImageAdapter(private val context: Context, data: List<UploadItem>) :
        BaseMultiItemQuickAdapter<UploadItem, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.item_feedback_image_add)
            addItemType(1, R.layout.item_feedback_image)
        }

        override fun convert(helper: BaseViewHolder?, item: UploadItem?) {
            convertItem(helper, item)
        }

        private fun convertItem(helper: BaseViewHolder?, item: UploadItem?) {
            // Type 1 rows are treated as ImageItem and get a thumbnail plus a delete button; other
            // rows are bound only from their layout.
            if (item!!.getItemType() == 1) {
                val filePath = (item as ImageItem).filePath
                GlideUtils.load(context, filePath, helper!!.getView(R.id.ivImage))
                helper.setOnClickListener(R.id.ivDel, View.OnClickListener {
                    // Removes the photo from both lists at the same position, so rows and files
                    // stay aligned.
                    mData.removeAt(helper.adapterPosition)
                    chooseFiles.removeAt(helper.adapterPosition)
                    // A count of 2 after a delete means the list was full and had no add tile, so
                    // one is restored; below that, the tile is still present.
                    if (chooseFiles.size == 2) {
                        mData.add(AddItem())
                    }
                    refreshImageList()
                })
            }
        }
    }

    private fun initGcs() {
        UploadToGCS.getInstance().init(this, System.getProperty("gcs.server.url", "http://api.example"))
        UploadToGCS.setExtendHeadersListener(object : GCSTokenGet.OnExtendHeadersListener {
            override fun shouldSkipHeader(header: String): Boolean {
                // Tells the uploader to skip these three header names.
                return if (header == "apply_token" || header == "file_key" || header == "name") {
                    true
                } else {
                    false
                }
            }

            override fun getHeaders(): Map<String?, String?>? {
                return null
            }
        })
    }

    fun uploadImage(path: String, params: FeedbackModel) {
        UploadToGCS.getInstance()
            .upload(
                "YOUR_APPLY_TOKEN",
                path,
                object : UploadToGCS.UploadFileListener {
                    override fun onStart(uploadId: String) {
                    }

                    override fun onSuccess(uploadId: String, showUrl: String) {
                        // The token is cleared after every result, success or error, so the next
                        // upload does not reuse it.
                        UploadToGCS.getInstance().setToken(null)
                        imageUrls.add(showUrl)
                        // Submit the form once every chosen image has been uploaded
                        if (imageUrls.size == chooseFiles.size) {
                            EventBusUtils.post(UploadEvent())
                        }
                    }

                    override fun onError(uploadId: String, error: String) {
                        // Re-enables submit so the user can retry; the next submit clears
                        // imageUrls and uploads every photo again.
                        resetCommitButton()
                        L.log(uploadId, error)
                        ToastUtils.showToast(error)
                        UploadToGCS.getInstance().setToken(null)
                    }

                    override fun onProgress(uploadId: String, progress: Long, total: Long) {
                    }
                }
            )
    }

    /**
     * Runs on the main thread because it reads the input fields and reaches UI code through
     * postFeedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: UploadEvent) {
        // Rebuilds the request from the current fields, adding the collected image URLs before
        // posting.
        val content = etContent.text.toString().trim()
        val contactInfo = etEmailInput.text.toString().trim()
        val params = FeedbackModel()
        params.content = content
        params.cpuModel = DeviceUtils.getCpuModel()
        params.screen = DeviceUtils.getScreen()
        params.dpi = DeviceUtils.getDpi()
        params.ram = DeviceUtils.getRam()
        params.questions = questions
        params.contact_info = contactInfo
        params.images = imageUrls
        postFeedback(params)
    }
}
