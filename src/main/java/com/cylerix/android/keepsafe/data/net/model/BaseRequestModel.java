/*
 * Base for request bodies whose data field carries AES-encrypted text. On construction it makes
 * sure shared preferences hold a random AES key and that key's RSA-encrypted, Base64 form,
 * generating and storing both if either is missing. setData then encrypts the caller's text with
 * the stored AES key. Failures in either step are logged and swallowed.
 */
package com.cylerix.android.keepsafe.data.net.model;

import android.text.TextUtils;
import android.util.Base64;

import com.skyunion.android.base.utils.AesUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.RSAUtils;
import com.skyunion.android.base.utils.SPHelper;

public abstract class BaseRequestModel {
    private String data;

    /**
     * Key setup errors are only logged, so the object is still created, and setData later uses
     * whatever key preferences hold.
     */
    public BaseRequestModel() {
        try {
            initMetaData();
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    private void initMetaData() throws Exception {
        SPHelper.getInstance().getString("random_password_key", "");
        initPsw();
    }

    public void setData(String data) {
        // Null or empty input is ignored, leaving any earlier data value in place.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            String psw;
            psw = SPHelper.getInstance().getString("random_password_key", "");
            L.log("setData 加密前 data : " + data);
            // The key is read from preferences at call time, not captured at construction; if
            // encryption throws, data keeps its previous value.
            this.data = AesUtils.encrypt(psw, data);
            L.log("setData 加密后 data ： " + this.data);
        } catch (Exception e) {
            L.log("设置data失败 ： " + e.getMessage());
        }
    }

    private String initPsw() throws Exception {
        String rsaPassword = SPHelper.getInstance().getString("rsa_password_key", "");
        String sPassword = SPHelper.getInstance().getString("random_password_key", "");
        // Both values are regenerated together whenever either is empty, so the stored RSA value
        // stays the encryption of the stored AES key.
        if (TextUtils.isEmpty(rsaPassword) || TextUtils.isEmpty(sPassword)) {
            sPassword = AesUtils.generateKey();
            SPHelper.getInstance().putString("random_password_key", sPassword);
            // the random AES key is encrypted with the server's RSA public key
            rsaPassword = Base64.encodeToString(RSAUtils.encryptByPublicKey(sPassword.trim().getBytes(),
                    "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJVtWaurIGYPwGWTP9j5g1tbkVwtZvVWPM/QK8Chr+IFlzdyG2rlcamfb1HAx9XUBPWyGd7T3CR73IG24XatKacCAwEAAQ=="),
                    Base64.NO_WRAP);
            // The AES key is saved before this line; if RSA encryption throws, the RSA value stays
            // empty, and the next construction regenerates both.
            SPHelper.getInstance().putString("rsa_password_key", rsaPassword);
        }
        return rsaPassword;
    }
}
