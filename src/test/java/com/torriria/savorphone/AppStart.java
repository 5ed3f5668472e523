/*
 * Drives the app through Robolectric from cold start to a loaded main screen, in a fixed order.
 * First it sets up a Wi-Fi connection with a loopback address. Then it runs the splash, starts the
 * LocalFtpService the splash asked for, and advances the splash's looper until the splash
 * finishes. The next intent leads either through the guide pages or straight to the main activity.
 * There, guide overlays are tapped away and the hot list is awaited before its labels and rows are
 * printed and the window is drawn to a PNG.
 */
package com.torriria.savorphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.torriria.savorphone.service.LocalFtpService;
import com.torriria.savorphone.ui.activity.GuideActivity;
import com.torriria.savorphone.ui.activity.SplashActivity;
import com.torriria.savorphone.widget.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is the host: starts the stand-ins, launches the
 * splash as Android would, follows it into the main screen, prints that screen and saves a picture
 * of it as target/main-screen.png. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the phone is on the room's Wi-Fi, at 127.0.0.1 on this machine
        Application app = RuntimeEnvironment.getApplication();
        // Code that reads the phone's address from WifiManager's connection info gets the loopback
        // address set here.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StandIns.network(ConnectivityManager.TYPE_WIFI);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records service starts instead of running them. So the intent the splash
        // sent is taken here, and LocalFtpService is built and started by hand with start id 1.
        Intent server = shadowOf(splash.getApplication()).getNextStartedService();
        Robolectric.buildService(LocalFtpService.class, server).create().startCommand(0, 1);
        // Each poll advances the splash's main looper by one second of fake time, so its delayed
        // posts run, until it calls finish.
        StandIns.waitFor(() -> {
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return splash.isFinishing();
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash may start GuideActivity or another activity; only the guide must be walked
        // through before the next intent names the main screen.
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = guide.findViewById(R.id.vp_guide);
            // Jumps to page index 2 without animation and idles, so the pager creates that page's
            // view before the click below.
            pager.setCurrentItem(2, false);
            shadowOf(guide.getMainLooper()).idle();
            // The click on the pager's last child view starts the next activity, whose intent is
            // then read from the guide's shadow.
            pager.getChildAt(pager.getChildCount() - 1).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        // The class is resolved from the intent's component name, so this works whichever activity
        // the splash or guide started.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Three rounds, each tapping every GuideView on the decor view and then idling. This lets
        // overlays that only appear after an earlier one is dismissed be tapped too.
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof GuideView) {
                    decor.getChildAt(i).performClick();
                }
            }
            shadowOf(main.getMainLooper()).idle();
        }
        PullToRefreshSwipeListView list = main.findViewById(R.id.videolist);
        // The row loop below needs the adapter, so the list is polled until one is set.
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);

        StringBuilder out = new StringBuilder("Main screen (" + main.getClass().getSimpleName() + ")\nTabs:");
        RadioGroup tabs = main.findViewById(R.id.radiogroup);
        // Each tab child is cast to TextView to read its label; any other child type would throw
        // ClassCastException.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            out.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
        }
        out.append("\nHot list:\n");
        ListAdapter rows = list.getRefreshableView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list.getRefreshableView());
            // Rows without a video_name view are skipped. For the others, video_length is read
            // alongside the name.
            if (row.findViewById(R.id.video_name) != null) {
                out.append("  ").append(((TextView) row.findViewById(R.id.video_name)).getText())
                        .append("  ").append(((TextView) row.findViewById(R.id.video_length)).getText()).append('\n');
            }
        }
        System.out.println(out);

        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels in it.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
