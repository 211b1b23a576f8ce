package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

import java.util.List;

/** Reply of "/subscription/getItems". */
public class SubscriptionListModel extends ResponseModel<List<SubscriptionModel>> {
}
