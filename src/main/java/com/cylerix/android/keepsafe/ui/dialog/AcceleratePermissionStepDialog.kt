/*
 * Shows a step-by-step permission guide whose rows cover usage stats access, the accessibility
 * service and "BACKGROUND_POP". bindViews keeps only the rows for permissions still missing and
 * gives the visible rows step badges in order. The host sets the missing list with
 * setLackPermissions before the view is bound. Once the view exists, it calls showStep to refresh
 * the tip text, and markGranted or markRevoked as each permission changes. The continue button and
 * the accelerate row both log the current step and run the callback from setContinueClick.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.getAccessibilityName

class AcceleratePermissionStepDialog : BaseDialog() {

    /**
     * Holds the number of visible rows after bindViews, then the step last passed to showStep. The
     * click handlers log an event only when it is 1 or 2.
     */
    private var step: Int = 0//当前步骤

    private val stepImages = ArrayList<ImageView>()
    private val permissions = ArrayList<String>()
    /**
     * Defaults to a no-op, so the button and the row only log until setContinueClick is called.
     */
    private var continueClick: () -> Unit = {}

    fun setContinueClick(continueClick: () -> Unit) {
        this.continueClick = continueClick
    }

     /**
      * Returns the callback instead of calling it. The click handlers call the result with a
      * second pair of parentheses.
      */
     fun notifyDismiss(): () -> Unit {
         return continueClick
    }

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.dialog_accelerate_permission_step

    override fun initViews() {}

    override fun bindViews(view: View) {
        // Cleared first so that a second bind does not append the same ImageViews again and shift
        // the badge indexes.
        stepImages.clear()
        //需要显示的步骤数目
        step = permissions.size
        if(!permissions.contains("android.permission.PACKAGE_USAGE_STATS")){
            requireView().findViewById<LinearLayout>(R.id.vgStatus).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivUsage))
        }
        if(!permissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")){
            requireView().findViewById<LinearLayout>(R.id.vgAccessibility).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivAccessibility))
        }
        if(!permissions.contains("BACKGROUND_POP")){
            requireView().findViewById<LinearLayout>(R.id.vgBackground).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivBackground))
        }
        // Badges go by position among the visible rows, not by permission. If only accessibility
        // and BACKGROUND_POP are missing, accessibility gets step1 and background gets step2.
        // There are three rows at most, so there are never more entries than this array holds.
        val images = intArrayOf(
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step1,
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step2,
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step3
        )
        stepImages.forEachIndexed { index, imageView ->
            imageView.setImageResource(images[index])
        }
        // The accessibility row's label comes from getAccessibilityName, not from the layout text.
        requireView().findViewById<TextView>(R.id.tvAssist).text =
                getAccessibilityName(context!!)
    }

    override fun initData() {
        requireView().findViewById<LinearLayout>(R.id.vgAccelerate).setOnClickListener {
            when (step) {
                1 -> recordUpEvent("PhoneBoost_PermissionApplication3_1_Check_Click")
                2 -> recordUpEvent("PhoneBoost_PermissionApplication3_2_Check_Click")
            }
            notifyDismiss()()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            recordUpEvent("PhoneBoost_DeepFreeMemoryPermissionDialog_Close_Click")
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener {
            when (step) {
                1 -> recordUpEvent("PhoneBoost_PermissionApplication3_1_Check_Click")
                2 -> recordUpEvent("PhoneBoost_PermissionApplication3_2_Check_Click")
            }
            notifyDismiss()()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Returning false leaves every key, back included, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    /**
     * 标记已授权状态
     */
    fun markGranted(permission: String) {
        // Strings other than the three known keys match no branch and change nothing.
        when (permission) {
            "android.permission.PACKAGE_USAGE_STATS" -> {
                highlight(requireView().findViewById(R.id.tvUsage))
                requireView().findViewById<CheckBox>(R.id.cbUsage).isChecked = true

            }
            "android.permission.BIND_ACCESSIBILITY_SERVICE" -> {
                highlight(requireView().findViewById(R.id.tvAssist))
                requireView().findViewById<CheckBox>(R.id.cbAssist).isChecked = true
            }
            "BACKGROUND_POP" -> {
                highlight(requireView().findViewById(R.id.tvBackground))
                requireView().findViewById<CheckBox>(R.id.cbBackground).isChecked = true

            }
        }
    }

    /**
     * 设置当前步骤
     */
    fun showStep(step: Int) {
        this.step = step
        when (this.step) {
            1 -> {
                recordUpEvent("PhoneBoost_PermissionApplication3_1_Check_Show")
            }
            2 -> {
                recordUpEvent("PhoneBoost_PermissionApplication3_2_Check_Show")
            }
        }
        val tip = getString(com.android.skyunion.bonus.R.string.PhoneBoost_PermissionApplicationStepContent)
        val index = tip.indexOf("%s")
        // If the text has no %s placeholder, the tip view keeps its previous text and the spans
        // are skipped.
        if (index < 0) return
        // The span range comes from the placeholder's index in the raw string. For "Step %s" that
        // index is 5, and after the replacement, character 5 is the step digit. One character is
        // coloured and resized, the first one if the number has more digits. 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        val ssb = SpannableString(tip.replace("%s", step.toString()))
        //步骤
        ssb.setSpan(ForegroundColorSpan(context!!.resources.getColor(com.skyunion.android.base.R.color.t3)), index, index + 1, 33)
        //文字大小
        ssb.setSpan(AbsoluteSizeSpan(context!!.resources.getDimensionPixelSize(com.skyunion.android.base.R.dimen.sp16)), index, index + 1, 33)
        requireView().findViewById<TextView>(R.id.tvStepTip).text = ssb

    }

    /**
     * 标记为被回收状态
     */
    fun markRevoked(permission: String) {
        when (permission) {
            "android.permission.PACKAGE_USAGE_STATS" -> {
                unhighlight(requireView().findViewById(R.id.tvUsage))
                requireView().findViewById<CheckBox>(R.id.cbUsage).isChecked = false

            }
            "android.permission.BIND_ACCESSIBILITY_SERVICE" -> {
                unhighlight(requireView().findViewById(R.id.tvAssist))
                requireView().findViewById<CheckBox>(R.id.cbAssist).isChecked = false
            }
            "BACKGROUND_POP" -> {
                unhighlight(requireView().findViewById(R.id.tvBackground))
                requireView().findViewById<CheckBox>(R.id.cbBackground).isChecked = false

            }
        }
    }

    /**
     * Marks a row as granted with colour t1, 16sp (setTextSize(float) is in sp) and bold.
     * unhighlight restores t4, 14sp and normal weight.
     */
    fun highlight(tv: TextView) {
        tv.setTextColor(context?.resources?.getColor(com.skyunion.android.base.R.color.t1)!!)
        tv.setTextSize(16f)
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
    }


    fun unhighlight(tv: TextView) {
        tv.setTextColor(context?.resources?.getColor(com.skyunion.android.base.R.color.t4)!!)
        tv.setTextSize(14f)
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }

    /**
     * Copies the entries, so later edits to the caller's list do not change which rows bindViews
     * shows.
     */
    fun setLackPermissions(lackPermissionList: ArrayList<String>) {
        permissions.clear()
        permissions.addAll(lackPermissionList)
    }
}
