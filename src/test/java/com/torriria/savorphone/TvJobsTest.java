/*
 * Drives the app's TV screens under Robolectric against a TvBox, checking both what reaches the
 * box and what the phone shows. On the box side that is prepare requests, session id, asset url,
 * length, downloads and rotation; on the phone it is the clock, seek bar, play/pause icon and
 * toasts. Robolectric only records the Intents an activity starts, so each test takes that Intent
 * from the previous screen and builds the next activity from it by hand. Time on the paused main
 * looper moves only through idleFor, while work on other threads is awaited with StandIns.waitFor.
 * The shown helper counts prepares relative to a count taken just before a screen opens, so
 * requests sent earlier in the test do not disturb the checks.
 */
package com.torriria.savorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.torriria.savorphone.action.VodStroeAction;
import com.torriria.savorphone.infovo.BasePrepareInfo;
import com.torriria.savorphone.infovo.ModelVideo;
import com.torriria.savorphone.lib.PrefsManager;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.net.bean.PrepareResponseVo;
import com.torriria.savorphone.platformvo.VodAndTopicItemVo;
import com.torriria.savorphone.service.ExitTvService;
import com.torriria.savorphone.service.LocalFtpService;
import com.torriria.savorphone.ui.activity.MainActivity;
import com.torriria.savorphone.ui.activity.PhotoPlayActivity;
import com.torriria.savorphone.ui.activity.PhotoShareActivity;
import com.torriria.savorphone.ui.activity.SlidesActivity;
import com.torriria.savorphone.ui.activity.Video2ScreenActivity;
import com.torriria.savorphone.ui.activity.VideoShareActivity;
import com.torriria.savorphone.ui.activity.VideoVodActivity;
import com.torriria.savorphone.util.SavorContants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.ContentServer;
import stubs.TvBox;

