/*
 * Covers the splash start-up, guide pages, main tabs and first-run guides, exit on a double back
 * press, pairing with the TV through the scanner, network changes and the share callback screen,
 * all under Robolectric. setUp touches StandIns so its content server and TV box exist, then
 * clears SavorContants so each test starts unpaired. setNetwork fakes both the phone's Wi-Fi
 * address and the active network type. The splash tests step the main looper's clock with idleFor
 * to pass its timed checks, and private fields of SplashActivity and TvBox are reached by
 * reflection where a test must wait on or reset them.
 */
package com.torriria.savorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.torriria.savorphone.lib.PrefsManager;
import com.torriria.savorphone.service.CreateVideoThumbnailsService;
import com.torriria.savorphone.service.LocalFtpService;
import com.torriria.savorphone.ui.activity.GuideActivity;
import com.torriria.savorphone.ui.activity.MainActivity;
import com.torriria.savorphone.ui.activity.SplashActivity;
import com.torriria.savorphone.ui.fragment.DiscoverFragment;
import com.torriria.savorphone.ui.fragment.HotpostFragment;
import com.torriria.savorphone.ui.fragment.PersionnelFragment;
import com.torriria.savorphone.ui.fragment.ProjectionFragment;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.widget.GuideView;
import com.torriria.savorphone.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;

import stubs.TvBox;

