/*
 * Holds server-provided settings as plain strings for callers to parse. Fields with an initializer
 * start from that value, and the rest start null until they are set.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.BaseLocalModel;

/**
 * 数据类
 */
public class Config extends BaseLocalModel {
    public String ad_entrance_applock = "0";//加锁页面广告入口是否开启
    /**
     * Null stays possible for fields like this one, so a reader must check before parsing, e.g.
     * Integer.parseInt(null) throws.
     */
    public String speedup_show_threshold;
    public String speedup_bottom_ads_switch = "0";
    public String junkfiles_alarm_threshold;//垃圾文件阈值
    public String cpu_temperture_alarm_threshold;//cpu温度阈值
    public String memory_alarm_threshold;
    public String battery_low_alarm_threshold;//电量低告警阈值
    public String lowpower_alarm_threshold = "30";//省电提示阈值
    public String battery_use_alarm_rule1;//电量使用告警规则
    public String battery_use_alarm_rule2;//电量使用告警规则
    public String battery_use_alarm_rule3;//电量使用告警规则
    public String vip_feedback_entry_switch;
    public String subscription_vip_page_show_freq;//会员页面展示频率
    public String subscription_vip_page_show_freq_day;//会员页面展示天数
    public String toolbar_prompt_cd;
    public String subscription_vip_page_show_switch;
    public String home_vip_module_show_switch;//首页是否展示VIP模块
    public String speedtest_1st_download_file_url;//测试下行 A
    public String speedtest_2nd_download_file_url;//测试下行 B
    public String virus_scanning_app_limit = "99999";//扫描安全边界(最大)
    public String safety_alarm_rule;
    public String home_bottom_vip_entrance_show_freq;
    public String home_bottom_vip_entrance_show_switch;
    public String screen_on_auto_check_interval;
    /**
     * Limits are stored as text, so the default "10" becomes the number 10 only after a caller
     * parses it.
     */
    public String withdrawal_monthly_limit = "10";//用户每月提现次数限制
    public String withdrawal_amount_lower_limit = "10";//用户单次提现最低金额
    public String withdrawal_daily_limit = "5";//用户每日提现天数限制
    public String withdrawal_flow_duration_day = "7";//用户提现在途时长 (天)
    public String review_version_code = "10001303";//审核版本号
}
