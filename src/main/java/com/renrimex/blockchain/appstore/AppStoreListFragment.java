/*
 * Runs an app-download reward screen with two RecyclerViews: a horizontal strip of today's
 * downloads and a vertical list of store apps, both filled from AppStoreDataRepository callbacks.
 * If the store list holds an entry whose placeholder is "task", that entry is not shown; its
 * position is filled instead with download tasks from TMSDKAdManager, converted to AppStoreData.
 * EventBus messages update row states during downloads and route clicks on today's items to
 * handleDownloadClick. That method launches an installed app, installs a downloaded APK, restarts
 * a download, or marks the task invalid. A launched app is kept in pendingApkInfo so the next
 * onResume reports the task as complete and shows a reward dialog.
 */
package com.renrimex.blockchain.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renrimex.blockchain.appstore.adapter.AppListAdapter;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.base.BaseFragment;
import com.renrimex.blockchain.biz.ApkInstallManager;
import com.renrimex.blockchain.biz.service.ApkDownloadService;
import com.renrimex.blockchain.biz.service.AppDownloadService;
import com.renrimex.blockchain.dialog.AppStoreDownloadRewardDialog;
import com.renrimex.blockchain.dialog.InvalidDownloadTaskDialog;
import com.renrimex.blockchain.event.MessageEvent;
import com.renrimex.blockchain.main.UserContactService;
import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.ad.TmSdkInfo;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;
import com.renrimex.blockchain.model.bean.params.PageParams;
import com.renrimex.blockchain.model.bean.params.StatsParams;
import com.renrimex.blockchain.model.source.AdDataRepository;
import com.renrimex.blockchain.model.source.AppStoreDataRepository;
import com.renrimex.blockchain.model.source.GeneralCallback;
import com.renrimex.blockchain.statistics.AbstractStatistic;
import com.renrimex.blockchain.statistics.ClickStatistic;
import com.renrimex.blockchain.statistics.PageStatistic;
import com.renrimex.blockchain.thirdsdk.ad.SDKAdLoader;
import com.renrimex.blockchain.tmsdk.TMSDKAdManager;
import com.renrimex.common.tools.sp.SharedPreferenceUtil;
import com.renrimex.common.tools.system.ActivityUtil;
import com.renrimex.common.tools.system.PackageUtil;
import com.renrimex.common.tools.system.ToastManager;
import com.qknode.apps.R;
import com.qknode.download.Utils;
import com.tmsdk.module.ad.AdAppReportResult;
import com.tmsdk.module.ad.StyleAdEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStoreListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AppStoreListFragment.class.getSimpleName();

    private RecyclerView listRecyclerView;
    private RecyclerView todayDownloadRecyclerView;
    private ArrayList<AppStoreData> appStoreDataList = new ArrayList<>();
    private ArrayList<ApkInfo> todayDownloadList = new ArrayList<>();

    private AppListAdapter todayDownloadAdapter;
    private AppListAdapter listAdapter;
    private PageParams pageParams;
    /**
     * Set when handleDownloadClick launches an app, then read and cleared in onResume, so
     * returning to this screen reports the launched task only once.
     */
    private ApkInfo pendingApkInfo;
    /**
     * The only install listener this fragment keeps registered; a new install click replaces it,
     * and onDestroy unregisters it.
     */
    private ApkInstallManager.AppInstallStateListener installListener;

    private ImageView refreshView;
    private ImageView rewardVideoTipView;
    /**
     * Position where task entries are inserted into the store list; -1 means no "task" placeholder
     * has been seen, and loadCoinAppTasks is then not called.
     */
    private int taskIndex = -1;
    /**
     * Replaced by the placeholder entry's pull times and pull number before loadCoinAppTasks
     * passes them to the task request.
     */
    private int taskPullTimes = 5;
    private int taskPullNumber = 5;
    /**
     * Task type sent with the task request; a non-zero task type in the page params replaces this
     * default.
     */
    private int taskType = 103;
    private AppStoreData taskData;
    private Animation refreshAnimation;

    private SDKAdLoader sdkAdLoader;
    /**
     * Static, so it is shared by every instance for the life of the process; keyed by the task's
     * unique key, it makes onAdAppActive run once per key.
     */
    private static Map<String, ApkInfo> installedApkMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page params arrive under "EXTRA_PAGE_PARAMS"; a zero product id or task type keeps the
        // existing value. PRODUCT_ID is a static field, so setting it changes the value for every
        // user of TMSDKAdManager.
        Bundle bundles = getArguments();
        if (bundles != null) {
            pageParams = bundles.getParcelable("EXTRA_PAGE_PARAMS");
            if (pageParams != null) {
                if (pageParams.getTaskProductId() != 0) {
                    TMSDKAdManager.PRODUCT_ID = pageParams.getTaskProductId();
                }
                if(pageParams.getTaskType()!=0){
                    taskType = pageParams.getTaskType();
                }
            }
        }

        // Clears shared static state before this instance fills it again; handleAppList adds
        // package names to sAppStorePkgList, and onDestroy clears the same three collections.
        Config.sAppStorePkgList.clear();
        AppDownloadService.mExposureMapTxSdk.clear();
        AppDownloadService.mClickMapTxSdk.clear();
        // Paired with the unregister in onDestroy; without it handleMessageEvent would receive no
        // download or click events.
        EventBus.getDefault().register(this);
        new PageStatistic.Builder()
                .setPType("integral_wall")
                .build().sendStatistic();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before the requests start, because the refresh and result handlers check
        // refreshAnimation for null.
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_app_store_refresh);
        listRecyclerView = view.findViewById(R.id.recyclerView_app_store_list);
        todayDownloadRecyclerView = view.findViewById(R.id.recyclerView_app_store_today_download_list);
        view.findViewById(R.id.ll_app_store_play_reward_video).setOnClickListener(this);
        refreshView = view.findViewById(R.id.iv_app_store_refresh);
        refreshView.setOnClickListener(this);
        rewardVideoTipView = view.findViewById(R.id.iv_app_store_play_reward_video_tip);
        rewardVideoTipView.setOnClickListener(this);

        // Each init method starts its network request right away, so the views above must be bound
        // first; the result handlers return early if the RecyclerViews are null.
        initTodayDownloadList();
        initAppList();
        updateRewardTipVisibility();
    }

    /**
     * The tip shows unless the stored value equals today's date as yyyy-MM-dd. An empty value or
     * an earlier day's date makes it visible, so the tip comes back once per day until the reward
     * video is started.
     */
    private void updateRewardTipVisibility() {
        String rewardTip = SharedPreferenceUtil.getString(getActivity(), "app_store_reward_tip", "");
        // SimpleDateFormat uses the device's default time zone, so "today" follows the local
        // clock.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (TextUtils.isEmpty(rewardTip) || !today.equalsIgnoreCase(rewardTip)) {
            rewardVideoTipView.setVisibility(View.VISIBLE);
        } else {
            rewardVideoTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores today's date so updateRewardTipVisibility keeps the tip hidden until the date
     * changes.
     */
    private void saveRewardTipShown() {
        SharedPreferenceUtil.putString(getActivity(), "app_store_reward_tip", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        rewardVideoTipView.setVisibility(View.GONE);
    }

    private void initTodayDownloadList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        todayDownloadRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds this list object itself, so todayDownloadList is changed in place with
        // clear and addAll and is never reassigned.
        todayDownloadAdapter = new AppListAdapter(getActivity(), todayDownloadList);
        todayDownloadRecyclerView.setAdapter(todayDownloadAdapter);

        requestTodayDownload();
    }

    private void initAppList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The vertical list measures its full content and does not take part in nested scrolling.
        layoutManager.setAutoMeasureEnabled(true);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setNestedScrollingEnabled(false);
        listRecyclerView.setLayoutManager(layoutManager);
        // Backed by the appStoreDataList field, which handleAppList and loadCoinAppTasks change in
        // place before notifying this adapter.
        listAdapter = new AppListAdapter<AppStoreData>(getActivity(), appStoreDataList);
        listRecyclerView.setAdapter(listAdapter);

        requestAppStoreList();
    }


    private void requestAppStoreList() {
        // The result is cast to ArrayList<AppStoreData>. A failure is only logged, so the store
        // list stays empty and no tasks are loaded.
        AppStoreDataRepository.getInstance().appStoreDownloadList(new GeneralCallback() {
            @Override
            public void onSuccess(Object data) {
                handleAppList((ArrayList<AppStoreData>) data);
            }


            @Override
            public void onFail(int errCode, String msg) {
                Log.d(TAG, "onFail: requestAppList===" + errCode + "--" + msg);
            }
        });
    }

    private void requestTodayDownload() {
        // On failure the refresh icon stops spinning at once; on success handleTodayDownloadList
        // stops it after a delay.
        AppStoreDataRepository.getInstance().incTodayDownload(new GeneralCallback() {
            @Override
            public void onSuccess(Object data) {
                handleTodayDownloadList((ArrayList<ApkInfo>) data);
            }


            @Override
            public void onFail(int errCode, String msg) {
                Log.d(TAG, "onFail: requestTodayDownload===" + errCode + "--" + msg);
                if (refreshView != null) {
                    refreshView.clearAnimation();
                }
            }
        });
    }

    /**
     * Returns early if the activity is no longer valid or the view is gone. A null or empty result
     * keeps the previous items, but the refresh spin is still scheduled to stop.
     */
    private void handleTodayDownloadList(ArrayList<ApkInfo> apkInfoList) {
        if (ActivityUtil.isInvalidActivity(getActivity())) {
            return;
        }
        if (todayDownloadRecyclerView == null) {
            return;
        }

        if (apkInfoList != null && !apkInfoList.isEmpty()) {
            for (ApkInfo apkInfo : apkInfoList) {
                // Item type 127 gives every entry in this strip the same adapter view type,
                // separate from the 128 used in the store list.
                apkInfo.setItemType(127);
            }
            todayDownloadList.clear();
            todayDownloadList.addAll(apkInfoList);
            todayDownloadAdapter.notifyDataSetChanged();
        }
        if (refreshAnimation != null) {
            // Stops the spin 3000 ms after the response arrives, so the icon keeps turning for
            // three seconds after a successful refresh.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.clearAnimation();
                    }
                }
            }, 3000);
        }
    }

    /**
     * The parameter shadows the field, so this.appStoreDataList is the adapter's list. A "task"
     * placeholder entry is not shown; it records its index, the entry and its pull settings, and
     * if there are several the last one wins. Every other entry gets item type 128, a fresh UUID
     * and, when it has one, its package name added to Config.sAppStorePkgList. For example, a
     * response [A, task, B] shows [A, B] with taskIndex 1, so tasks later go between A and B.
     */
    private void handleAppList(ArrayList<AppStoreData> appStoreDataList) {
        if (ActivityUtil.isInvalidActivity(getActivity())) {
            return;
        }
        if (listRecyclerView == null) {
            return;
        }
        if (appStoreDataList == null || appStoreDataList.isEmpty()) {
            return;
        }

        this.appStoreDataList.clear();
        for (int i = 0; i < appStoreDataList.size(); i++) {
            AppStoreData appStoreData = appStoreDataList.get(i);
            if (appStoreData != null && !TextUtils.isEmpty(appStoreData.getPlaceHolder()) && "task".equalsIgnoreCase(appStoreData.getPlaceHolder())) {
                taskIndex = i;
                taskData = appStoreData;
                taskPullTimes = appStoreData.getPullTimes();
                taskPullNumber = appStoreData.getPullNumber();
            } else {
                appStoreData.setItemType(128);
                appStoreData.setUuid(UUID.randomUUID().toString());
                this.appStoreDataList.add(appStoreData);
                if (!TextUtils.isEmpty(appStoreData.getPackage_name())) {
                    Config.sAppStorePkgList.add(appStoreData.getPackage_name());
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        // Task entries are requested only after the regular list is in place, so the insert at
        // taskIndex lands in the right spot.
        if (taskIndex >= 0) {
            loadCoinAppTasks();
        }
    }

    /**
     * The SDK callback may come off the main thread, so the list is changed inside runOnUiThread.
     * Each StyleAdEntity becomes a row with download type tx_sdk, stats type tx, and its unique
     * key used as both task id and unique key. With taskIndex 1 and two entities, [A, B] becomes
     * [A, t1, t2, B].
     */
    private void loadCoinAppTasks() {
        TMSDKAdManager.getInstance().getCoinAppDownloadTaskByType(taskType, taskPullTimes, taskPullNumber, new TMSDKAdManager.OnTaskRequestCallback() {
            @Override
            public void getCoinTaskByType(int errorCode, final List<StyleAdEntity> entities) {
                // The error code is ignored; a null or empty entity list leaves the store list
                // unchanged.
                if (entities != null && !entities.isEmpty() && !ActivityUtil.isInvalidActivity(getActivity())) {
                    if (listRecyclerView == null || taskIndex < 0 || getActivity() == null) {
                        return;
                    }
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<AppStoreData> tmsdkAppList = new ArrayList<AppStoreData>();
                                for (StyleAdEntity entity : entities) {
                                    AppStoreData appStoreData = new AppStoreData();
                                    appStoreData.setItemType(128);
                                    appStoreData.setIcon(entity.mIconUrl);
                                    appStoreData.setApp_name(entity.mMainTitle);
                                    appStoreData.setDescription(entity.mSubTitle);
                                    appStoreData.setPackage_name(entity.mPkgName);
                                    appStoreData.setFromType("1");
                                    appStoreData.setTaskId(entity.mUniqueKey);
                                    // The shown download count is 100000 + random·9900000,
                                    // truncated to int. It ranges from 100000 to 9999999; a random
                                    // value of 0.5 gives 5050000.
                                    appStoreData.setApp_down_count((int) (100000 + Math.random() * 9900000));
                                    // Reward text and images come from the placeholder entry when
                                    // it has them; otherwise fixed default text and three default
                                    // image URLs are used.
                                    if (taskData != null && !TextUtils.isEmpty(taskData.getRewardDesc())) {
                                        appStoreData.setRewardDesc(taskData.getRewardDesc());
                                    } else {
                                        appStoreData.setRewardDesc("+0.2元");
                                    }
                                    appStoreData.setDownloadType(AppStoreData.DownloadType.tx_sdk.toString());
                                    appStoreData.setStatsType(AppStoreData.DownloadType.tx.toString());
                                    appStoreData.setUrl(entity.mDownloadUrl);
                                    appStoreData.setUniqueKey(entity.mUniqueKey);
                                    appStoreData.setUuid(UUID.randomUUID().toString());
                                    if (taskData != null && taskData.getImage() != null && !taskData.getImage().isEmpty()) {
                                        appStoreData.setImage(taskData.getImage());
                                    } else {
                                        ArrayList<String> imageList = new ArrayList<>();
                                        imageList.add("http://static1.cdn.example/img/2019-11-08/4525051443122055433.png");
                                        imageList.add("http://static1.cdn.example/img/2019-11-08/61225648085047001.png");
                                        imageList.add("http://static1.cdn.example/img/2019-11-08/7986630484790280091.png");
                                        appStoreData.setImage(imageList);
                                    }
                                    tmsdkAppList.add(appStoreData);
                                }

                                // Inserts the whole block in one call at taskIndex, moving the
                                // later rows down, then refreshes the whole list because many
                                // positions changed.
                                appStoreDataList.addAll(taskIndex, tmsdkAppList);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_app_store_list;
    }

    /**
     * Delivered on the main thread. Events 31, 32 and 33 find the first store row whose package
     * name matches, ignoring case, and set its state: 31 and 32 set 1, 33 sets 2. Only that row is
     * redrawn; if no row matches, nothing changes. Event 34 is a click on a today's-download item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        int eventType = event.getEventType();
        switch (eventType) {
            case 32:
            case 33:
            case 31:
                if (listAdapter == null) {
                    return;
                }
                AppStoreData appStoreData = event.getAppStoreData();
                if (appStoreData == null) {
                    return;
                }
                int listIndex = -1;

                for (int i = 0; i < appStoreDataList.size(); i++) {
                    if (appStoreData.getPackage_name().equalsIgnoreCase(appStoreDataList.get(i).getPackage_name())) {
                        listIndex = i;
                        break;
                    }
                }


                if (listIndex >= 0) {
                    if (eventType == 32) {
                        appStoreDataList.get(listIndex).setState(1);
                    } else if (eventType == 33) {
                        appStoreDataList.get(listIndex).setState(2);
                    } else if (eventType == 31) {
                        appStoreDataList.get(listIndex).setState(1);
                    }
                }
                if (listIndex >= 0) {
                    listAdapter.notifyItemChanged(listIndex);
                }
                break;
            case 34:
                //点击事件，handle打开应用的不同行为
                ApkInfo apkInfo = event.getApkInfo();
                handleDownloadClick(apkInfo);
                // The click statistic is sent even when apkInfo is null, with empty fields. For tx
                // items the source is the subtitle; for others it is the title.
                new ClickStatistic.Builder()
                        .setCType("integral_wall_reward_video_download")
                        .setContent(apkInfo == null ? "" : apkInfo.getPkg())
                        .setSource(apkInfo == null ? "" : AppStoreData.DownloadType.tx.toString().equalsIgnoreCase(apkInfo.getDownloadType()) ? apkInfo.getSubTitle() : apkInfo.getTitle())
                        .setTag(apkInfo == null ? "" : apkInfo.getDownloadType())
                        .build().sendStatistic();
                break;
        }
    }

    /**
     * Does nothing without an apkInfo or a non-empty download type. Items of type tx go through
     * the TMSDK task flow keyed by unique key. All other types just launch the app if it is
     * installed, or otherwise mark the today's item with state 3, matched by package.
     */
    private void handleDownloadClick(final ApkInfo apkInfo) {
        if (apkInfo == null) {
            return;
        }

        int listIndex = -1;
        final String downloadType = apkInfo.getDownloadType();
        if (!TextUtils.isEmpty(downloadType)) {
            if (AppStoreData.DownloadType.tx.toString().equalsIgnoreCase(downloadType)) {
                // Falls back to 4 when the from type is null or not a number; this value is only
                // used by the invalid-task report below.
                int fromType = 4;
                try {
                    fromType = Integer.parseInt(apkInfo.getFromType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null launch intent means the package is not installed, which picks between the
                // launch branch and the install branch below.
                Intent startIntent = PackageUtil.getLaunchIntentForPackage(getActivity(), apkInfo.getPkg());
                final String uniqueKey = apkInfo.getUniqueKey();
                if (TextUtils.isEmpty(uniqueKey)) {
                    return;
                }
                // A key that is no longer in the SDK's entity map counts as an invalid task and
                // goes to the else branch.
                if (TMSDKAdManager.getInstance().getStyleAdEntityMap().containsKey(uniqueKey)) {
                    // Installed app: launch it, remember it for onResume, and report activation to
                    // the SDK on a background thread.
                    if (startIntent != null) {
                        getActivity().startActivity(startIntent);
                        pendingApkInfo = apkInfo;
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("TMSDK", "tmsdk激活成功上报成功:" + TMSDKAdManager.getInstance().getStyleAdEntityMap().get(uniqueKey));
                                    // Locks the static map so that threads from repeated clicks
                                    // check and insert together; onAdAppActive runs only for the
                                    // first click on each key.
                                    synchronized (installedApkMap) {
                                        if (!installedApkMap.containsKey(uniqueKey)) {
                                            installedApkMap.put(uniqueKey, apkInfo);
                                            TMSDKAdManager.getInstance().getAdManager().onAdAppActive(TMSDKAdManager.getInstance().getStyleAdEntityMap().get(uniqueKey));
                                        }
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new ClickStatistic.Builder()
                                .setCType("tmsdk_watch_video_download")
                                .setState(AbstractStatistic.State.active_success.toString())
                                .setSource(AbstractStatistic.Ref.other.toString())
                                .build().sendStatistic();
                    } else {
                        // Not installed: if the APK path is empty or the file is gone, a toast is
                        // shown and the download restarts from the SDK entity; otherwise the
                        // stored APK is installed.
                        final String apkPath = apkInfo.getApkPath();
                        File installApk = TextUtils.isEmpty(apkPath) ? null : new File(apkPath);
                        if (TextUtils.isEmpty(apkPath) || (installApk == null || !installApk.exists())) {
                            ToastManager.toast(getActivity(), "安装包丢失，正在进行重新下载");
                            ApkDownloadService.startDownload(getActivity(), TMSDKAdManager.getInstance().getStyleAdEntityMap().get(uniqueKey), apkInfo.getFromType());
                            return;
                        } else {
                            Utils.install(getActivity(), installApk);
                            // The package name is read from the APK file itself, and the listener
                            // waits for that exact package, not for apkInfo's package field.
                            final String apkPackageName = PackageUtil.getApkPackageName(getActivity(), installApk.getAbsolutePath());
                            Log.d("PopRewardVideo", "jsbridge start install package " + apkPackageName);
                            // Removes any listener from an earlier click before adding the new
                            // one, so only one install listener is active at a time.
                            ApkInstallManager.getInstance().unregisterAppInstallStateChange(installListener);
                            ApkInstallManager.getInstance().registerAppInstallStateChange(installListener = new ApkInstallManager.AppInstallStateListener() {
                                @Override
                                public void onInstallStateChange(String packageName, boolean ready) {
                                    // Ignores callbacks where the package is not ready, and
                                    // compares names without regard to case.
                                    if (ready) {
                                        if (TextUtils.isEmpty(apkPackageName) || TextUtils.isEmpty(packageName)) {
                                            return;
                                        }
                                        if (packageName.equalsIgnoreCase(apkPackageName)) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The SDK install report and the upload run on a new
                                                        // thread; any exception there is only printed.
                                                        AdAppReportResult adAppReportResult = TMSDKAdManager.getInstance().getAdManager().onAdAppInstall(TMSDKAdManager.getInstance().getStyleAdEntityMap().get(uniqueKey));
                                                        if (adAppReportResult != null) {
                                                            Log.d("PopRewardVideo", "ApkDownloadService: ...onAdAppInstall... " + adAppReportResult.name());
                                                        }

                                                        apkInfo.setAction(ApkInfo.Action.success_install.toString());
                                                        // Source type is "1" only when the item's from type
                                                        // is exactly "1"; any other value, including empty,
                                                        // sends "2".
                                                        String sourceType = "2";
                                                        String tmpFromType = apkInfo.getFromType();
                                                        if (!TextUtils.isEmpty(tmpFromType) && "1".equalsIgnoreCase(tmpFromType)) {
                                                            sourceType = "1";
                                                        }
                                                        AdDataRepository.getInstance().uploadTMSDKInstallTask(sourceType, apkInfo);
                                                        UserContactService.update(apkInfo);
                                                        new ClickStatistic.Builder()
                                                                .setCType("tmsdk_watch_video_download")
                                                                .setState(AbstractStatistic.State.install_success.toString())
                                                                .setSource(AbstractStatistic.Ref.other.toString())
                                                                .build().sendStatistic();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            // The listener removes itself after the first matching
                                            // install, and a new click replaces it, so the install
                                            // report is sent at most once.
                                            ApkInstallManager.getInstance().unregisterAppInstallStateChange(this);
                                        }
                                    }
                                }

                                @Override
                                public String watchPackageName() {
                                    return apkPackageName;
                                }

                            });
                        }
                    }
                } else {
                    // Invalid task: a toast is shown, the app still opens if it is installed, the
                    // task_invalid action is uploaded with fromType, and the matching today's
                    // item, found by unique key, is set to state 3.
                    ToastManager.toast(getActivity(), "任务已失效，请重新做个新任务效");
                    if (startIntent != null) {
                        getActivity().startActivity(startIntent);
                    }
                    try {
                        apkInfo.setAction(ApkInfo.Action.task_invalid.toString());
                        AdDataRepository.getInstance().uploadTMSDKInstallTask(String.valueOf(fromType), apkInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        for (int i = 0; i < todayDownloadList.size(); i++) {
                            if (todayDownloadList.get(i).getUniqueKey().equalsIgnoreCase(apkInfo.getUniqueKey())) {
                                listIndex = i;
                                break;
                            }
                        }
                        if (listIndex >= 0) {
                            todayDownloadList.get(listIndex).setState(3);
                            todayDownloadAdapter.notifyItemChanged(listIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // For non-tx types the launched app is remembered, so onResume reports completion
                // with the package name as task id.
                Intent launchIntent = PackageUtil.getLaunchIntentForPackage(getActivity(), apkInfo.getPkg());
                if (launchIntent != null) {
                    getActivity().startActivity(launchIntent);
                    pendingApkInfo = apkInfo;
                } else {
                    try {
                        for (int i = 0; i < todayDownloadList.size(); i++) {
                            if (todayDownloadList.get(i).getPkg().equalsIgnoreCase(apkInfo.getPkg())) {
                                listIndex = i;
                                break;
                            }
                        }
                        if (listIndex >= 0) {
                            todayDownloadList.get(listIndex).setState(3);
                            todayDownloadAdapter.notifyItemChanged(listIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * After returning from a launched app, reports completion once. The task id is the unique key
     * for tx items and the package for others, with defaults of 4 and 5 replaced by the parsed
     * from type when it is numeric.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingApkInfo != null) {
            String downloadType = pendingApkInfo.getDownloadType();
            if (!TextUtils.isEmpty(downloadType)) {
                String taskId;
                int fromType;
                if (AppStoreData.DownloadType.tx.toString().equalsIgnoreCase(downloadType)) {
                    taskId = pendingApkInfo.getUniqueKey();
                    fromType = 4;
                } else {
                    taskId = pendingApkInfo.getPkg();
                    fromType = 5;
                }
                try {
                    fromType = Integer.parseInt(pendingApkInfo.getFromType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdDataRepository.getInstance().completeTMSDKADTask(taskId, fromType, 0, new GeneralCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        showRewardDialog((TmSdkInfo) data);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        // Error code 1002 shows the invalid-task dialog; any other failure shows
                        // the server's message as a toast.
                        if (errCode == 1002) {
                            InvalidDownloadTaskDialog.show(getActivity());
                        } else {
                            ToastManager.toast(getActivity(), msg);
                        }
                    }
                });
            }
            // Cleared whether or not a report was sent, so a later resume does not report the same
            // task again.
            pendingApkInfo = null;
        }
    }

    /**
     * The dialog shows only the description text from the completion response.
     */
    private void showRewardDialog(TmSdkInfo tmSdkInfo) {
        AppStoreDownloadRewardDialog.show(getActivity(), tmSdkInfo.getDesc());
    }


    /**
     * Undoes onCreate's registration and clears the same static collections, plus the install
     * listener, which may be null if no install was started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Config.sAppStorePkgList.clear();
        EventBus.getDefault().unregister(this);
        ApkInstallManager.getInstance().unregisterAppInstallStateChange(installListener);
        AppDownloadService.mExposureMapTxSdk.clear();
        AppDownloadService.mClickMapTxSdk.clear();

    }


    /**
     * Created on first use and reused, so the stats params set in onClick apply to the same loader
     * that plays the video.
     */
    public SDKAdLoader getSDKAdLoader() {
        if (sdkAdLoader == null) {
            sdkAdLoader = new SDKAdLoader(getActivity());
        }
        return sdkAdLoader;
    }


    /**
     * Both reward controls start the video only when the page params carry a request id and a
     * token; otherwise the click does nothing and the tip stays visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_app_store_play_reward_video:
            case R.id.iv_app_store_play_reward_video_tip:
                if (pageParams != null && !TextUtils.isEmpty(pageParams.getRequestId()) && !TextUtils.isEmpty(pageParams.getRequestToken())) {
                    StatsParams params = new StatsParams();
                    params.setRef(AbstractStatistic.Ref.integral_wall_download.toString());
                    params.setRequestId(pageParams.getRequestId());
                    params.setRequestToken(pageParams.getRequestToken());
                    getSDKAdLoader().setStatsParams(params);
                    getSDKAdLoader().loadRewardVideoAndPlay(getActivity(), pageParams.getRequestId(), pageParams.getRequestToken());
                    // Hides the tip for the rest of the day once playback has been requested.
                    saveRewardTipShown();
                    new ClickStatistic.Builder()
                            .setCType("integral_wall_reward_video")
                            .build().sendStatistic();
                }
                break;
            // The rotation started here is cleared in handleTodayDownloadList or on a failure.
            case R.id.iv_app_store_refresh:
                if (refreshAnimation != null) {
                    refreshView.startAnimation(refreshAnimation);
                }
                requestTodayDownload();
                new ClickStatistic.Builder()
                        .setCType("integral_wall_today_download_refresh")
                        .build().sendStatistic();
                break;
        }
    }
}
