/*
 * Shows a dialog for adding a phone number, with an optional name, to the blacklist, either typed
 * in or picked from the contacts. Picking launches the system contact picker, and reading the
 * result may first need the READ_CONTACTS permission. The returned intent is therefore kept in
 * pickIntent until the permission callback can read it. handleContactResult fills both fields from
 * the contacts provider. Submitting normalizes the phone, inserts a BlackRecord through DaoHelper,
 * tells the host activity through CallBack, shows a toast and closes the dialog.
 */
package com.cylerix.android.rejectcall.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.android.skyunion.statistics.UpEventUtil
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.data.local.BlackRecord
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper
import com.cylerix.android.rejectcall.utils.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.skyunion.android.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_add_black.*

class AddBlackDialog : BaseDialog() {
    // The host activity, so a dialog restored after the activity is recreated reports to the new
    // one.
    val callback: CallBack
        get() = requireActivity() as CallBack
    // Holds the picker's result across the permission request, because onRequestPermissionsResult
    // receives no intent of its own.
    private var pickIntent: Intent? = null
    // Created on first use, which is the first submit.
    val daoHelper: DaoHelper by lazy {
        DaoHelper()
    }
    // Distinct request codes keep the picker result and the permission result apart.
    private val pickRequestCode = 1
    private val permissionRequestCode = 2
    override fun initData() {}
    override fun getLayoutId(): Int {
        return R.layout.dialog_add_black
    }
    override fun initView(view: View?) {}
    override fun initListener() {
        editTextPhone.addTextChangedListener(object : TextWatcher {
            // Example: a field holding only "  " trims to empty and leaves submit disabled, while
            // " 123" enables it.
            override fun afterTextChanged(s: Editable?) {
                // 电话号码不为空时才可提交
                txv_submit.isEnabled = false
                if (editTextPhone.text.toString().trim().isNotEmpty()) {
                    txv_submit.isEnabled = true


                }
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {

            }
        })
        // Both fields go gray first and then the focused one turns blue, so only one outline is
        // highlighted at a time.
        editTextPhone.setOnFocusChangeListener { view, hasFocus ->
            resetInputBackgrounds()
            if (hasFocus) {
                vg_phone.setBackgroundResource(R.drawable.bg_edt_blue)
            }
        }
        editTextPersonName.setOnFocusChangeListener { view, hasFocus ->
            resetInputBackgrounds()
            if (hasFocus) {
                vg_name.setBackgroundResource(R.drawable.bg_edt_blue)
            }
        }
        img_get.setOnClickListener { startContactPick() }
        // The name may be empty and is stored as typed. Only the phone is normalized before the
        // insert, and the callback runs only after the insert call returns.
        txv_submit.setOnClickListener {
            val blackRecord = BlackRecord()
            blackRecord.name = editTextPersonName.text.toString().trim()
            blackRecord.phone = PhoneUtils.normalizePhone(editTextPhone.text.toString().trim())
            UpEventUtil.sendEvent("Phoneintercept_phoneblock_add")
            daoHelper.insertBlackRecord(blackRecord)
            callback.onBlackRecordAdded()
            ToastUtils.showLong(R.string.dialog_title_lock_complete)
            dismiss()
        }
        txv_cancel.setOnClickListener {
            dismiss()
        }
    }

    fun resetInputBackgrounds() {
        vg_phone.setBackgroundResource(R.drawable.bg_edt_gray)
        vg_name.setBackgroundResource(R.drawable.bg_edt_gray)
    }

    /**
     * 启动联系人选择页面
     */
    private fun startContactPick() {
        val intent = Intent(
            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI
        )
        startActivityForResult(
            intent, pickRequestCode
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    // Results for other request codes go to the superclass. On API 23 and later READ_CONTACTS is a
    // runtime permission, so it is checked before the picker's data is read; below that the data
    // is read straight away.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == pickRequestCode) {
            pickIntent = data
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity!!.checkSelfPermission(Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // 申请权限
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        permissionRequestCode
                    )
                    // Returning here leaves reading the contact to onRequestPermissionsResult.
                    return
                }
            }
            handleContactResult(data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // A denied or cancelled request leaves grantResults empty or not granted, and the
            // fields stay unchanged.
            permissionRequestCode -> if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED
            ) {
                handleContactResult(pickIntent)
            }
        }
    }

    /**
     * 获取联系人回调
     *
     * @param intent intent回调数据
     */
    private fun handleContactResult(intent: Intent?) {
        // A cancelled pick gives null data or a null URI, and the fields are left as they are.
        if (intent == null) {
            return
        }
        val contactUri = intent.data ?: return
        var name = ""
        var phoneNumber = ""

        // 获取联系人
        val cursor: Cursor? = activity!!.getContentResolver()
            .query(contactUri, null, null, null, null)

        if (cursor!!.moveToFirst()) {
            name = cursor.getString(
                cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            )

            // 获取联系人电话号
            val hasPhoneNumber = cursor.getString(
                cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
            )
            val contactId = cursor.getString(
                cursor
                    .getColumnIndex(ContactsContract.Contacts._ID)
            )
            // HAS_PHONE_NUMBER is read as a string and compared with "1"; a contact without a
            // number ends with an empty phone field.
            if ("1".equals(hasPhoneNumber, ignoreCase = true)) {
                val phonesCur: Cursor? = activity!!.getContentResolver()
                    .query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null,
                        null
                    )
                // Each row overwrites phoneNumber, so a contact with several numbers fills in the
                // last one the provider returns.
                while (phonesCur!!.moveToNext()) {
                    phoneNumber = phonesCur.getString(
                        phonesCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    )
                }
                phonesCur.close()
            }
            cursor.close()
        }
        // Both fields are set even when empty, which clears anything typed before the pick.
        // Setting the phone text runs the TextWatcher, so submit ends up enabled only if a number
        // was found.
        editTextPhone.setText(phoneNumber)
        editTextPersonName.setText(name)
    }


    // Implemented by the host activity, which the callback getter casts to this type. An activity
    // that does not implement it fails with a ClassCastException when submit is pressed.
    interface CallBack {
        fun onBlackRecordAdded()
    }
}
