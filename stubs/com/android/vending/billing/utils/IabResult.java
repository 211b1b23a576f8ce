// Stand-in for the Google Play in-app billing helper (com.android.vending.billing.utils: IabHelper, the
// Play Billing AIDL v3 sample), which no registry serves. It answers UNPAID: no Play Store is reached,
// queries return no purchases and a purchase flow ends as cancelled by the user. Only a test may
// register a purchase, through IabHelper.registerPurchaseForTest.
package com.android.vending.billing.utils;

/** The outcome of a billing call: a response code (0 = OK) and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message == null || message.trim().isEmpty()
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