/** Jobs 1-5 and 19: start, guide screens, main screen, pairing, network changes, share callback screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {
    /**
     * The toast expected for every rejected scan result.
     */
    private static final String FAILED = "糟糕，连接失败，请检查是否在同一WiFi";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The first use runs StandIns' static block, starting the content server and TV box.
        StandIns.box();
        app = RuntimeEnvironment.getApplication();
        SavorContants.clear();
    }

    @Test
    public void splashStartsServerChecksThumbnailsFindsBoxThenOpensGuideOrMain() throws Exception {
        // One video whose file exists and which has no thumbnail row, so the splash has a video to
        // send to the thumbnail service.
        File video = new File(app.getFilesDir(), "clip.mp4");
        video.createNewFile();
        MediaStoreProvider.register();
        MediaStoreProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 42, "_data", video.getAbsolutePath());
        setNetwork(ConnectivityManager.TYPE_WIFI);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The services start in order: the media server first, then the thumbnail service.
        assertEquals(LocalFtpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent thumbnails = shadowOf(app).getNextStartedService();
        assertEquals(CreateVideoThumbnailsService.class.getName(), thumbnails.getComponent().getClassName());
        assertTrue(thumbnails.hasExtra("orgids"));

        // The box was found once ServerHost holds its address.
        StandIns.waitFor(() -> StandIns.BOX_IP.equals(SavorContants.ServerHost));
        // Finding the box alone does not end the splash.
        assertFalse(splash.isFinishing());
        // Each pass moves the clock 1 s; with the first-start flag still set, the splash then
        // opens the guide pages.
        StandIns.waitFor(() -> {
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return splash.isFinishing();
        });
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // guides seen; the box answers 127.0.0.1, which a phone at 127.0.0.9 never hears: the 5 s guard ends the wait
        PrefsManager.getInstance(app).setFirstStartFalse();
        // Clears the ServerHost left by the first half, so the check below sees this run's result.
        SavorContants.clear();
        // Wi-Fi again, but the phone now claims 127.0.0.9.
        setNetwork(ConnectivityManager.TYPE_WIFI, "127.0.0.9");
        Activity unanswered = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.waitFor(() -> {
            shadowOf(unanswered.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return unanswered.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(unanswered).getNextStartedActivity().getComponent().getClassName());
        // No answer was heard, so ServerHost stays empty.
        assertNull(SavorContants.ServerHost);
    }

    @Test
    public void splashWithoutNetworkOpensMainAfterFiveSecondsOnceGuidesWereSeen() throws Exception {
        PrefsManager.getInstance(app).setFirstStartFalse();
        // No network at all.
        setNetwork(-1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 4.9 s the splash is still open; 100 ms more reaches its 5 s guard and it finishes.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(SavorContants.ServerHost);

        // left within the 5 s: nothing opens later
        Activity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing before the guard fires must cancel it.
        left.finish();
        // 6 s passes the 5 s guard, and still nothing starts.
        shadowOf(left.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void splashOpensMainOnceWhenTheBoxAnswersAfterTheAnimation() throws Exception {
        PrefsManager.getInstance(app).setFirstStartFalse();
        setNetwork(ConnectivityManager.TYPE_WIFI, "127.0.0.9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // animOver marks the end of the animation; mMulticastThread is the thread waiting for the
        // box.
        Field animOver = SplashActivity.class.getDeclaredField("animOver"), worker = SplashActivity.class.getDeclaredField("mMulticastThread");
        animOver.setAccessible(true);
        worker.setAccessible(true);
        // the animation ends before the 5 s guard, then the box answers
        while (!animOver.getBoolean(splash)) {
            // One task at a time, so the loop stops the moment the animation ends, well before the
            // 5 s guard.
            shadowOf(splash.getMainLooper()).runOneTask();
        }
        // The datagram carries the box's address as text.
        byte[] ip = StandIns.BOX_IP.getBytes();
        try (DatagramSocket tv = new DatagramSocket()) {
            // Acts as the box: sends to the phone's address on port 3336 every 20 ms, at most 250
            // times, about 5 s, until the app records ServerHost.
            for (int i = 0; i < 250 && SavorContants.ServerHost == null; i++) {
                tv.send(new DatagramPacket(ip, ip.length, InetAddress.getByName("127.0.0.9"), 3336));
                Thread.sleep(20);
            }
        }
        ((Thread) worker.get(splash)).join(5000);
        // After the worker thread has ended, idling runs what it posted to the main thread.
        shadowOf(splash.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one MainActivity start: the box's answer and the guard do not both open it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guidePagesEndInMain() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Three guide pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the first page opens nothing.
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Jumps to the last page without animation; idling lets the pager lay it out before its
        // view is tapped.
        pager.setCurrentItem(2, false);
        shadowOf(guide.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Tapping the last page opens the main screen and closes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainTabsShowTheirFragments() {
        MainActivity main = startMain();
        // Parallel arrays: tab i must show fragment i.
        int[] tabs = {R.id.discover, R.id.projection, R.id.personnel, R.id.hotspot};
        Class<?>[] fragments = {DiscoverFragment.class, ProjectionFragment.class, PersionnelFragment.class, HotpostFragment.class};
        // Before any click the hotspot tab's fragment is shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_containor) instanceof HotpostFragment);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.fl_containor).getClass());
            // The clicked tab's text colour differs from the next tab's; (i + 1) % 4 wraps the
            // last tab back to the first.
            assertNotEquals(((TextView) main.findViewById(tabs[(i + 1) % tabs.length])).getCurrentTextColor(),
                    ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
        }
    }

    @Test
    public void firstRunGuidesTakeThreeStepsAndTheLastClearsTheFlag() {
        MainActivity main = startMain();
        // Three guides in turn; the first-run flag stays set until the third is dismissed.
        for (int step = 0; step < 3; step++) {
            assertTrue(PrefsManager.getInstance(app).isFirstTime());
            GuideView shown = guideOn(main);
            shown.performClick();
            // A tap removes the guide from the window.
            assertNull(shown.getParent());
        }
        assertNull(guideOn(main));
        assertFalse(PrefsManager.getInstance(app).isFirstTime());
        // Once the flag is cleared, a new main screen shows no guide.
        assertNull(guideOn(startMain()));
    }

    @Test
    public void backPressedTwiceWithinThreeSecondsExits() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出SavorX", StandIns.toast());
        // Kept to be put back after the test.
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        // A manager that allows everything except exit, which it records and turns into an
        // exception so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The second press within 3 s asks the JVM to exit; the SecurityException raised for
            // it is expected.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so a failure cannot leave the exit trap installed for later
            // tests.
            System.setSecurityManager(before);
        }
        // Exit status 0.
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void bindButtonOffWifiOffersTheWifiPicker() throws Exception {
        // With no network at all the bind button shows no dialog.
        setNetwork(-1);
        MainActivity main = startMain();
        main.findViewById(R.id.bind_bottom).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Mobile data counts as off Wi-Fi and brings up the prompt.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.bind_bottom).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请将手机连接至电视所在WiFi", shadowOf(dialog).getMessage().toString());
        // The positive button opens the system Wi-Fi picker and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindOnWifiCallsTheBoxCodeScansItAndBinds() throws Exception {
        // The static shownCode is reset so the wait below only succeeds on a code the box shows in
        // this test.
        Field shown = TvBox.class.getDeclaredField("shownCode");
        shown.setAccessible(true);
        shown.set(null, null);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = startMain();
        RadioButton hot = main.findViewById(R.id.hotspot);
        // Unpaired, the hotspot tab keeps its own label.
        assertEquals(app.getString(R.string.hotspot), hot.getText().toString());

        main.findViewById(R.id.bind_bottom).performClick();
        // A dialog is shown while the box is asked for its code.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIns.waitFor(() -> StandIns.box().pairingCode().equals(TvBox.shownCode()));
        // Then the scanner is started for a result and the dialog is gone.
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner gets the same intent; typing the code and confirming returns result code 11.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ((EditText) capture.findViewById(android.R.id.edit)).setText(TvBox.shownCode());
        capture.findViewById(android.R.id.button1).performClick();
        assertEquals(11, shadowOf(capture).getResultCode());
        // Hands the scanner's result back to the main screen as if it had returned.
        shadowOf(main).receiveResult(scan, 11, shadowOf(capture).getResultIntent());
        shadowOf(main.getMainLooper()).idle();

        // Pairing yields the box's address on port 8080 and the hotel and room ids of the code.
        assertEquals("http://127.0.0.5:8080", SavorContants.PlatformUrl);
        assertEquals(StandIns.HOTEL_ID, SavorContants.hotelid);
        assertEquals(StandIns.ROOM_ID, SavorContants.roomid);
        // Paired, the tab label, bind button background and toast all change.
        assertEquals(app.getString(R.string.on_demand), hot.getText().toString());
        assertEquals(R.drawable.binded, backgroundOf(main.findViewById(R.id.bind_bottom)));
        assertEquals("连接电视成功", StandIns.toast());
    }

    @Test
    public void badScanResultsOnlyShowTheFailureToast() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The local host is set before the main screen starts.
        SavorContants.setLocalHttp("127.0.0.1");
        MainActivity main = startMain();
        // Each code is empty, has a field too few or too many, names an address other than the
        // box, or has no address.
        String[] bad = {"", "127.0.0.5&7", "127.0.0.5&7&301&1", "10.0.0.5&7&301", "box&7&301"};
        Intent scan = new Intent(main, CaptureActivity.class);
        for (String code : bad) {
            // Clearing toasts makes each assertion see only this code's toast.
            ShadowToast.reset();
            main.startActivityForResult(scan, 11);
            shadowOf(main).receiveResult(scan, 11, new Intent().putExtra("scan_result", code));
            shadowOf(main.getMainLooper()).idle();
            // The code is the failure message, so a failing case names itself.
            assertEquals(code, FAILED, StandIns.toast());
        }
        ShadowToast.reset();
        main.startActivityForResult(scan, 11);
        // A cancelled scan with no data shows no toast, pairs nothing and leaves the label alone.
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(main.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(SavorContants.PlatformUrl);
        assertEquals(app.getString(R.string.hotspot), ((TextView) main.findViewById(R.id.hotspot)).getText().toString());
    }

    @Test
    public void losingWifiDropsThePairingAndWifiBackShowsUnbound() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Paired on Wi-Fi before the main screen starts.
        StandIns.bind();
        MainActivity main = startMain();
        TextView hot = main.findViewById(R.id.hotspot);
        assertEquals(app.getString(R.string.on_demand), hot.getText().toString());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Moving to mobile data drops the pairing, yet the label still reads on-demand until Wi-Fi
        // returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertNull(SavorContants.PlatformUrl);
        assertFalse(main.isBind());
        assertEquals(app.getString(R.string.on_demand), hot.getText().toString());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi back: the unbound label and button background return.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertEquals(app.getString(R.string.hotspot), hot.getText().toString());
        assertEquals(R.drawable.disbind, backgroundOf(main.findViewById(R.id.bind_bottom)));
    }

    @Test
    public void shareCallbackScreenStartsAndFinishes() throws Exception {
        // The share callback screen must be exported and finish as soon as it is set up.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** type -1: no network at all. The phone's Wi-Fi address is 127.0.0.1. */
    private void setNetwork(int type) throws Exception {
        // Defaults the phone's Wi-Fi address to 127.0.0.1.
        setNetwork(type, "127.0.0.1");
    }

    private void setNetwork(int type, String phoneIp) throws Exception {
        // The address goes into the WifiManager's connection info, then the active network type is
        // set through StandIns.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(phoneIp));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StandIns.network(type);
    }

    private static GuideView guideOn(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the window's direct children are searched; null when no guide is shown.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static int backgroundOf(View view) {
        // The resource id the background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
