/*
 * Mutable bean carrying the fields of one ad event report, such as ids, type, placement, display
 * length, revenue and completion data. It holds no logic: each field is set and read through a
 * plain accessor pair. Unset numeric fields stay at 0 and unset strings stay null, except uuid.
 */
package com.syvitia.android.ad.mode;

public class AdBodyParam {
    /**
     * Public even though it also has accessors, so callers may write it directly.
     */
    public String event;

    private String ad_id;//广告id
    private String ad_app_id;
    private int ad_type;//广告类型
    private String ad_name;//广告名称
    private String source;//广告来源
    /**
     * Backing field for two accessor pairs, Ad_unitid and Ad_position; whichever setter ran last
     * decides what both getters return.
     */
    private int ad_position;//广告位
    private long show_length;//广告展示的时间
    private long timestamp;//时间戳
    private String pos_name;//广告位名称
    private String code;//游戏code
    private String ad_feature;//广告特征
    /**
     * Defaults to an empty string, unlike the other string fields, so getUuid returns non-null
     * until setUuid(null) is called.
     */
    private String uuid = "";
    private String app_feature;//游戏的feature字段
    /**
     * Revenue, currency and precision are kept as strings, and nothing here parses or validates
     * them.
     */
    private String paid_value;//收益（逐次）
    private String currency;//收益值的货币代码
    private String precision;//收益值的精度
    private String ad_network;//当前的广告平台
    /**
     * Stored as an int with no range check, so any value passed to setIs_finish is kept.
     */
    private int is_finish;//视频是否完整看完
    private long online_time;//消耗时长
    private String category;
    private String app_ad_position;


    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Reads ad_position: after setAd_position(5), this returns 5.
     */
    public int getAd_unitid() {
        return ad_position;
    }

    /**
     * Writes ad_position, overwriting any value given to setAd_position.
     */
    public void setAd_unitid(int ad_position) {
        this.ad_position = ad_position;
    }

    public long getShow_length() {
        return show_length;
    }

    public void setShow_length(long show_length) {
        this.show_length = show_length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as given; the bean never fills it in itself.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public void setApp_feature(String app_feature) {
        this.app_feature = app_feature;
    }

    public String getPaid_value() {
        return paid_value;
    }

    public void setPaid_value(String paid_value) {
        this.paid_value = paid_value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

    /**
     * Reads the same field as getAd_unitid.
     */
    public int getAd_position() {
        return ad_position;
    }

    /**
     * Overwrites any value set through setAd_unitid; for example, setAd_unitid(3) followed by
     * setAd_position(7) leaves both getters returning 7.
     */
    public void setAd_position(int ad_position) {
        this.ad_position = ad_position;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public long getOnline_time() {
        return online_time;
    }

    /**
     * Stored as given, with no unit conversion here.
     */
    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }
}
