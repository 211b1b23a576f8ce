/*
 * Base for one ad slot that loads either from the key-2 ("admob") channel or a self-served ad (key
 * 1), walking the ordered unit list of the slot's config until one loads. The constructor checks
 * SDK init and config and throws AdInitException otherwise. loadAd picks the first unit and
 * dispatches to the subclass's loadHandleAdmob or to loadSelf, and each failure enters loadAdFail,
 * which moves on to the next unit. When units run out, setLoadAdFail tries a backup self ad before
 * reporting failure. The flags isAdLoaded, isAdLoading and loadedChannel tell subclasses which
 * channel to show.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.GetAdList;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.BaseView;

import java.security.MessageDigest;
import java.util.UUID;

public abstract class ShowAdView {

    private String TAG = "ShowAdView";
    protected Context context;
    protected int unitid;
    protected int type;
    protected IGoogleAdmob iGoogleAdmob;
    /**
     * isAdLoaded and isAdLoading are set by setAdLoaded and the load paths; loadedChannel becomes
     * 1 for a self ad and 2 for the key-2 channel, and stays -1 before any load.
     */
    private boolean isAdLoaded = false;
    private boolean isAdLoading = false;
    private int loadedChannel = -1;
    private long loadedTime = 0;
    public String app_ad_position;
    protected UUID uuid;

    /**
     * 当前要要load的id, 主要用于加载失败后重新load
     */
    protected SelfConfigListItemUnit currentUnit;

    /**
     * 当前 unitid 的详细配置
     */
    protected SelfConfigListItem configListItem;

    /**
     * Rank of the current key-2 attempt: loadAd sets 1 (0 for self), and each move to another
     * key-2 unit in loadAdFail raises it by one up to 3; it is passed to onAdmobPreLoaded.
     */
    public int level = 1;

    protected ShowAdView(Context context, int unitid, IGoogleAdmob adListener) {
        this.iGoogleAdmob = adListener;
        this.context = context;
        this.unitid = unitid;
        this.type = 3; // only the splash ad uses this constructor
    }

    protected ShowAdView(Context context, int unitid, IGoogleAdmob adListener, int type) throws AdInitException {
        this.iGoogleAdmob = adListener;
        this.context = context;
        this.unitid = unitid;
        this.type = type;

        // Each instance gets its own UUID, which subclasses send with show and click reports to
        // tie them together.
        this.uuid = UUID.randomUUID();
        //检查 IGGAds init
        if (!IGGAds.getIGGAds().isInited()) {
            setInitFail("ShowAdView IGGAds init Fail", -10001);
            return;
        }
        //检查配置是否存在
        configListItem = Contrl.getConfigListItem(context, unitid);
        // setInitFail always throws, so the type check below is reached only with a non-null
        // config; a config whose type differs from the subclass's fixed type (1 banner, 2
        // interstitial) is rejected.
        if (configListItem == null) {
            setInitFail("ShowAdView Config unitid Fail unitid = " + unitid, -10002);
        }
        if (configListItem.getType() != type) {
            setInitFail("ShowAdView Config unitid and type Fail unitid = " + unitid + " configListItem type = " + configListItem.getType() + " orgType = " + type, -10003);
        }
    }

    public boolean isLoaded() {
        return isAdLoaded;
    }

    public int getLoadedChannel() {
        return loadedChannel;
    }

    // 是否是admob 广告
    public boolean isAdmob() {
        // Only key 2 counts; key 1, any other key, or no unit yet gives false.
        if (currentUnit != null) {
            if (currentUnit.getKey() == 2) { //admob
                return true;
            } else if (currentUnit.getKey() == 1) { //self
                return false;
            }
        }
        return false;
    }

    protected void setAdLoaded(int loadedChannel) {
        isAdLoaded = true;
        isAdLoading = false;
        this.loadedChannel = loadedChannel;
        loadedTime = System.currentTimeMillis();
    }

    /**
     * Resets the flags, then keeps an existing currentUnit so a reload retries the same unit; only
     * when none is set is the first one taken from the config's third_ad_info list.
     */
    protected void loadAd() throws AdInitException {
        isAdLoading = true;
        isAdLoaded = false;

        if (configListItem == null) {
            setInitFail("loadAdmob Config positionId Fail unitid = " + unitid, -10004);
        }

        if (this.currentUnit == null) {
            this.currentUnit = Contrl.getNextSortGoogleUnitID(configListItem.getThird_ad_info(), currentUnit);
            Log.d(TAG, "type = " + type + " loadAdmob UnitId: " + (currentUnit == null ? "" : currentUnit.getCode()));
        }

        if (this.currentUnit == null) {
            setLoadAdFail(-2, "loadAdmob currentGoogleUnitId = null unitid = " + unitid);
            return;
        }

        // Key 2 starts at level 1 through the subclass; key 1 uses level 0 and the server request
        // in loadSelf.
        if (this.currentUnit.getKey() == 2) { //admob
            level = 1;
            loadHandleAdmob();
        } else if (this.currentUnit.getKey() == 1) { //self
            level = 0;
            loadSelf();
        }

    }

    protected void loadSelf() {
        isAdLoading = true;

        // The network call runs off the main thread. Failure is posted to the main looper. On
        // success, loadSelfSuccess is posted to the main looper as well.
        new Thread(() -> {
            // Requests one ad of this type for the unit; a null response or empty data list
            // becomes failure code -1 and enters the fallback chain.
            GetAdList adListRespones = ServerApi.getAdListRespones(context, type, unitid, 1);
            if (adListRespones == null || adListRespones.getData() == null || adListRespones.getData().size() == 0) {
                final Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(() -> loadAdFail(-1));
                return;
            }
            // Only the first item is used; posting keeps loadSelfSuccess and the listener on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> loadSelfSuccess(adListRespones.getData().get(0)));
        }).start();
    }

    /**
     * Also reached from setLoadAdFail with a backup item, so a backup counts as a channel-1 load.
     * The listener call is posted again, so it runs after the subclass has stored the item in
     * loadHandleSelf.
     */
    private void loadSelfSuccess(GetAdListItem adListItem) {
        setAdLoaded(1); //自有广告

        adListItem.setApp_ad_position(app_ad_position);
        loadHandleSelf(adListItem);

        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            if (iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(type, unitid);
            }
        });
    }

    protected abstract void loadHandleSelf(GetAdListItem adListItem);

    protected abstract void loadHandleAdmob();

    /**
     * 当前要显示的自有广告功能
     */
    public abstract BaseView showSelfAdActivity(Activity activity);


    protected void loadAdFail(int errorCode) {
        // Without config or a current unit there is no list to advance, so it goes straight to the
        // backup/failure path.
        if (configListItem == null || currentUnit == null) { //此错误获取 poserID 失败了
            setLoadAdFail(errorCode, "4、ShowAdView loadAdmobFail error = " + errorCode + " posId = " + unitid);
            ServerApi.adReqError(context, unitid, String.valueOf(errorCode), ServerApi.GOOGLESOURCE);
            return;
        }

        //继续取下一个id
        this.currentUnit = Contrl.getNextSortGoogleUnitID(configListItem.getThird_ad_info(), currentUnit);
        if (this.currentUnit != null) { //继续加载下一个id

            if (this.currentUnit.getKey() == 2) { //admob
                // Level stops at 3; a value already 3 matches no case and stays there.
                switch (level) {
                    case 0:
                        level = 1;
                        break;
                    case 1:
                        level = 2;
                        break;
                    case 2:
                        level = 3;
                        break;
                }
                loadHandleAdmob();
            } else if (this.currentUnit.getKey() == 1) { //self
                loadSelf();
            }
        } else {
            setLoadAdFail(errorCode, "6、ShowAdView loadAdmobFail error = " + errorCode + " posId = " + unitid);
            ServerApi.adReqError(context, unitid, String.valueOf(errorCode), ServerApi.GOOGLESOURCE);
        }
    }

    private void setLoadAdFail(int errorCode, String msg) {
        //此失败需替换为backup unit
        GetAdListItem configListItem = Contrl.getBackupListConfig(context, String.valueOf(type));
        if (configListItem != null) {
            loadSelfSuccess(configListItem);

            return;
        }

        isAdLoading = false;
        Log.d(TAG, "setLoadAdFail = " + msg);
        if (iGoogleAdmob != null) {
            iGoogleAdmob.loadAdFail(type, unitid, errorCode);
        }
        TagException tagException = new TagException();
        tagException.setErrorType();
        tagException.requestBody = msg;
        ADIGGAgent.getIGGAgent().onEvent(tagException);
    }

    /**
     * Always throws, so nothing after a call to it runs; the server report carries one fixed code,
     * while the specific errorCode goes on the exception.
     */
    private void setInitFail(String msg, int errorCode) throws AdInitException {
        isAdLoading = false;
        Log.d(TAG, "setInitFail = " + msg);
        TagException tagException = new TagException();
        tagException.requestBody = msg;
        ADIGGAgent.getIGGAgent().onEvent(tagException);
        ServerApi.adInitError(context, unitid, String.valueOf(-111), ServerApi.GOOGLESOURCE);
        AdInitException adException = new AdInitException(msg);
        adException.errorCode = errorCode;
        throw adException;
    }

    public IGoogleAdmob getiGoogleAdmob() {
        return iGoogleAdmob;
    }

    public void setiGoogleAdmob(IGoogleAdmob iGoogleAdmob) {
        this.iGoogleAdmob = iGoogleAdmob;
    }

    public boolean isAdLoading() {
        return isAdLoading;
    }

    private static String TEST_DEVICE_ID;

    /**
     * Computed once and cached in a static field; if hashing throws, the cache stays unset and
     * null may be returned, and an empty hash is recomputed on the next call.
     */
    public static String getTestDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(TEST_DEVICE_ID)) {
                TEST_DEVICE_ID = getMd5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return TEST_DEVICE_ID;
    }

    private static String getMd5(String input) {
        MessageDigest messageDigest;
        try {
            // 拿到一个MD5转换器(如果想要SHA1参数换成”SHA1”)
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
        // 输入的字符串转换成字节数组
        byte[] inputByteArray = input.getBytes();
        // inputByteArray是输入字符串转换得到的字节数组
        messageDigest.update(inputByteArray);
        // 转换并返回结果,也是字节数组,包含16个元素
        byte[] resultByteArray = messageDigest.digest();
        // 字符数组转换成字符串返回
        StringBuilder sb = new StringBuilder(40);
        for (byte b : resultByteArray) {
            // Pads bytes whose high nibble is zero: 0x0a becomes "0a" rather than "a", so the 16
            // digest bytes always give 32 hex characters.
            if ((b & 0xff) >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(b & 0xff));
            } else {
                sb.append(Integer.toHexString(b & 0xff));
            }
        }
        return sb.toString();
    }

    public int getUnitid() {
        return unitid;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
