package com.android.skyunion.bonus.util;

import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * desc：SmartRefresh 工具类
 */
public class SmartRefreshUtil {
    /**
     * Returns without touching the labels when context is null; context is used for nothing else
     * here.
     */
    public static void resetTexts(Context context) {
        if (context == null) {
            return;
        }
        //修改文字
        ClassicsHeader.r = "";
        ClassicsHeader.s = "";
        ClassicsHeader.t = "";
        ClassicsHeader.u = "";
        ClassicsHeader.v = "";
        ClassicsHeader.w = "";
        ClassicsHeader.x = "";
        ClassicsHeader.x = "";
        ClassicsHeader.y = "";

        // The footer is cleared in the same call so header and footer labels stay consistent.
        ClassicsFooter.q = "";
        ClassicsFooter.r = "";
        ClassicsFooter.s = "";
        ClassicsFooter.t = "";
        ClassicsFooter.u = "";
        ClassicsFooter.v = "";
        ClassicsFooter.w = "";
    }
}
