package com.cylerix.android.keepsafe.util

/**
 * 广告渠道场出处
 */
enum class ADFrom {
    /**
     * 清理一下
     */
    PLACE_CLEAN_I,
    /**
     * CPU日常降温
     */
    PLACE_CPU_I,
    /**
     * 省电
     */
    PLACE_BATTERY_I,
    /**
     * 一键加速
     */
    PLACE_ACCELERATE_I,
    /**
     * 应用清理
     */
    PLACE_APP_CLEAN_I,
    /**
     * 大文件扫描
     */
    PLACE_BIG_FILE_I,
    /**
     * 私密相册
     */
    PLACE_NOTE_I,
    /**
     * 应用加锁
     */
    PLACE_NOTE_PROTECT_I,
    /**
     * 照片压缩
     */
    PLACE_IMAGE_CLEAN_I,
    //-------------------------------------结果页------------------------------------
    /**
     * 安全中心
     */
    PLACE_SECURITY_I,
    /**
     * 应用管理
     */
    PLACE_APP_MANAGER_I,
    /**
     * 安装包管理
     */
    PLACE_APK_MANAGER_I,
    /**
     * 安全中心-完全扫描
     */
    PLACE_SECURITY_FULL_I,
    /**
     * 一键加速结果页
     */
    PLACE_ACCELERATE_RESULT_N,
    /**
     * 应用清理结果页
     */
    PLACE_APP_CLEAN_RESULT_N,
    /**
     * 省电结果页
     */
    PLACE_BATTERY_RESULT_N,
    /**
     * 私密笔记和相册结果页
     */
    PLACE_NOTE_RESULT_N,
    /**
     * 安全中心结果页
     */
    PLACE_SECURITY_RESULT_N,
    /**
     * 安装包管理风险扫描
     */
    PLACE_SCAN_RISK_FILE,
    /**
     * 安装包管理安装应用
     */
    PLACE_SCAN_INSTALL_APP,
    /**
     * 应用加锁结果页
     */
    PLACE_NOTE_PROTECT_RESULT_N,
    /**
     * 一键清理结果页
     */
    PLACE_CLEAN_RESULT_N,
    /**
     * CPU日常降温结果页
     */
    PLACE_CPU_RESULT_N,
    /**
     * 清理完成结果页BANNER
     */
    PLACE_CLEAN_RESULT_NB,
    /**
     * 清理完成列表页BANNER
     */
    PLACE_CLEAN_LIST_NB,
    /**
     * 安全中心首页列表页
     */
    PLACE_SECURITY_NB,
    /**
     * 安全报告列表页BANNER
     */
    PLACE_REPORT_NB,
    /**
     * 日常使用监控列表页BANNER
     */
    PLACE_DAILY_NB,
    /**
     * 月使用报告列表页BANNER
     */
    PLACE_MONTHLY_NB,
    /**
     * 安全监控列表BANNER
     */
    PLACE_SECURITY_VIEW_NB,
    /**
     * 一键加速手动关闭
     */
    PLACE_ACCELERATE_NB,
    /**
     * 一键加速手动关闭
     */
    PLACE_ACCELERATE_NB2,

    //-------------------------------------激励视频页------------------------------------
    /**
     * 激励视频 安全中心结果页
     */
    PLACE_REWARD_SAFE_RESULT_N,
    /**
     * 激励视频 一键加速结果页
     */
    PLACE_REWARD_ACCELERATE_RESULT_N,
    /**
     * 激励视频 一键清理结果页
     */
    PLACE_REWARD_CLEAN_RESULT_N,
    /**
     * 激励视频 CPU日常降温结果页
     */
    PLACE_REWARD_CPU_RESULT_N,
    /**
     * 激励视频 首页上方流量监控上滑清理
     */
    PLACE_REWARD_HOME_N
}
