/*
 * Carries a reward amount that is set once in the constructor and read back through the getter; no
 * setter exists.
 */
package com.cylerix.android.keepsafe.command;

/**
 * 视频激励广告 成功观看指令
 */
public class RewardAdSuccessCommand {

    int rewardAmount = 0;

    /**
     * @param rewardAmount 奖励数量
     */
    public RewardAdSuccessCommand(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
