/*
 * Robolectric tests that open AppStoreActivity against a local StubServer, which is fed from a
 * temporary copy of the JSON data files. They check the store and today lists, refresh, the reward
 * video, and the download, install, launch and reward flow. Each test copies the data anew in
 * setUp. A test changes what the server answers on its next request by rewriting a file through
 * write(), since the server reads its files on each request. Views are read by binding fresh view
 * holders through the adapter, asynchronous work is awaited with waitFor, and what the server
 * received is checked in its recorded JSON lists with received().
 */
package com.renrimex.blockchain.appstore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qknode.apps.R;
import com.renrimex.blockchain.appstore.adapter.AppListAdapter;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.model.bean.params.PageParams;
import com.renrimex.blockchain.tmsdk.TMSDKAdManager;
import com.tmsdk.module.ad.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStoreListFragmentTest {

    private StubServer server;
    private File data;
    /**
     * The screen that is currently open, set by openScreen and torn down by close; it stays null
     * in a test that never opens a screen.
     */
    private ActivityController<AppStoreActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fresh copy for each test, so files rewritten by write() leak neither into other tests
        // nor into stubs/data itself.
        data = Files.createTempDirectory("data").toFile();
        for (String name : new String[]{"store.json", "today.json", "tasks.json"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath());
        }
        server = start(data);
        // As in a new process: the SDK's entities and FileProvider's folders of earlier tests are gone.
        TMSDKAdManager.PRODUCT_ID = 1;
        TMSDKAdManager.getInstance().getStyleAdEntityMap().clear();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Shared with AppStoreRun. It points the app's base URL and the two task properties at the new
     * server. AdManager.getCoinTasks reads those properties, and a task download URL without a
     * scheme is taken as relative to tmsdk.apk.base. The server binds port 0, so url() carries a
     * free port that differs between runs.
     */
    static StubServer start(File data) throws Exception {
        // Requests under apk/ are served from target/stub-apks, and a missing file answers 404.
        StubServer server = new StubServer(data, new File("target/stub-apks"));
        Config.sBaseUrl = server.url();
        System.setProperty("tmsdk.tasks", new File(data, "tasks.json").getPath());
        System.setProperty("tmsdk.apk.base", server.url());
        return server;
    }

    @After
    public void tearDown() {
        close();
        server.stop();
    }

    /**
     * Closes any earlier screen, then creates, starts and resumes AppStoreActivity with the given
     * params. Tests call it again to reopen the screen with other params or data.
     */
    private Activity openScreen(PageParams params) {
        close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStoreActivity.class)
                .putExtra(AppStoreActivity.EXTRA_PAGE_PARAMS, params);
        controller = Robolectric.buildActivity(AppStoreActivity.class, intent).setup();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /**
     * Counts rows from the adapter, not from laid-out children, so it works on a list that was
     * never measured; each row is bound anew to read its title.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list, i, R.id.tv_title));
        }
        return titles;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Binds a new view holder instead of using the RecyclerView's own children, so the returned
     * view is not attached to the list. A click on it still runs whatever listeners the adapter
     * set while binding, and a later call shows the state the adapter holds after that click.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private RecyclerView store() {
        return controller.get().findViewById(R.id.recyclerView_app_store_list);
    }

    private RecyclerView today() {
        return controller.get().findViewById(R.id.recyclerView_app_store_today_download_list);
    }

    /** Whether one of the records holds every "name":"value" pair. */
    private static boolean received(List<JsonObject> records, String... pairs) {
        // Iterates over an array copy because the server thread adds to these Vector lists while
        // the test reads them.
        for (JsonObject record : records.toArray(new JsonObject[0])) {
            int found = 0;
            for (int i = 0; i < pairs.length; i += 2) {
                // Matches on the serialized record, so a pair inside a nested object such as the
                // upload's apkInfo counts too. Only string values match: a numeric 1 serializes
                // without quotes and misses a "sourceType","1" pair.
                found += record.toString().contains("\"" + pairs[i] + "\":\"" + pairs[i + 1] + "\"") ? 1 : 0;
            }
            // pairs holds names and values alternately, so with three pairs (length 6) a record
            // matches once found reaches 3; an odd length reads past the end of the array.
            if (found * 2 == pairs.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server reads this file on each request, so the screen's next fetch sees the new content.
     */
    private void write(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Registers the package together with an activity named <package>.Main under MAIN and
     * LAUNCHER. The package then counts as installed and has a launcher activity that the app can
     * start.
     */
    private void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /**
     * Takes the next intent the screen started and removes it from the shadow's queue, so each
     * started intent is seen once; null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Clicks the today row, then returns its state text as bound after the click.
     */
    private String tapToday(int position) {
        row(today(), position).performClick();
        return text(today(), position, R.id.tv_state);
    }

    /**
     * The last tap must have launched packageName (a null intent fails here with a
     * NullPointerException); pause and resume then act as a return from that app.
     */
    private void backFromLaunchedApp(String packageName) {
        assertEquals(packageName, nextStarted().getComponent().getPackageName());
        controller.pause().resume();
    }

    /**
     * Null before any dialog has been shown.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void opensWithServerListsAndCoinTasksInThePlaceholderSlot() throws Exception {
        openScreen(null);
        assertTrue(store().getAdapter() instanceof AppListAdapter);
        assertTrue(today().getAdapter() instanceof AppListAdapter);

        waitFor(() -> titles(store()).size() == 6 && titles(today()).size() == 3);
        List<String> store = titles(store());
        // Rows 0, 1 and 5 come from the server list in order, and rows 2 to 4 are the coin tasks
        // that fill the placeholder slot; the test checks only which three tasks fill it, not
        // their order.
        assertEquals(Arrays.asList("天气通", "记账本", "读书"), Arrays.asList(store.get(0), store.get(1), store.get(5)));
        assertEquals(new HashSet<>(Arrays.asList("金币消消乐", "答题王", "走路赚")), new HashSet<>(store.subList(2, 5)));
        assertEquals("+0.5元", text(store(), 2, R.id.tv_reward));
        assertEquals(Arrays.asList("天气通", "走路赚", "昨日任务"), titles(today()));
        waitFor(() -> received(server.statistics, "pType", "integral_wall"));
    }

    @Test
    public void placeholderDefaultsAndPageParamsReachTheSdk() throws Exception {
        // With no placeholder row in store.json, no coin task may be fetched: after 300 ms more of
        // real time the SDK's entity map must still be empty.
        write("store.json", "[{\"app_name\":\"天气通\"}]");
        openScreen(null);
        waitFor(() -> titles(store()).size() == 1);
        Thread.sleep(300);
        assertTrue(TMSDKAdManager.getInstance().getStyleAdEntityMap().isEmpty());

        // Second open: one placeholder with pullTimes 1 and pullNumber 1, and PageParams 2 and
        // 104; exactly one task row is expected after the server's row.
        write("store.json", "[{\"app_name\":\"天气通\"},{\"placeHolder\":\"task\",\"pullTimes\":1,\"pullNumber\":1}]");
        openScreen(new PageParams(2, 104, null, null));
        waitFor(() -> titles(store()).size() == 2);
        assertEquals(Arrays.asList("天气通", "下架游戏"), titles(store()));
        assertEquals("+0.2元", text(store(), 1, R.id.tv_reward));

        // The server has no APK for this task.
        row(store(), 1).performClick();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshFetchesTodayAgainAndKeepsRowsOnEmptyOrFailedAnswers() throws Exception {
        View refresh = openScreen(null).findViewById(R.id.iv_app_store_refresh);
        waitFor(() -> titles(today()).size() == 3);

        write("today.json", "[{\"title\":\"A\"}]");
        refresh.performClick();
        // The icon animates from the click and stays animated after the new rows arrive; it is
        // cleared only after 3 s more of looper time.
        assertNotNull(refresh.getAnimation());
        waitFor(() -> titles(today()).size() == 1);
        assertNotNull(refresh.getAnimation());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(refresh.getAnimation());
        assertTrue(received(server.statistics, "cType", "integral_wall_today_download_refresh"));

        // An empty answer and then a failed one must both keep row A. The missing file makes the
        // server answer code 500.
        write("today.json", "[]");
        refresh.performClick();
        waitFor(() -> refresh.getAnimation() == null);
        new File(data, "today.json").delete();
        refresh.performClick();
        // The failed fetch changes nothing on screen, so there is no condition to wait for; 500 ms
        // of real time lets the request finish before the looper runs.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("A"), titles(today()));
        // Row A names no app, and tapping it is expected to report a reward-video-download
        // statistic.
        tapToday(0);
        waitFor(() -> received(server.statistics, "cType", "integral_wall_reward_video_download"));
    }

    @Test
    public void rewardVideoPlaysWithRequestIdAndTokenAndHidesTheTipForTheDay() throws Exception {
        Activity activity = openScreen(new PageParams(0, 0, "req-1", "tok-1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_app_store_play_reward_video_tip).getVisibility());
        activity.findViewById(R.id.ll_app_store_play_reward_video).performClick();
        // The request id and token from PageParams must arrive in the same statistic record as ref
        // integral_wall_download.
        waitFor(() -> received(server.statistics, "ref", "integral_wall_download", "requestId", "req-1", "requestToken", "tok-1")
                && received(server.statistics, "cType", "integral_wall_reward_video"));

        // Reopened, the tip stays hidden. After app_store_reward_tip is set to a past day the tip
        // shows again, and tapping the tip itself must leave it visible.
        View tip = openScreen(new PageParams(0, 0, "req-1", null)).findViewById(R.id.iv_app_store_play_reward_video_tip);
        assertEquals(View.GONE, tip.getVisibility());
        controller.get().getSharedPreferences("app", 0).edit().putString("app_store_reward_tip", "2000-01-01").commit();
        tip = openScreen(new PageParams(0, 0, "req-1", null)).findViewById(R.id.iv_app_store_play_reward_video_tip);
        tip.performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void taskAppIsDownloadedInstalledLaunchedAndRewarded() throws Exception {
        openScreen(null);
        waitFor(() -> titles(store()).size() == 6);
        // Found by title because the order of coin tasks in the slot is not fixed by the test.
        int position = titles(store()).indexOf("金币消消乐");
        row(store(), position).performClick();
        // The state text changes on the click itself, before the download ends.
        assertEquals("下载中", text(store(), position, R.id.tv_state));
        // The StubServer records this upload under coin-a with today's date, so from then on its
        // today answer includes the record.
        waitFor(() -> received(server.uploads, "uniqueKey", "coin-a", "action", "success_download", "sourceType", "1"));
        // Consumes the installer intent started after the download.
        waitFor(() -> nextStarted() != null);

        // Its today's row, held and not installed, tapped again after the installer is closed:
        // install the APK and report once it is added.
        controller.get().findViewById(R.id.iv_app_store_refresh).performClick();
        // Three rows from today.json plus the coin-a upload record, which the server appends,
        // making it position 3.
        waitFor(() -> titles(today()).size() == 4);
        // Each of the two taps starts the installer again with the downloaded coin-a.apk.
        for (int i = 0; i < 2; i++) {
            tapToday(3);
            assertTrue(nextStarted().getData().getPath().endsWith("coin-a.apk"));
        }
        // Two PACKAGE_ADDED broadcasts, yet installReports must list a single entity.
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.coin.a")));
        }
        AdManager adManager = TMSDKAdManager.getInstance().getAdManager();
        waitFor(() -> received(server.uploads, "uniqueKey", "coin-a", "action", "success_install", "sourceType", "1")
                && received(server.userReports, "uniqueKey", "coin-a")
                && received(server.statistics, "state", "install_success"));
        assertEquals("[coin-a com.example.coin.a]", adManager.installReports.toString());
        assertEquals("已安装", text(store(), position, R.id.tv_state));

        // Installed: launch it, report activation once, and ask for the reward on return.
        install("com.example.coin.a");
        tapToday(3);
        backFromLaunchedApp("com.example.coin.a");
        // First return: the StubServer completes the task and answers with the rewardDesc from
        // store.json, which the screen shows in a dialog.
        waitFor(() -> "+0.5元".equals(dialogText()));
        tapToday(3);
        backFromLaunchedApp("com.example.coin.a");
        // Second return: the taskId is already in the server's rewarded set, so it answers code
        // 1003 with this message, shown as a toast.
        waitFor(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[coin-a com.example.coin.a]", adManager.activeReports.toString());
    }

    @Test
    public void todayTapsDownloadAgainOrMarkTheRowInvalid() throws Exception {
        openScreen(null);
        waitFor(() -> titles(today()).size() == 3 && titles(store()).size() == 6);

        // Row 1 starts a new download, reported as success_download for coin-c.
        assertEquals("打开", tapToday(1));
        assertEquals("安装包丢失，正在进行重新下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> received(server.uploads, "uniqueKey", "coin-c", "action", "success_download"));

        // Row 2 becomes invalid and is reported with action task_invalid for coin-old.
        assertEquals("已失效", tapToday(2));
        assertEquals("任务已失效，请重新做个新任务效", ShadowToast.getTextOfLatestToast());
        waitFor(() -> received(server.uploads, "uniqueKey", "coin-old", "action", "task_invalid"));

        // Row 0's app is not installed at first, so the tap shows the same state as row 2. Once
        // the app is installed, the tap launches it. With today.json emptied before the return,
        // the server's task/complete finds no valid task and answers code 1002, which the screen
        // shows as the app's invalid_task text.
        assertEquals("已失效", tapToday(0));
        install("com.example.weather");
        tapToday(0);
        write("today.json", "[]");
        backFromLaunchedApp("com.example.weather");
        String invalid = controller.get().getString(R.string.invalid_task);
        waitFor(() -> invalid.equals(dialogText()));
    }
}
