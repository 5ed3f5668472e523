package com.torriria.savorphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.torriria.savorphone.util.SavorContants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;
import stubs.TvBox;

/**
 * Starts the content server (as the JVM's HTTP proxy) and the TV box once per sandbox. A new
 * Robolectric sandbox first stops the stand-ins of the previous one through its keeper thread.
 */
public class StandIns {
    public static final String BOX_IP = "127.0.0.5";
    public static final int HOTEL_ID = 7;
    public static final int ROOM_ID = 301;
    private static final String KEEPER = "stand-ins keeper";
    private static final TvBox BOX;

    static {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(ContentServer.start(0)));
            BOX = new TvBox(BOX_IP, HOTEL_ID, ROOM_ID);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Thread keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                ContentServer.stop();
                BOX.stop();
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
    }

    public static TvBox box() {
        return BOX;
    }

    /** Pairs the app with the box, as a scanned code would. */
    public static void bind() {
        SavorContants.setPlatformUrl(BOX.pairingCode());
    }

    /** The phone's active network of that ConnectivityManager type; -1: none at all. */
    public static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The text of the app's latest custom toast, null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom_toast)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
