package com.cylerix.android.keepsafe.data.net.model;

/** A subscription plan of "/subscription/getItems". period is the billing period code. */
public class SubscriptionModel {
    public String item_id;
    public String period;
    public boolean recommend;
    public boolean trial;
    public int trial_days;
    public CountryPrice country_price;

    /** Prices of the plan in the user's country, as display texts. */
    public static class CountryPrice {
        public String discount_price;
        public String original_price;
        public String save;
    }
}
