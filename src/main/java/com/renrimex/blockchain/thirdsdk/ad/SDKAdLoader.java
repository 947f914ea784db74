/*
 * Wraps one reward video ad created from the given context. It loads and plays the ad for an
 * activity, logs when it shows, and sends a click statistic when the listener reports a reward.
 */
package com.renrimex.blockchain.thirdsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renrimex.blockchain.model.bean.params.StatsParams;
import com.renrimex.blockchain.statistics.ClickStatistic;
import com.standin.rewardvideo.RewardVideoAd;

public class SDKAdLoader {

    private final RewardVideoAd rewardVideoAd;
    private StatsParams statsParams;

    public SDKAdLoader(Context context) {
        rewardVideoAd = new RewardVideoAd(context);
    }

    /**
     * The statistic reads this field only when onReward runs, so a call made before then still
     * counts, and a null leaves the params out.
     */
    public void setStatsParams(StatsParams statsParams) {
        this.statsParams = statsParams;
    }

    public void loadRewardVideoAndPlay(Activity activity, String requestId, String token) {
        rewardVideoAd.loadAndPlay(activity, requestId, token, new RewardVideoAd.Listener() {
            @Override
            public void onShow() {
                Log.d("SDKAdLoader", "reward video shown");
            }

            @Override
            public void onReward() {
                new ClickStatistic.Builder()
                        .setCType("reward_video_reward")
                        .setStatsParams(statsParams)
                        .build().sendStatistic();
            }
        });
    }
}
