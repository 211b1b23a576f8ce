/*
 * Builds a card that recommends one device feature, fills its title, detail, icon and button from
 * an integer mode, and opens the matching screen when the button is tapped. The companion picks
 * the mode. It skips modes the caller already shows and keeps those whose last use is more than 20
 * minutes old, then builds a card for a random one, or for mode 20 when the caller already holds
 * that mode. Construction inflates the layout, finds the child views, wires the button and only
 * then assigns mode, whose setter fills the views. For modes 0, 2, 7 and 8 the setter also styles
 * the button by the bonus task count. A tap first asks btnClickListener and then runs the action
 * stored under the current mode.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.skyunion.bonus.core.BonusCenter
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.ui.security.SecurityIgnoreListActivity
import com.cylerix.android.keepsafe.util.BonusUtils
import com.blankj.utilcode.util.GsonUtils
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.SPHelper
import java.util.Random
import java.util.SortedMap

class FeatureCardView @JvmOverloads constructor(context: Context, mode: Int = -1, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    companion object {
        /**
         * Keys are card modes, offered in insertion order 0, 2, 8, 7, 12. The values are read from
         * preferences once, when the companion is first used. Later setBoolean calls in the mode
         * setter do not change them.
         */
        private var recommendListMap = linkedMapOf<Int, Boolean>(
            0 to SPHelper.getInstance().getBoolean("is_first_to_clean", true),
            2 to SPHelper.getInstance().getBoolean("is_first_to_accelerate", true),
            8 to SPHelper.getInstance().getBoolean("is_first_to_battery", true),
            7 to SPHelper.getInstance().getBoolean("is_first_to_security", true),
            12 to SPHelper.getInstance().getBoolean("is_first_to_largefile_clean", true)
        )

        fun createCardView(context: Context, oldData: List<Int>?): FeatureCardView? {
            val todo = mutableListOf<Int>()
            // Only four bonus task types are mapped to card modes; any other type string is
            // ignored.
            val doneTypeList = BonusCenter.getUndoneTaskTypes().toList()
            val todoDoneList = mutableListOf<Int>()
            doneTypeList.forEach {
                when(it) {
                    "exec_clean_up" -> todoDoneList.add(0)
                    "exec_power_saving" -> todoDoneList.add(8)
                    "exec_security_scan" -> todoDoneList.add(7)
                    "exec_speed_up" -> todoDoneList.add(2)
                }
            }
            recommendListMap.entries.sortedBy { todoDoneList.contains(it.key) }
            println("~~~${GsonUtils.toJson(recommendListMap)}")

            val recommendList = recommendListMap.entries
            // The loop lambda is labelled. return@continuing moves on to the next entry the way
            // continue would, while a plain return leaves createCardView with that card.
            recommendList.forEach continuing@ {
                // the risk card takes precedence over every other card
                if (oldData?.contains(20) == true) {
                    // This check does not depend on the current entry, so it fires on the first
                    // entry. Mode 20 is then returned before any time check or random pick.
                    return FeatureCardView(context, 20)
                }
                if (oldData?.contains(it.key) == true) {
                    return@continuing
                }
                // The when yields the preference key that stores the feature's last-use time, or
                // null. Modes 10 and 19 instead add themselves when their switch preference is off
                // (a missing value counts as off) and yield null, so they skip the time check.
                // Unlisted modes yield null and are never added.
                when (it.key) {
                    0 -> "last_clean_use_time"
                    2 -> "last_accelerate_use_time"
                    8 -> "last_save_electricity_use_time"
                    9 -> "last_cool_down_use_time"
                    10 -> {
                        if (!SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)) {
                            todo.add(it.key)
                        }
                        null
                    }
                    19 -> {
                        if (!SPHelper.getInstance().getBoolean("information_protection_switch_on", false)) {
                            todo.add(it.key)
                        }
                        null
                    }
                    7 -> "last_scan_security_use_time"
                    12 -> "last_large_file_use_time"
                    14 -> "last_wifi_use_time"
                    else -> null
                }?.also { key ->
                    val theoldData = SPHelper.getInstance().getLong(key, 0L)
                    // recommend only features not used within the last 20 minutes
                    if ((System.currentTimeMillis() - theoldData) > 1200000) {
                        // The stored time defaults to 0, so a feature that was never used always
                        // qualifies. A use 25 minutes ago gives 1,500,000 > 1,200,000 and
                        // qualifies. A use exactly 20 minutes ago does not, because the comparison
                        // is strict.
                        todo.add(it.key)
                    }
                }
            }
            val t = todo.size
            // nextInt(t) returns an index from 0 to t-1, so each collected mode is equally likely.
            // A fresh Random is made on every call.
            return if (t > 0) FeatureCardView(context, todo[Random().nextInt(t)]) else null
        }
    }


    /**
     * The setter first makes the card visible, fills the views for a known mode and stores the
     * value last. -1 hides the card. A value with no branch, such as 6, is still stored and shown,
     * with the views unchanged. The views must already exist: the -1 initializer writes the
     * backing field without running this setter, and init finds the views before assigning mode.
     */
    public var mode: Int = -1
        set(value) {
            visibility = View.VISIBLE
            when (value) {
                -1 -> {
                    visibility = View.GONE
                }
                0 -> {
                    tvTitle.setText(R.string.safety_txt_recommend_junk1)
                    tvDetail.setText(R.string.safety_txt_recommend_junk2)
                    ivLogo.setImageResource(R.drawable.icon_system_garbage)
                    tvConfirm.setText(com.android.skyunion.bonus.R.string.WhatsAppCleaning_Result_ButtonCleaning)
                    // Modes 0, 1, 2, 5 and 10 clear their first-time preference flag each time the
                    // card is set to them.
                    SPHelper.getInstance().putBoolean("is_first_to_clean", false)
                    // setBtnStyle must follow setText, because setGold appends the reward to
                    // whatever text the button holds at that moment.
                    setBtnStyle(0)
                }
                1 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Permissionmanagement_Auto)
                    ivLogo.setImageResource(R.drawable.ic_recommend_self)
                    tvConfirm.setText(R.string.Selfstarting_PermissionApplication_Open)
                    SPHelper.getInstance().putBoolean("is_first_to_selfstart", false)
                }
                2 -> {
                    tvTitle.setText(R.string.home_txt_ramslow)
                    tvDetail.setText(R.string.safety_txt_recommend_junk3)
                    ivLogo.setImageResource(R.drawable.icon_running_speed)
                    tvConfirm.setText(com.android.skyunion.bonus.R.string.Home_Ball_ButtonBoost)
                    SPHelper.getInstance().putBoolean("is_first_to_accelerate", false)
                    setBtnStyle(2)
                }
                3 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.PhoneBoost_Result_DeepFreeMemoryContent)
                    ivLogo.setImageResource(R.drawable.ic_recommend_accerate_deep)
                    tvConfirm.setText(R.string.PhoneBoost_Result_DeepFreeMemoryButton)
                }
                4 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_AppCleaner)
                    ivLogo.setImageResource(R.drawable.ic_recommend_specialqing)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                5 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.JunkFiles_CleaningResult_Recommend_Whatsapp_Arrange)
                    ivLogo.setImageResource(R.drawable.ic_recommend_arrangement)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                    SPHelper.getInstance().putBoolean("is_first_arrange_app_special_file", false)
                }
                7 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_Safety)
                    ivLogo.setImageResource(R.drawable.ic_recommend_safe)
                    tvConfirm.setText(R.string.Safety_Detection)
                    setBtnStyle(7)
                }
                8 -> {
                    tvTitle.setText(R.string.safety_txt_recommend_battery1)
                    tvDetail.setText(R.string.safety_txt_recommend_battery2)
                    ivLogo.setImageResource(R.drawable.icon_consume_power)
                    tvConfirm.setText(com.android.skyunion.bonus.R.string.WhatsAppCleaning_Result_ButtonCleaning)
                    setBtnStyle(8)
                }
                9 -> {
                    tvTitle.setText(R.string.safety_txt_recommend_heat1)
                    tvDetail.setText(R.string.safety_txt_recommend_heat2)
                    ivLogo.setImageResource(R.drawable.icon_mobile_phone_fever)
                    tvConfirm.setText(com.android.skyunion.bonus.R.string.Home_Ball_ButtonBoost)
                }
                10 -> {
                    tvTitle.setText(R.string.safety_txt_recommend_notice1)
                    tvDetail.setText(R.string.safety_txt_recommend_notice2)
                    ivLogo.setImageResource(R.drawable.icon_garbage_notification)
                    tvConfirm.setText(R.string.PhoneBoost_Result_RecommendContentOpen)
                    SPHelper.getInstance().putBoolean("is_first_to_notification_clean", false)
                }
                11 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_PictureCleaning)
                    ivLogo.setImageResource(R.drawable.ic_recommend_picture)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                12 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_BigFiles)
                    ivLogo.setImageResource(R.drawable.ic_recommend_file)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                13 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_SofeArangement)
                    ivLogo.setImageResource(R.drawable.ic_recommend_software)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                14 -> {
                    tvTitle.setText(R.string.WiFiSafety)
                    tvDetail.setText(R.string.safety_txt_recommend_wifi)
                    ivLogo.setImageResource(R.drawable.icon_wifi_security)
                    tvConfirm.setText(R.string.PhoneBoost_Result_RecommendContentOpen)
                }
                15 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_DataMonitoring)
                    ivLogo.setImageResource(R.drawable.ic_recommend_monitor)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                16 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_SensitivePermissions)
                    ivLogo.setImageResource(R.drawable.ic_recommend_sensitive)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                17 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.Featurerecommendation_ApplicationReport)
                    ivLogo.setImageResource(R.drawable.ic_recommend_presentation)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
                }
                18 -> {
                    tvTitle.setText(R.string.JunkFiles_CleaningResult_RecommendFunciton)
                    tvDetail.setText(R.string.sidebar_recommend_Keeplock_description)
                    ivLogo.setImageResource(R.drawable.ic_recommend_lock)
                    tvConfirm.setText(R.string.JunkFiles_CleaningResult_DownloadNow)
                }
                19 -> {
                    tvTitle.setText(R.string.safety_txt_recommend_notice3)
                    tvDetail.setText(R.string.safety_txt_recommend_notice4)
                    ivLogo.setImageResource(R.drawable.icon_chat_information)
                    tvConfirm.setText(R.string.PhoneBoost_Result_RecommendContentOpen)
                }
                20 -> {
                    // The ignored-item count comes from SafeCheckIgnoreData for this context and
                    // is passed to the title format as a string argument.
                    val count = SafeCheckIgnoreData.countIgnored(context)
                    tvTitle.text = context.getString(R.string.safety_txt_recommend_risk1, count.toString())
                    tvDetail.setText(R.string.safety_txt_recommend_risk2)
                    ivLogo.setImageResource(R.drawable.icon_risk)
                    tvConfirm.setText(R.string.Home_WhatsAppArrangement_View)
                }
            }
            field = value
        }

    interface OnClickCallback

    var onClickCallback: OnClickCallback? = null
    private lateinit var tvTitle: TextView
    private lateinit var tvDetail: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var background: FrameLayout

    /**
     * Gates every button tap. Returning false stops the mode's action from running. The default
     * returns true, so a tap always navigates unless a caller replaces it.
     */
    var btnClickListener: () -> Boolean = { true }

    /**
     * Shows the bonus reward on the button when the matching task still has one.
     */
    private fun setBtnStyle(type: Int) {
        // Reverses the task-to-mode mapping in createCardView. Any mode outside 0, 2, 7 and 8
        // gives an empty task type.
        val taskType = when(type) {
            0 -> "exec_clean_up"
            2 -> "exec_speed_up"
            7 -> "exec_security_scan"
            8 -> "exec_power_saving"
            else -> ""
        }
        val count = BonusUtils.getTaskCount(taskType)
        println("~~~ $taskType $count")
        // A positive count shows the reward style, and zero or less shows the plain style.
        if(count > 0) {
            setGold(count)
        } else {
            setNullGold()
        }
    }



    /**
     * Sets a transparent background, removes the button's compound drawables, uses the t1 colour
     * and fake-bold text. It does not remove a reward suffix that setGold added earlier.
     */
    fun setNullGold() {
        background.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        tvConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        tvConfirm.setTextColor(ContextCompat.getColor(context, com.skyunion.android.base.R.color.t1))
        tvConfirm.paint.isFakeBoldText = true
    }

    fun setGold(count: Int) {
        background.setBackgroundColor(ContextCompat.getColor(context, R.color.result_btn))
        // Appends the count to the current text. For example, "Boost" with count 3 becomes "Boost
        // + 3 ". A second call appends again.
        tvConfirm.text = "${tvConfirm.text} + $count "
        val drawable = ContextCompat.getDrawable(context, R.drawable.icon_btn_remmoned)
        // The reward icon is placed on the right of the button text, sized to its own intrinsic
        // bounds.
        tvConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        tvConfirm.setTextColor(ContextCompat.getColor(context, com.skyunion.android.base.R.color.white))
        tvConfirm.paint.isFakeBoldText = false
    }


    /**
     * Holds the tap actions keyed by card mode. Modes 1, 3, 5, 6 and -1 have no entry, so a tap on
     * those cards does nothing. Each MainActivity launch sends intent_param_from 1000 and its own
     * intent_param_mode, which is not the card mode; card 0, for example, sends 4. The map is
     * declared above init, so it exists before the click listener can read it.
     */
    val CARDVIEW_RECOMMENDLIST_MAP_Click: SortedMap<Int, () -> Unit> = sortedMapOf<Int, (() -> Unit)>(
        0 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 4)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
            UserEventUtil.logEvent("Recommend_JunkFile_Click")
        },
        2 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 2)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
            UserEventUtil.logEvent("Recommend_PhoneBoost_Click")
        },
        4 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 15)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        7 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 3)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
            UserEventUtil.logEvent("Recommend_Safe_Click")
        },
        8 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 8)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
            UserEventUtil.logEvent("Recommend_PowerSave_Click")
        },
        9 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 7)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        10 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 6)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        11 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 10)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        12 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 11)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        13 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 5)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        14 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 12)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        15 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 13)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        16 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 14)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        17 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 9)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        18 to {
            // Mode 18 opens a web page through CommonUtil.openBrowser instead of starting an
            // activity in this app.
            CommonUtil.openBrowser(context, "https://go.onelink.me/app/YOUR_ONELINK_ID")
        },
        19 to {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("intent_param_mode", 18)
            intent.putExtra("intent_param_from", 1000)
            context.startActivity(intent)
        },
        20 to {
            // Mode 20 opens SecurityIgnoreListActivity without extras.
            val intent = Intent(context, SecurityIgnoreListActivity::class.java)
            context.startActivity(intent)
        }
    )

    init {
        // The layout is inflated into this FrameLayout itself, so the findViewById calls below
        // must come after it.
        inflate(context, R.layout.view_feature_card, this)
        tvTitle = findViewById(R.id.tv_title)
        tvDetail = findViewById(R.id.tv_detail)
        tvConfirm = findViewById(R.id.tv_confirm)
        ivLogo = findViewById(R.id.iv_logo)
        background = findViewById(R.id.background)
        // The lookup uses this.mode at tap time, so changing mode later also changes the action
        // the button runs.
        tvConfirm.setOnClickListener {
            if (btnClickListener()) {
                CARDVIEW_RECOMMENDLIST_MAP_Click[this.mode]?.invoke()
            }
        }
        // Runs the setter now that the views are found. The show events below read the stored
        // mode, which equals the constructor argument.
        this.mode = mode
        // Show events are logged only for modes 0, 7, 2 and 8 (the Big files card, 12, logs
        // none).
        when (this.mode) {
            0 -> {
                UserEventUtil.logEvent("Recommend_JunkFile_Show")
            }
            7 -> {
                UserEventUtil.logEvent("Recommend_Safe_Show ")
            }
            2 -> {
                UserEventUtil.logEvent("Recommend_PhoneBoost_Show")
            }
            8 -> {
                UserEventUtil.logEvent("Recommend_PowerSave_Show")
            }
        }
    }
}