/** Jobs 8, 14, 15, 16: VODs, photos, slideshows and phone videos on the TV box, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {
    /**
     * Shared box whose current session and recorded requests (by function name) the assertions
     * read.
     */
    private final TvBox box = StandIns.box();
    private SavorApplication app;
    private ServiceController<LocalFtpService> ftp;
    /**
     * Set only by hotList and read by tapVod and tvErrorsReachTheUser, so tapVod must follow a
     * hotList call in the same test.
     */
    private Activity main;
    /**
     * Decremented by each photo call, giving datetaken -1, -2, -3 in call order; JUnit makes a
     * fresh instance per test, so it restarts at 0.
     */
    private int taken;

    @Before
    public void setUp() {
        app = (SavorApplication) RuntimeEnvironment.getApplication();
        StandIns.network(ConnectivityManager.TYPE_WIFI);
        SavorContants.setLocalHttp("127.0.0.1");
        StandIns.bind();
        // Only created, never started; tearDown destroys it after every test.
        ftp = Robolectric.buildService(LocalFtpService.class).create();
        // Registered before any share screen is built, so the rows added later by photo and the
        // video test are what those screens query.
        MediaStoreProvider.register();
    }

    @After
    public void tearDown() {
        ftp.destroy();
    }

    @Test
    public void vodFromHotListPlaysOnTvAndStopsWhenLeft() {
        ActivityController<VideoVodActivity> player = tapVod(hotList(), 4); // vod 104, 95 s
        VideoVodActivity vod = player.get();
        TvBox.Session first = box.session();
        assertEquals("http://m.tvcast.example/vod/104.html", first.item.get("asseturl").getAsString());
        // Length is in milliseconds: 95 s gives 95000.
        assertEquals(95000, first.length);
        TextView clock = vod.findViewById(R.id.current);
        SeekBar bar = vod.findViewById(R.id.sb_seek);
        // A clock past 00:00:00 shows that the phone is polling the box's position.
        StandIns.waitFor(() -> clock.getText().toString().matches("00:00:0[1-9]"));
        View star = vod.findViewById(R.id.store); // favourite from the TV player: add log, then the file
        star.performClick();
        StandIns.waitFor(star::isSelected);
        // Takes the newest statistics record, since earlier actions may also have logged;
        // contentId 104 with actionType 1 is the add.
        List<JsonObject> logs = ContentServer.recorded("statistics");
        JsonObject log = logs.get(logs.size() - 1);
        assertEquals(104, log.get("contentId").getAsInt());
        assertEquals(1, log.get("actionType").getAsInt());
        assertTrue(VodStroeAction.contains(app, (VodAndTopicItemVo) vod.getIntent().getSerializableExtra("voditem")));

        // The icon shows the state: pause while playing, play while paused, so after these two
        // taps the box session must be paused.
        tap(vod, R.drawable.pause);
        tap(vod, R.drawable.play);
        assertFalse(first.playing());
        // Progress is in seconds and the box position in milliseconds: 94 becomes 94000, one
        // second before the 95 s end.
        drag(bar, 94);
        StandIns.waitFor(() -> first.position() == 94000);
        tap(vod, R.drawable.pause);
        assertTrue(first.playing());
        // After resuming with one second left, playback reaches the end and the phone resets the
        // bar to 0 and the icon to play.
        StandIns.waitFor(() -> bar.getProgress() == 0 && button(vod) == R.drawable.play);
        assertEquals("00:00:00", clock.getText().toString());

        // Tapping after the end starts a new session rather than resuming the old one, and the app
        // adopts its id.
        tap(vod, R.drawable.pause);
        assertNotEquals(first.id, box.session().id);
        assertEquals(app.getSessionID(), box.session().id);
        player.pause().stop().destroy();
        // Leaving the player asks for ExitTvService; Robolectric only records the start, so the
        // test runs the service itself.
        Intent exit = shadowOf(app).getNextStartedService();
        assertEquals(ExitTvService.class.getName(), exit.getComponent().getClassName());
        Robolectric.buildService(ExitTvService.class, exit).create().startCommand(0, 1);
        StandIns.waitFor(() -> box.session().stopped);
        pollingEnded();
    }

    @Test
    public void photoOnTvSwipesRotatesAndStops() throws IOException {
        // Photos a and b stay small, while c is padded by 1100 KiB so that it goes through
        // compression into a smaller copy under GalleyPath.
        File small = photo("a", 0);
        File second = photo("b", 0);
        File large = photo("c", 1100 * 1024);
        Activity share = photoShare();
        ((GridView) share.findViewById(R.id.photos)).performItemClick(null, 0, 0);
        // Counted after the grid tap, so shown can check the first, second and third prepares sent
        // by the player itself.
        int prepares = box.requests("prepare").size();
        ActivityController<PhotoPlayActivity> player = Robolectric.buildActivity(PhotoPlayActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        PhotoPlayActivity play = player.get();
        ViewPager pager = play.findViewById(R.id.viewpager);
        StandIns.waitFor(() -> pager.getAdapter() != null);
        idleFor(1000);
        String smallUrl = SavorContants.LocalUrl + small.getAbsolutePath();
        // Small photos are sent by their own path, after the page has been held for a second.
        shown(prepares + 1, smallUrl);
        assertEquals(Integer.valueOf((int) small.length()), box.downloads().get(smallUrl));

        ((ViewGroup) play.findViewById(R.id.rl_bottom)).getChildAt(0).performClick();
        StandIns.waitFor(() -> rotated(pager) == 1);
        assertEquals(90, box.session().rotation);

        // Page 1 is held only half a second; the count of prepares + 2 below shows that nothing
        // was sent for it.
        pager.setCurrentItem(1);
        idleFor(500);
        pager.setCurrentItem(2);
        // Rotation does not carry over to the newly shown page.
        assertEquals(0, rotated(pager));
        swipeWhileCompressing(pager, 1, 1000);
        String copyUrl = SavorContants.LocalUrl + app.GalleyPath + "c.jpg";
        // Even though the user left page 2 while it compressed, the box still receives c's
        // compressed copy.
        shown(prepares + 2, copyUrl);
        File copy = new File(app.GalleyPath + "c.jpg");
        assertTrue(copy.length() < large.length());
        assertEquals(Integer.valueOf((int) copy.length()), box.downloads().get(copyUrl));
        idleFor(1000);
        // Page 1, now held a full second, is sent third.
        shown(prepares + 3, SavorContants.LocalUrl + second.getAbsolutePath());

        pager.setCurrentItem(0); // left within a second of a swipe
        player.pause().stop();
        StandIns.waitFor(() -> box.session().stopped);
        player.destroy();
        List<Runnable> started = new ArrayList<>();
        // From here on, any AsyncTask the app executes lands in started instead of running, so an
        // empty list proves none began.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        idleFor(1000);
        assertEquals(List.of(), started);
        // Leaving within a second of the swipe sends no further prepare.
        assertEquals(prepares + 3, box.requests("prepare").size());
    }

    @Test
    public void slideshowShowsNextPhotoFiveSecondsAfterEachPrepare() throws IOException {
        String url0 = SavorContants.LocalUrl + photo("a", 0).getAbsolutePath();
        // The 1100 KiB padding makes b go through compression, so the box gets the copy under
        // GalleyPath rather than b's own path.
        photo("b", 1100 * 1024);
        String copyUrl = SavorContants.LocalUrl + app.GalleyPath + "b.jpg";
        Activity share = photoShare();
        // Enters choose mode, checks all photos and starts the slideshow, which opens
        // SlidesActivity.
        share.findViewById(R.id.choose).performClick();
        ((CheckBox) share.findViewById(R.id.checkall)).setChecked(true);
        share.findViewById(R.id.show).performClick();
        int prepares = box.requests("prepare").size();
        ActivityController<SlidesActivity> slides = Robolectric.buildActivity(SlidesActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        ViewPager pager = slides.get().findViewById(R.id.viewpager);
        shown(prepares + 1, url0);
        idleFor(4000);
        assertEquals(0, pager.getCurrentItem());
        // The swipe lands as b's compression begins; the box still gets b's copy, yet the pager
        // remains on page 0.
        swipeWhileCompressing(pager, 0, 1000);
        shown(prepares + 2, copyUrl);
        idleFor(4000);
        assertEquals(0, pager.getCurrentItem());
        idleFor(1000);
        // Page 1 comes five seconds after the second prepare, not after the swipe, so timing
        // counts from each prepare.
        assertEquals(1, pager.getCurrentItem());
        shown(prepares + 3, copyUrl);
        idleFor(5000);
        // With two photos the show wraps back to page 0 and sends a again as the fourth prepare.
        assertEquals(0, pager.getCurrentItem());
        shown(prepares + 4, url0);

        slides.pause().stop();
        StandIns.waitFor(() -> box.session().stopped);
        // Once stopped, the show no longer advances even after a full interval.
        idleFor(5000);
        assertEquals(0, pager.getCurrentItem());
        slides.destroy();
    }

    @Test
    public void phoneVideoPlaysPausesSeeksEndsAndReplays() throws IOException {
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 64 KiB of zeros, whose byte count the download check compares against.
            out.write(new byte[64 * 1024]);
        }
        // Newest by datetaken, so it is grid item 0; its 4000 ms duration becomes the session
        // length.
        MediaStoreProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 1, "_data", clip.getAbsolutePath(),
                "title", "clip", "duration", 4000L, "datetaken", 3);
        // an older video whose file is gone, then one still on disk
        MediaStoreProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 2,
                "_data", new File(app.getCacheDir(), "gone.mp4").getAbsolutePath(), "title", "gone", "datetaken", 2);
        File garden = new File(app.getCacheDir(), "garden.mp4");
        garden.createNewFile();
        MediaStoreProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 3, "_data", garden.getAbsolutePath(),
                "title", "garden", "datetaken", 1);
        Activity share = Robolectric.buildActivity(VideoShareActivity.class).setup().get();
        GridView grid = share.findViewById(R.id.videos);
        StandIns.waitFor(() -> grid.getAdapter() != null);
        // The row whose file is missing is dropped, leaving clip and then garden.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("garden", ((ModelVideo) grid.getAdapter().getItem(1)).getAssetname());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ActivityController<Video2ScreenActivity> player = Robolectric.buildActivity(Video2ScreenActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        Video2ScreenActivity video = player.get();
        String url = SavorContants.LocalUrl + clip.getAbsolutePath();
        // The pause icon means playback has started on the box.
        StandIns.waitFor(() -> button(video) == R.drawable.pause);
        TvBox.Session first = box.session();
        assertEquals(url, first.item.get("asseturl").getAsString());
        assertEquals(4000, first.length);
        assertEquals(Integer.valueOf(64 * 1024), box.downloads().get(url));
        SeekBar bar = video.findViewById(R.id.sb_seek);
        StandIns.waitFor(() -> bar.getProgress() > 0);

        tap(video, R.drawable.play);
        assertFalse(first.playing());
        // Seeking to 3 s of 4 s gives a box position of 3000 ms.
        drag(bar, 3);
        StandIns.waitFor(() -> first.position() == 3000);
        tap(video, R.drawable.pause);
        // The last second plays out to the end, and the bar and icon reset as in the VOD player.
        StandIns.waitFor(() -> bar.getProgress() == 0 && button(video) == R.drawable.play);

        tap(video, R.drawable.pause);
        TvBox.Session again = box.session();
        assertNotEquals(first.id, again.id);
        // A replay gets a new session, and the phone's position queries must switch to its id.
        StandIns.waitFor(() -> box.requests("query").stream().anyMatch(q -> q.get("sessionid").getAsInt() == again.id));
        player.pause().stop().destroy();
        pollingEnded();
    }

    @Test
    public void tvScreensStayPortraitSoTurningThePhoneKeepsTheTvSession() throws Exception {
        for (Class<?> screen : List.of(VideoVodActivity.class, Video2ScreenActivity.class, PhotoPlayActivity.class, SlidesActivity.class)) {
            // Read from the manifest; a fixed portrait orientation means turning the phone never
            // recreates these activities, whereas leaving them stops the box session in the other
            // tests.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).screenOrientation);
        }
    }

    @Test
    public void tvErrorsReachTheUser() throws IOException {
        ListView list = hotList();
        // the box's way to the content server now ends at the phone's media server, which lacks the video:
        // the box refuses the prepare with its info text
        String proxyPort = System.getProperty("http.proxyPort");
        // Restored in the finally block so later tests see the old value even if the wait times
        // out.
        System.setProperty("http.proxyPort", "8080");
        try {
            list.performItemClick(null, 1, 1);
            StandIns.waitFor(() -> ShadowToast.showedCustomToast(TvBox.CANNOT_LOAD, R.id.custom_toast));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // A refused prepare opens no player.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 1 again, now that the proxy setting is restored, succeeds and opens the player.
        ActivityController<VideoVodActivity> player = tapVod(list, 1);
        VideoVodActivity vod = player.get();
        // Pointing the platform url at another host makes the play tap fail, which the user sees
        // as the bad_wifi toast.
        SavorContants.setPlatformUrl("127.0.0.9&" + StandIns.HOTEL_ID + "&" + StandIns.ROOM_ID);
        vod.findViewById(R.id.play).performClick();
        StandIns.waitFor(() -> ShadowToast.showedCustomToast(app.getString(R.string.bad_wifi), R.id.custom_toast));

        // another phone takes the TV: the player's session is gone, its query answers -1
        StandIns.bind();
        BasePrepareInfo other = new BasePrepareInfo();
        other.setFunction("prepare");
        other.setAsseturl("http://m.tvcast.example/vod/102.html");
        other.setPlay(1);
        // Posted directly through ConnectRest, so the app's player did not send this prepare; the
        // test expects the error toast and the player to finish.
        ConnectRest.postForObject(SavorContants.PlatformUrl, other, PrepareResponseVo.class, app);
        StandIns.waitFor(() -> ShadowToast.showedCustomToast("播放异常", R.id.custom_toast) && vod.isFinishing());
        player.pause().stop().destroy();
    }

    private ListView hotList() {
        // Clears the first-start flag before MainActivity is built.
        PrefsManager.getInstance(app).setFirstStartFalse();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list sits inside the pull-to-refresh wrapper; getRefreshableView returns the inner
        // ListView, which the taps target.
        ListView list = ((PullToRefreshSwipeListView) main.findViewById(R.id.videolist)).getRefreshableView();
        StandIns.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps a hot list row (the list has a header row) and opens the player it starts once the TV has prepared. */
    private ActivityController<VideoVodActivity> tapVod(ListView list, int row) {
        list.performItemClick(null, row, row);
        // Peek leaves the Intent queued so that getNextStartedActivity can take it for building
        // the player.
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(VideoVodActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private Activity photoShare() {
        Activity share = Robolectric.buildActivity(PhotoShareActivity.class).setup().get();
        AdapterView<?> grid = share.findViewById(R.id.photos);
        StandIns.waitFor(() -> grid.getAdapter() != null);
        return share;
    }

    /** A JPEG on disk, padded to the size wanted, listed in the media store as older than the ones before. */
    private File photo(String title, int padding) throws IOException {
        File file = new File(app.getCacheDir(), title + ".jpg");
        // A 64x48 RGB image is written as JPEG, then the padding is appended, so file.length()
        // covers both parts.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[padding]);
        }
        MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", file.getAbsolutePath(), "title", title,
                "_size", file.length(), "mime_type", "image/jpeg", "datetaken", --taken);
        return file;
    }

    /** Waits until the box has had that many prepares, shows the url and the app holds its session. */
    private void shown(int prepares, String url) {
        // Identity against the latest prepare ensures the session did not come from an earlier
        // one, and the app must hold that session's id.
        StandIns.waitFor(() -> box.requests("prepare").size() == prepares && box.session() != null
                && box.session().item == box.requests("prepare").get(prepares - 1)
                && url.equals(box.session().item.get("asseturl").getAsString()) && app.getSessionID() == box.session().id);
    }

    /** Taps the player's play button and waits until it shows the given icon. */
    private static void tap(Activity player, int icon) {
        player.findViewById(R.id.play).performClick();
        StandIns.waitFor(() -> button(player) == icon);
    }

    private static int button(Activity player) {
        // Robolectric reports the drawable resource the button background came from, which is
        // compared against the icon ids.
        return shadowOf(player.findViewById(R.id.play).getBackground()).getCreatedFromResId();
    }

    private static void drag(SeekBar bar, int seconds) {
        // Starting and stopping tracking around setProgress mimics a finger drag, since a
        // setProgress call from code alone reports fromUser as false.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(seconds);
        listener.onStopTrackingTouch(bar);
    }

    /** Lets ms pass; the user swipes to page just after the photo due by then has begun its compression. */
    private static void swipeWhileCompressing(ViewPager pager, int page, long ms) {
        // Posted before idling, so it runs at the ms mark alongside the work the player has due by
        // then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> pager.setCurrentItem(page), ms);
        idleFor(ms);
    }

    private static int rotated(ViewGroup pager) {
        int count = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps only the nearby pages as children, so this counts rotated pages
            // among those.
            count += pager.getChildAt(i).getRotation() == 90f ? 1 : 0;
        }
        return count;
    }

    /** The players' position poll threads end when the players are left. */
    private static void pollingEnded() {
        // Scans every live thread for a PauseableThread instance.
        StandIns.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PauseableThread));
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
