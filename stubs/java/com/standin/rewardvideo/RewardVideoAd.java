// Stand-in for a reward-video ad SDK (none can be had here): it plays nothing, and calls back
// shown, then rewarded, on the main thread.
package com.standin.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {

    public interface Listener {
        void onShow();

        void onReward();
    }

    public RewardVideoAd(Context context) {
    }

    public void loadAndPlay(Activity activity, String requestId, String token, final Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onReward();
            }
        });
    }
}
