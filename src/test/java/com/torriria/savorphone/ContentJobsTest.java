/*
 * Exercises the content screens against ContentServer, whose recorded(name) returns the JSON
 * objects it received for one endpoint name. setUp clears the server's records, the app's
 * constants, the analytics event list, the first-start flag and the stored favourites file, then
 * reports a Wi-Fi network. Each test builds activities with Robolectric and drives them with
 * clicks and touch events. Background work is awaited with StandIns.waitFor, settle and idle
 * before rows, labels, toasts and posted statistics are checked. Tests that stop ContentServer
 * always restart it on the same port in a finally block, so later steps and tests can still reach
 * it.
 */
package com.torriria.savorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeListView;
import com.sun.net.httpserver.HttpServer;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.lib.PrefsManager;
import com.torriria.savorphone.log.LogAsyncTask;
import com.torriria.savorphone.log.LogReqVo;
import com.torriria.savorphone.log.LogRespVo;
import com.torriria.savorphone.log.OnLogResponeseListener;
import com.torriria.savorphone.log.PlayLogAsyncTask;
import com.torriria.savorphone.platformvo.StaticsRequestVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.ui.activity.ListUnderGroupActivity;
import com.torriria.savorphone.ui.activity.MainActivity;
import com.torriria.savorphone.ui.activity.StoreActivity;
import com.torriria.savorphone.ui.activity.VideoVodActivity2;
import com.torriria.savorphone.util.SavorContants;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.ContentServer;

