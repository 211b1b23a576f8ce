package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

/** Reply of "/app/config": the remote settings. */
public class ConfigModel extends ResponseModel<Config> {
}
