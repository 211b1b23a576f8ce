package com.cylerix.android.rejectcall.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cylerix.android.rejectcall.data.local.BlackRecord;
import com.cylerix.android.rejectcall.data.local.RejectRecord;
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper;
import com.cylerix.android.rejectcall.ui.LauncherDialog;

import java.util.List;

/**
 * Phone-number rules of the call blocker: number normalising, the blacklist check, the record of
 * a rejected call and calling a number back.
 */
public class PhoneUtils {
    /** Numbers this long or longer also match on their last digits (with or without a country code). */
    private static final int MIN_SUFFIX_DIGITS = 7;

    /** Keeps the digits (and a leading '+'), so "+1 (555) 010-2030" becomes "+15550102030". */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String trimmed = phone.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The blacklist entry the number belongs to, or null. */
    public static BlackRecord findBlackRecord(String phone) {
        String number = normalizePhone(phone);
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        DaoHelper daoHelper = new DaoHelper();
        BlackRecord exact = daoHelper.findBlackRecord(number);
        if (exact != null) {
            return exact;
        }
        String digits = number.replace("+", "");
        List<BlackRecord> records = daoHelper.getBlackRecords();
        for (BlackRecord record : records) {
            String listed = normalizePhone(record.getPhone()).replace("+", "");
            if (listed.length() >= MIN_SUFFIX_DIGITS && digits.length() >= MIN_SUFFIX_DIGITS
                    && (digits.endsWith(listed) || listed.endsWith(digits))) {
                return record;
            }
        }
        return null;
    }

    /** True when the incoming number is on the blacklist. */
    public static boolean shouldReject(Context context, String phone) {
        return findBlackRecord(phone) != null;
    }

    /** Stores an unread record of the rejected call and tells the user in the blocked-call popup. */
    public static void saveRejectRecord(Context context, String phone) {
        BlackRecord black = findBlackRecord(phone);
        String name = black != null && black.getName() != null ? black.getName() : "";
        RejectRecord record = new RejectRecord();
        record.setName(name);
        record.setPhone(phone);
        record.setTime(System.currentTimeMillis());
        record.setRead(0);
        new DaoHelper().insertRejectRecord(record);
        LauncherDialog.Companion.start(context, name, phone, record.getTime());
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
