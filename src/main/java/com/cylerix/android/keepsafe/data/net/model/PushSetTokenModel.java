package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

/** Reply of "/push/setToken"; success tells whether the token was stored. */
public class PushSetTokenModel extends ResponseModel<Object> {
}
