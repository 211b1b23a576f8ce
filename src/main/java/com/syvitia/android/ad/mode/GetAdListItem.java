/*
 * Holds one ad entry with its creative media, texts, link, validity window and reporting fields,
 * plus a derived banner choice. initBannerAdListItem scans media_list and stores in bannerItem the
 * media whose spec string matches the requested AdSize, so media_list must be set first. The rest
 * of the class is plain accessors. mSplashTheme is transient, so serializers that honour the
 * modifier leave it out.
 */
package com.syvitia.android.ad.mode;

import com.syvitia.android.ad.view.show.AdSize;

import java.util.List;

public class GetAdListItem {
    private String poster_id;            //广告ID
    private String name;
    private String and_url;
    private int lang_id;
    private String lang;
    private int type;
    private int sub_type;
    private String icon;
    private String title;
    private String content;
    private String button_content;
    private List<GetAdListItemImageItem> media_list;
    private int splash_show_time;

    private String ad_feature;          //广告上报字段
    private long effective_start_time; //开始时间戳
    private long effective_end_time;   //结束时间戳
    private long remaining_time;       //剩余时间
    private long last_req_time;        //上次调用時間
    private long online_time;
    /**
     * Filled by initBannerAdListItem or setBannerItem, and null until one of them runs.
     */
    private GetAdListItemImageItem bannerItem;
    private List<GetAdListItemImageItem> imageList;
    private String imageUrl;
    private int duration;
    private String videoUrl;
    /**
     * Kept separately from videoUrl; the two are plain strings with no link between them.
     */
    private String videoUrlMp4;
    private String thumb; //视频缩略图
    private String category;
    private transient SplashTheme mSplashTheme;
    /**
     * Independent of app_ad_position; the two are set separately.
     */
    private int unitId; //广告位
    private String app_ad_position;//app内部自定义广告位



    /**
     * Maps each known spec to one AdSize: 300x250 to MEDIUM_RECTANGLE, 320x100 to LARGE_BANNER,
     * 320x50 to BANNER, 468x60 to FULL_BANNER, 728x90 to LEADERBOARD and 160x600 to
     * WIDE_SKYSCRAPER. The loop does not stop at a match, so the last matching item wins; with no
     * match, bannerItem keeps its previous value.
     */
    public void initBannerAdListItem(AdSize mAdSize) {
        // A null media_list throws NullPointerException here, and an empty one leaves bannerItem
        // unchanged.
        for (GetAdListItemImageItem item : getMedia_list() ) {
            // Putting the constant first in equals means an item with a null spec matches no
            // branch and is skipped.
            if ("300x250".equals(item.getSpec())) {
                if (mAdSize == AdSize.MEDIUM_RECTANGLE) {
                    // Example: specs [320x50, 300x250, 320x50] with BANNER set bannerItem twice,
                    // ending on the third item.
                    setBannerItem(item);
                }
            } else if ("320x100".equals(item.getSpec())) {
                if (mAdSize == AdSize.LARGE_BANNER) {
                    setBannerItem(item);
                }
            } else if ("320x50".equals(item.getSpec())) {
                if (mAdSize == AdSize.BANNER) {
                    setBannerItem(item);
                }
            } else if ("468x60".equals(item.getSpec())) {
                if (mAdSize == AdSize.FULL_BANNER) {
                    setBannerItem(item);
                }
            } else if ("728x90".equals(item.getSpec())) {
                if (mAdSize == AdSize.LEADERBOARD) {
                    setBannerItem(item);
                }
            } else if ("160x600".equals(item.getSpec())) {
                if (mAdSize == AdSize.WIDE_SKYSCRAPER) {
                    setBannerItem(item);
                }
            }
        }
    }

    /**
     * Returns null if no spec matched and no banner was set directly.
     */
    public GetAdListItemImageItem getBannerItem() {
        return bannerItem;
    }

    public void setBannerItem(GetAdListItemImageItem bannerItem) {
        this.bannerItem = bannerItem;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<GetAdListItemImageItem> getImageList() {
        return imageList;
    }

    /**
     * initBannerAdListItem never reads imageList; it uses media_list only.
     */
    public void setImageList(List<GetAdListItemImageItem> imageList) {
        this.imageList = imageList;
    }


    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLang_id() {
        return lang_id;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored list itself, the same one initBannerAdListItem iterates.
     */
    public List<GetAdListItemImageItem> getMedia_list() {
        return media_list;
    }

    public void setMedia_list(List<GetAdListItemImageItem> media_list) {
        this.media_list = media_list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButton_content() {
        return button_content;
    }

    public void setButton_content(String button_content) {
        this.button_content = button_content;
    }

    public String getAnd_url() {
        return and_url;
    }

    public void setAnd_url(String and_url) {
        this.and_url = and_url;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public long getEffective_start_time() {
        return effective_start_time;
    }

    /**
     * No check keeps the start before the end; both are stored as given.
     */
    public void setEffective_start_time(long effective_start_time) {
        this.effective_start_time = effective_start_time;
    }

    public long getEffective_end_time() {
        return effective_end_time;
    }

    public void setEffective_end_time(long effective_end_time) {
        this.effective_end_time = effective_end_time;
    }

    public long getRemaining_time() {
        return remaining_time;
    }

    /**
     * Stored as given, not derived here from the effective start and end times.
     */
    public void setRemaining_time(long remaining_time) {
        this.remaining_time = remaining_time;
    }

    public long getLast_req_time() {
        return last_req_time;
    }

    public void setLast_req_time(long last_req_time) {
        this.last_req_time = last_req_time;
    }

    /**
     * Because the field is transient, after a round trip through a serializer that honours the
     * modifier this returns null until setSplashTheme is called again.
     */
    public SplashTheme getSplashTheme() {
        return mSplashTheme;
    }

    public void setSplashTheme(SplashTheme mSplashTheme) {
        this.mSplashTheme = mSplashTheme;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }


    public String getVideoUrlMp4() {
        return videoUrlMp4;
    }

    public void setVideoUrlMp4(String videoUrlMp4) {
        this.videoUrlMp4 = videoUrlMp4;
    }

    public int getSplash_show_time() {
        return splash_show_time;
    }

    public void setSplash_show_time(int splash_show_time) {
        this.splash_show_time = splash_show_time;
    }

    public long getOnline_time() {
        return online_time;
    }

    /**
     * Separate from the field of the same name in AdBodyParam, and nothing in this class copies it
     * across.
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }
}
