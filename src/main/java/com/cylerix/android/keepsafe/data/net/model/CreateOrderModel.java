package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

/** Reply of "/subscription/createOrder" and "/subscription/verifyOrder". */
public class CreateOrderModel extends ResponseModel<CreateOrderModel.Order> {

    public Order getData() {
        return data;
    }

    /** The order the server opened for a purchase. */
    public static class Order {
        public long order_id;
    }
}
