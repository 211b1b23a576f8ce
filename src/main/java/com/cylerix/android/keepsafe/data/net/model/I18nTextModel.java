package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

import java.util.Map;

/** Reply of "/i18nText/all": server texts by key. */
public class I18nTextModel extends ResponseModel<Map<String, String>> {
}
