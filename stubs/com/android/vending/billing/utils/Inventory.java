// Stand-in for the Google Play in-app billing helper (com.android.vending.billing.utils: IabHelper, the
// Play Billing AIDL v3 sample), which no registry serves. It answers UNPAID: no Play Store is reached,
// queries return no purchases and a purchase flow ends as cancelled by the user. Only a test may
// register a purchase, through IabHelper.registerPurchaseForTest.
package com.android.vending.billing.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases the user owns, by SKU. */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
