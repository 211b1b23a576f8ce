package com.cylerix.android.keepsafe.lock.data.model;

import com.skyunion.android.base.net.model.ResponseModel;

import java.util.List;

/** Reply of "library/secretapplist": packages of apps people usually lock. */
public class HotAppListModel extends ResponseModel<List<String>> {
}
