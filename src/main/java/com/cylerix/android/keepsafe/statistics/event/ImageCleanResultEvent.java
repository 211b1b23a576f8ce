/*
 * Reports one image_clean_result record with the current time and six image counts, one per
 * category: blurry, thumbnail, similar, repeat, screenshot and big. The counts are filled through
 * setters before sending, and any count not set is sent as 0. It always passes shouldSend and
 * retries failures like the other events.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ImageCleanResultEvent extends BaseStatisticsEvent {

    /**
     * Each count is sent under the matching snake_case key; for example, similarNum is sent as
     * similar_num.
     */
    private int blurryNum;
    private int thumbnailNum;
    private int similarNum;
    private int repeatNum;
    private int screenshotNum;
    private int bigNum;

    public void setBlurryNum(int blurryNum) {
        this.blurryNum = blurryNum;
    }

    public void setThumbnailNum(int thumbnailNum) {
        this.thumbnailNum = thumbnailNum;
    }

    public void setSimilarNum(int similarNum) {
        this.similarNum = similarNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    public void setScreenshotNum(int screenshotNum) {
        this.screenshotNum = screenshotNum;
    }

    public void setBigNum(int bigNum) {
        this.bigNum = bigNum;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        // The whole record is built inside one try, so an exception drops it and an empty array is
        // returned.
        JsonArray array = new JsonArray();
        try {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonObject.addProperty("event", "image_clean_result");
            jsonObject.addProperty("blurry_num", blurryNum);
            jsonObject.addProperty("thumbnail_num", thumbnailNum);
            jsonObject.addProperty("similar_num", similarNum);
            jsonObject.addProperty("repeat_num", repeatNum);
            jsonObject.addProperty("screenshot_num", screenshotNum);
            jsonObject.addProperty("big_num", bigNum);
            array.add(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    protected void onSendSuccess(Context context) {
        retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String eventList) {
        // Up to three retries, each after a 100 ms pause; a success resets retryCount.
        if (retryCount < 3) {
            retryCount += 1;
            try {
                Thread.sleep(100);
                send(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean shouldSend(Context context) {
        return true;
    }
}
