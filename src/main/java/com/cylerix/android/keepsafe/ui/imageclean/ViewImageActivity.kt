/*
 * Shows one image file and lets the user move it to the recycle bin (mode 0), or, for a file
 * already in the bin (mode 1), restore it or delete it for good. initView reads the path and modes
 * from the intent, wires the buttons for the chosen mode and sets the title to the file's
 * modification date, and loadData then draws the image. Each successful button handler records the
 * path and an operation code before calling finish, whose override returns them to the caller as
 * the activity result.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepsafe.constants.FileConstants
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_view_image.*
import java.io.File

class ViewImageActivity : BaseActivity() {

    /**
     * 0 shows only the clean-up button, 1 shows restore and permanent delete, and any other value
     * wires no buttons.
     */
    private var mode = 0
    /**
     * Written as the part of the bin file name before the colon, so the bin entry keeps this value
     * alongside the encoded path.
     */
    private var fileMode = 0
    private var imagePath = ""
    /**
     * Stays empty until an action succeeds, and finish sets a result only when it is non-empty, so
     * backing out reports nothing.
     */
    private var resultImagePath = ""
    /**
     * 0 means moved to the bin, 1 means deleted permanently and 2 means restored.
     */
    private var operationType = 0
    private var imageSize = 0L

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    override fun initView(bundle: Bundle?) {
        hasStoragePermission()
        // The !! makes the path extra mandatory, so starting without it throws.
        imagePath = intent.getStringExtra("intent_path_image_path")!!
        mode = intent.getIntExtra("intent_param_mode", 0)
        fileMode = intent.getIntExtra("intent_param_filemode", 0)
        // Taken now because File.length returns 0 once the file is deleted, and finish still
        // reports this size after a move or delete.
        imageSize = File(imagePath).length()
        if (mode == 0) {
            btnRecover.visibility = View.GONE
            btnDelete.text = getString(com.android.skyunion.bonus.R.string.CleanUp)
            btnDelete.setOnClickListener {
                //进入垃圾箱
                if (SPHelper.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)) {
                    try {
                        // The bin entry is named fileMode, a colon, then the encoded absolute
                        // path, and mode 1 splits on that colon to get the path back. check turns
                        // a false copy result into an exception, so a failed copy returns before
                        // the original is deleted.
                        check(FileUtils.copyFile(File(imagePath), File(FileConstants.getRecycleBinPath() + File.separator + fileMode + ":" + CleanUtils.encodeName(File(imagePath).absolutePath))))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@setOnClickListener
                    }
                    FileUtils.deleteFile(imagePath)
                    ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_deletesuccess, 1))
                    resultImagePath = imagePath
                    operationType = 0
                    finish()
                } else {
                    // Unless the user has turned the confirmation off, the same copy-then-delete
                    // runs only after the user confirms in this dialog.
                    val dialog = ImageCleanDeleteTipDialog(1)
                    dialog.setConfirmCallback {
                        try {
                            check(FileUtils.copyFile(File(imagePath), File(FileConstants.getRecycleBinPath() + File.separator + fileMode + ":" + CleanUtils.encodeName(File(imagePath).absolutePath))))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@setConfirmCallback
                        }
                        FileUtils.deleteFile(imagePath)
                        ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_deletesuccess, 1))
                        resultImagePath = imagePath
                        operationType = 0
                        finish()
                    }
                    if (!isFinishing) {
                        dialog.show(supportFragmentManager)
                    }
                }
            }
        } else if (mode == 1) {
            btnRecover.visibility = View.VISIBLE
            btnDelete.text = getString(com.android.skyunion.bonus.R.string.WhatsAppCleaning_Time_Delete)
            btnRecover.setOnClickListener {
                val name = File(imagePath).name
                // A bin name such as "1:xyz" yields the segment after the first colon, which is
                // decoded back to the absolute path that mode 0 encoded.
                val s = CleanUtils.decodeName(name.split(":")[1])
                try {
                    // The file is copied back before the bin copy is deleted, so a failed copy
                    // leaves the bin entry in place.
                    check(FileUtils.copyFile(File(imagePath), File(s)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClickListener
                }
                FileUtils.deleteFile(imagePath)
                resultImagePath = imagePath
                operationType = 2
                finish()
                ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_restoresuccess, 1))
            }

            btnDelete.setOnClickListener {
                // Unlike the clean-up button, nothing is copied here: the file is removed
                // outright, with the dialog skipped when the user has opted out.
                if (SPHelper.getInstance().getBoolean("image_clean_donot_disturb", false)) {
                    //删除
                    FileUtils.deleteFile(imagePath)
                    ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_deletesuccess, 1))
                    resultImagePath = imagePath
                    operationType = 1
                    finish()
                } else {
                    val dialog = ImageCleanDeleteTipDialog(0)
                    dialog.setConfirmCallback {
                        FileUtils.deleteFile(imagePath)
                        ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.Picturecleaning_Recycle_deletesuccess, 1))
                        resultImagePath = imagePath
                        operationType = 1
                        finish()
                    }
                    if (!isFinishing) {
                        dialog.show(supportFragmentManager)
                    }
                }
            }
        }
        val file = File(imagePath)
        // The subtitle is the file's last-modified time, read after the buttons are wired but
        // before any action runs.
        titleBar.setSubPageTitle(TimeUtil.formatDate(file.lastModified()))
    }

    override fun loadData() {
        GlideUtils.loadImage(imagePath, ivPic)
    }

    override fun finish() {
        // The result carries the path, the operation code and the size captured in initView, so
        // the caller learns what happened to which file.
        if (!TextUtils.isEmpty(resultImagePath)) {
            val intent = Intent()
            intent.putExtra("INTENT_RESULT_IMAGE_PATH", resultImagePath)
            intent.putExtra("OPERATION_TYPE", operationType)
            intent.putExtra("intent_result_image_size", imageSize)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_view_image
    }

    override fun initPresenter() {
    }

    override fun initListener() {
    }

    companion object
}