/** Jobs 6, 7, 9, 10, 11, 12 and 20: the content lists, the web player, favourites, share and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.box();
        ContentServer.clear();
        SavorContants.clear();
        MobclickAgent.events.clear();
        PrefsManager.getInstance(app).setFirstStartFalse();
        // Removing the file at VodStorePath keeps items stored by an earlier test from showing up
        // in this one.
        new File(((SavorApplication) app).VodStorePath).delete();
        StandIns.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void hotListShowsRowsAndErrorPagesRetry() throws Exception {
        // With network type -1 the main screen must show the bad-Wi-Fi page and send no getVodList
        // request.
        StandIns.network(-1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badWifi = main.findViewById(R.id.page_bad_wifi), badServer = main.findViewById(R.id.page_bad_server);
        idle();
        assertEquals(View.VISIBLE, badWifi.getVisibility());
        assertTrue(ContentServer.recorded("getVodList").isEmpty());

        // With Wi-Fi back but the server down, a retry from the Wi-Fi page must reach out, fail,
        // and switch to the bad-server page.
        ContentServer.stop();
        try {
            StandIns.network(ConnectivityManager.TYPE_WIFI);
            badWifi.performClick();
            StandIns.waitFor(() -> badServer.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, badWifi.getVisibility());
        } finally {
            ContentServer.start(ContentServer.port());
        }
        // Retrying from the server page with the server up loads the list with exactly one
        // recorded request.
        badServer.performClick();
        ListView list = hotList(main);
        StandIns.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, badServer.getVisibility());
        assertEquals(1, ContentServer.recorded("getVodList").size());
        // Two adapter positions are not content rows, so five items give a count of seven.
        assertEquals(5, list.getAdapter().getCount() - 2);
        View first = row(list, 1);
        assertEquals("早餐里的城市", ((TextView) first.findViewById(R.id.video_name)).getText().toString());
        assertEquals("04:05", ((TextView) first.findViewById(R.id.video_length)).getText().toString());
    }

    @Test
    public void vodTappedUnboundOpensWebPageAndLeavingPostsReadTime() throws Exception {
        ListView list = hotList(loadedMain());
        // performItemClick at position 2 opens the second item. open then reads the intent the
        // main screen started.
        list.performItemClick(row(list, 2), 2, 2);
        ActivityController<VideoVodActivity2> player = open(VideoVodActivity2.class, list);
        VideoVodActivity2 page = player.get();
        assertEquals("海边小镇的一天", ((TextView) page.findViewById(R.id.video_name)).getText().toString());
        assertEquals("http://m.tvcast.example/vod/102.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // the page's video goes full screen in landscape and comes back
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.webview)).getWebChromeClient();
        View video = new View(page);
        // The custom view must move into the fullscreen container and the page must request
        // landscape; the callback passed is a no-op.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(page.findViewById(R.id.fullscreen), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        Configuration land = new Configuration(page.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Setting width to the height value makes the configuration landscape. assertSame then
        // checks that the activity handled the change itself instead of being recreated.
        land.screenWidthDp = land.screenHeightDp;
        player.configurationChange(land);
        assertSame(page, player.get());
        assertEquals(page.findViewById(R.id.fullscreen), video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        // Sleeping just over a second makes the reported readTime at least 1. The check below
        // allows 1 to 4 seconds.
        Thread.sleep(1100);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // The posts are awaited only after full teardown; the wait needs exactly one statistics
        // post and one locationStatistics post.
        player.pause().stop().destroy();
        StandIns.waitFor(() -> ContentServer.recorded("statistics").size() == 1
                && ContentServer.recorded("locationStatistics").size() == 1);
        JsonObject log = ContentServer.recorded("statistics").get(0);
        assertEquals(102, log.get("contentId").getAsInt());
        // In these tests, actionType 2 marks reading, 1 favouring, 4 unfavouring and 3 sharing.
        assertEquals(2, log.get("actionType").getAsInt());
        int read = log.get("readTime").getAsInt();
        assertTrue("read time " + read, read >= 1 && read < 5);
        JsonObject location = ContentServer.recorded("locationStatistics").get(0);
        assertEquals(3, location.get("type").getAsInt());
        assertEquals(read, location.get("duration").getAsInt());
        // The last analytics event must carry the same read time as its value.
        assertEquals(read, MobclickAgent.events.get(MobclickAgent.events.size() - 1).value());
    }

    @Test
    public void favouriteOnAndOffFromRowAndFromPlayer() throws Exception {
        ListView list = hotList(loadedMain());
        // Position 1 holds the first content item (id 101); its store view's label changes when it
        // is favoured.
        VodAndTopicItemVo first = (VodAndTopicItemVo) list.getItemAtPosition(1);
        TextView store = row(list, 1).findViewById(R.id.store);
        assertEquals("收藏", store.getText().toString());
        store.performClick();
        // Favouring finishes in the background, so the file is polled. The next test shows that it
        // is not written when the log post fails.
        StandIns.waitFor(() -> VodStroeAction.contains(app, first));
        assertLog(101, 1);
        assertEquals("收藏成功", StandIns.toast());
        assertEquals("取消收藏", ((TextView) row(list, 1).findViewById(R.id.store)).getText().toString());
        row(list, 1).findViewById(R.id.store).performClick();
        StandIns.waitFor(() -> !VodStroeAction.contains(app, first));
        assertLog(101, 4);

        // Position 3 (id 103) is opened in the player, where the store view's selected state shows
        // whether the item is favoured.
        list.performItemClick(row(list, 3), 3, 3);
        VideoVodActivity2 player = open(VideoVodActivity2.class, list).get();
        View star = player.findViewById(R.id.store);
        star.performClick();
        StandIns.waitFor(star::isSelected);
        assertLog(103, 1);
        assertTrue(VodStroeAction.contains(app, (VodAndTopicItemVo) list.getItemAtPosition(3)));
        star.performClick();
        StandIns.waitFor(() -> !star.isSelected());
        assertLog(103, 4);
        assertFalse(VodStroeAction.contains(app, (VodAndTopicItemVo) list.getItemAtPosition(3)));
        // Row and player paths both log store_in and store_out analytics events, in click order.
        assertEquals(List.of("store_in", "store_out", "store_in", "store_out"),
                MobclickAgent.events.stream().map(MobclickAgent.Event::id).filter(s -> s.startsWith("store")).toList());
    }

    @Test
    public void favouriteFileUnchangedWhenLogRefusedOrUnanswered() throws Exception {
        // An item parsed without an id posts contentId 0. That post must not lead to a stored item
        // or a selected star.
        VodAndTopicItemVo noId = new Gson().fromJson(
                "{\"title\":\"x\",\"contentURL\":\"http://m.tvcast.example/vod/101.html\"}", VodAndTopicItemVo.class);
        VideoVodActivity2 player = Robolectric.buildActivity(VideoVodActivity2.class,
                new Intent(app, VideoVodActivity2.class).putExtra("topicItem", noId)).setup().get();
        player.findViewById(R.id.store).performClick();
        settle();
        assertEquals(0, ContentServer.recorded("statistics").get(0).get("contentId").getAsInt());
        assertFalse(VodStroeAction.contains(app, noId));
        assertFalse(player.findViewById(R.id.store).isSelected());

        ListView list = hotList(loadedMain());
        // With the server stopped, the favourite post gets no answer. settle waits for the queued
        // task before the file is checked.
        ContentServer.stop();
        try {
            row(list, 1).findViewById(R.id.store).performClick();
            settle();
        } finally {
            ContentServer.start(ContentServer.port());
        }
        assertFalse(VodStroeAction.contains(app, (VodAndTopicItemVo) list.getItemAtPosition(1)));
    }

    @Test
    public void shareFromRowPostsShareLog() throws Exception {
        ListView list = hotList(loadedMain());
        row(list, 4).findViewById(R.id.share).performClick();
        // Cancelling the share board must post nothing and show no toast.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNull(StandIns.toast());
        row(list, 4).findViewById(R.id.share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board lists five targets. Choosing index 2 posts a share log for item 104 and then
        // shows a success toast.
        assertEquals(5, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(2);
        StandIns.waitFor(() -> ContentServer.recorded("statistics").size() == 1);
        assertLog(104, 3);
        StandIns.waitFor(() -> "分享成功".equals(StandIns.toast()));
    }

    @Test
    public void categoryGridOpensTopicsAndPullsPage() throws Exception {
        MainActivity main = loadedMain();
        main.findViewById(R.id.discover).performClick();
        idle();
        GridView grid = main.findViewById(R.id.catagory);
        StandIns.waitFor(() -> grid.getAdapter() != null);
        // Three categories. The first opens ListUnderGroupActivity, whose first page fills the
        // adapter to 12 positions.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListUnderGroupActivity.class.getName(), next.getComponent().getClassName());
        ListUnderGroupActivity topics = Robolectric.buildActivity(ListUnderGroupActivity.class, next).setup().get();
        assertEquals("美食", ((TextView) topics.findViewById(R.id.catagroy_name)).getText().toString());
        PullToRefreshSwipeListView pull = topics.findViewById(R.id.videolist);
        SwipeListView list = pull.getRefreshableView();
        StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("红烧肉", ((VodAndTopicItemVo) list.getItemAtPosition(1)).getTitle());
        row(list, 1).findViewById(R.id.store).performClick();
        StandIns.waitFor(() -> VodStroeAction.contains(app, (VodAndTopicItemVo) list.getItemAtPosition(1)));

        // A downward pull (positive dy) refreshes: a second request for page 1, with the count
        // unchanged at 12.
        pull(pull, 300);
        StandIns.waitFor(() -> ContentServer.recorded("getTopicList").size() == 2);
        idle();
        assertEquals(12, list.getAdapter().getCount());
        // Upward pulls from the list's end load page 2, giving 17 positions, then page 3. Page 3
        // adds nothing and shows the ContentServer.NO_MORE toast.
        pull(pull, -300);
        StandIns.waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals("topic_1015", ((VodAndTopicItemVo) list.getItemAtPosition(15)).getName());
        pull(pull, -300);
        StandIns.waitFor(() -> ContentServer.NO_MORE.equals(StandIns.toast()));
        assertEquals(17, list.getAdapter().getCount());
        int[] pages = ContentServer.recorded("getTopicList").stream().mapToInt(r -> r.get("pageNo").getAsInt()).toArray();
        assertEquals("[1, 1, 2, 3]", java.util.Arrays.toString(pages));
        // Every topic request must carry categoryId 1, the category tapped first.
        assertTrue(ContentServer.recorded("getTopicList").stream().allMatch(r -> r.get("categoryId").getAsInt() == 1));
    }

    @Test
    public void discoverWithSuccessButNoCategoriesSaysThereIsNoContent() throws Exception {
        MainActivity main = loadedMain();
        ContentServer.stop();
        // A bare JDK HttpServer on ContentServer's port answers every path with the 15-byte
        // status-only body. The app must take this as success with no categories.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", ContentServer.port()), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 15);
            ex.getResponseBody().write("{\"status\":1001}".getBytes());
            ex.close();
        });
        empty.start();
        try {
            main.findViewById(R.id.discover).performClick();
            StandIns.waitFor(() -> "暂时没有内容".equals(StandIns.toast()));
        } finally {
            // stop(0) frees the port at once, so ContentServer can bind it again.
            empty.stop(0);
            ContentServer.start(ContentServer.port());
        }
    }

    @Test
    public void personalTabListsStoredFavouritesAndOpensOne() throws Exception {
        MainActivity main = loadedMain();
        ListView hot = hotList(main);
        VodAndTopicItemVo third = (VodAndTopicItemVo) hot.getItemAtPosition(3), first = (VodAndTopicItemVo) hot.getItemAtPosition(1);
        // The store list keeps insertion order: the third hot item appears at position 1 and the
        // first (id 101) at position 2.
        VodStroeAction.addItem(app, third);
        VodStroeAction.addItem(app, first);
        main.findViewById(R.id.personnel).performClick();
        idle();
        main.findViewById(R.id.my_store).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        ListView list = ((PullToRefreshSwipeListView) store.findViewById(R.id.store_list)).getRefreshableView();
        idle();
        assertEquals(2, list.getAdapter().getCount() - 2);
        assertEquals("十分钟拉伸操", ((TextView) row(list, 1).findViewById(R.id.video_name)).getText().toString());
        assertEquals("取消收藏", ((TextView) row(list, 1).findViewById(R.id.store)).getText().toString());
        assertEquals(101, ((VodAndTopicItemVo) list.getItemAtPosition(2)).getId());
        // After StandIns.bind, the location post made on pause must carry StandIns.HOTEL_ID and
        // StandIns.ROOM_ID.
        StandIns.bind();
        list.performItemClick(row(list, 2), 2, 2);
        ActivityController<VideoVodActivity2> player = open(VideoVodActivity2.class, list);
        assertEquals("早餐里的城市", ((TextView) player.get().findViewById(R.id.video_name)).getText().toString());
        player.pause();
        StandIns.waitFor(() -> ContentServer.recorded("locationStatistics").size() == 1);
        JsonObject location = ContentServer.recorded("locationStatistics").get(0);
        assertEquals(StandIns.HOTEL_ID, location.get("hotelId").getAsInt());
        assertEquals(StandIns.ROOM_ID, location.get("roomId").getAsInt());
        // both rows unfavoured quickly: the first reply reloads the list before the second arrives
        View store1 = row(list, 1).findViewById(R.id.store), store2 = row(list, 2).findViewById(R.id.store);
        store1.performClick();
        store2.performClick();
        // settle waits for both queued unfavour tasks, and both items must be gone from the file.
        settle();
        assertFalse(VodStroeAction.contains(app, third));
        assertFalse(VodStroeAction.contains(app, first));
    }

    @Test
    public void statisticsTasksPostOrReportNoAnswer() throws Exception {
        // The play log task must reach statistics exactly once.
        new PlayLogAsyncTask(app).execute(new StaticsRequestVo());
        StandIns.waitFor(() -> ContentServer.recorded("statistics").size() == 1);

        // A one-element array lets the anonymous listener count onLogNull calls.
        int[] nulls = new int[1];
        OnLogResponeseListener listener = new OnLogResponeseListener() {
            @Override
            public void onLogSuccess(int actionType, LogRespVo result) {
            }

            @Override
            public void onLogNull() {
                nulls[0]++;
            }
        };
        // A null request, and a share request sent while the server is down, must each end in
        // onLogNull. So two calls are awaited, and only the play log is recorded.
        new LogAsyncTask(app, listener).execute((LogReqVo) null);
        ContentServer.stop();
        try {
            LogReqVo share = new LogReqVo();
            share.setContentId(101);
            share.setActionType(3);
            new LogAsyncTask(app, listener).execute(share);
            StandIns.waitFor(() -> nulls[0] == 2);
        } finally {
            ContentServer.start(ContentServer.port());
        }
        assertEquals(1, ContentServer.recorded("statistics").size());
    }

    /**
     * Builds MainActivity and waits for the hot list's adapter. It idles once more so the rows are
     * laid out before tests read them.
     */
    private MainActivity loadedMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = hotList(main);
        StandIns.waitFor(() -> list.getAdapter() != null);
        idle();
        return main;
    }

    private static ListView hotList(Activity main) {
        return ((PullToRefreshSwipeListView) main.findViewById(R.id.videolist)).getRefreshableView();
    }

    /** The row on screen at the list position (0 is the pull header). */
    private static View row(ListView list, int position) {
        idle();
        // A visible row is taken from the list; an off-screen position gets a fresh view from the
        // adapter, not attached to the list.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /**
     * Consumes the next started intent recorded for the activity that owns from, checks that it
     * names type, and builds that activity through setup.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, View from) {
        Intent next = shadowOf((Activity) from.getContext()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Only the most recent statistics post is checked.
     */
    private static void assertLog(int contentId, int actionType) {
        List<JsonObject> logs = ContentServer.recorded("statistics");
        JsonObject last = logs.get(logs.size() - 1);
        assertEquals(contentId, last.get("contentId").getAsInt());
        assertEquals(actionType, last.get("actionType").getAsInt());
    }

    /** A finger dragged by dy pixels over the pull view: down, past the slop, on and up. */
    private static void pull(View view, int dy) {
        idle();
        // An upward drag needs the list at its end, so the selection first moves near the last
        // position.
        if (dy < 0) {
            ListView list = ((PullToRefreshSwipeListView) view).getRefreshableView();
            list.setSelection(list.getCount() - 2);
            idle();
        }
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For dy=300, starting from middle y: down at y, moves to y+40 then y+300, and up at
        // y+300. Events are 20 ms apart from one down time.
        float[] ys = {y, y + Integer.signum(dy) * 40, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Waits until the tasks already queued on AsyncTask's serial executor are done and their results shown. */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker runs only after every earlier
        // task has finished. idle then runs their posted results on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        StandIns.waitFor(() -> done.getCount() == 0);
        idle();
    }

    private static void idle() {
        // Advances the main looper by 50 ms of fake time, running everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
