package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.Backend;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What every test of the app shares: the backend replacement, started once and seeded anew before
 * each test, the backend setting pointed at it, the notification sound known to the media player,
 * and the ways a user touches the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;

    static {
        try {
            backend = new Backend(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("garvirex.backend", backend.url());
    }

    @Before
    public void seedBackend() throws Exception {
        backend.reset();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Stores the seed company's sign-in, as LoginActivity does after a good sign-in. */
    protected static void signedIn() {
        android.content.Context ctx = GarvirexBusiness.getContext();
        Utils.storeStringData(ctx, Utils.VAR_COMPANY_NAME, "Trattoria Demo");
        Utils.storeStringData(ctx, Utils.VAR_COMPANY_UNAME, "demo");
        Utils.storeStringData(ctx, Utils.VAR_PASSWORD, "demo123");
        Utils.storeStringData(ctx, Utils.VAR_COMPANY_ID, "1");
        Utils.storeStringData(ctx, Utils.VAR_COMPANY_CURRENCY, "eur");
        Utils.storeStringData(ctx, Utils.VAR_COMPANY_LOGO, "appscripts/pictures/logo.png");
    }

    /** A finger down and up on the view, as the app's touch listeners expect. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Lets the main looper run, and the backend answer, until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idleFor(100);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the backend's replies arrive for a second, for a screen that shows nothing of them. */
    protected static void letRepliesArrive() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** The URLs the app opens while the run goes: the HTTP layer asks the default cookie handler for each. */
    protected static List<String> urlsOf(Runnable run) {
        List<String> urls = new CopyOnWriteArrayList<>();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            run.run();
        } finally {
            CookieHandler.setDefault(null);
        }
        return urls;
    }

    /** One holder of the adapter bound to a line of three, then, recycled, to a line of one: the quantity it shows. */
    protected static <H extends RecyclerView.ViewHolder> String reboundQuantity(Function<List<JSONObject>, RecyclerView.Adapter<H>> make, int quantityId) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        lines.add(new JSONObject().put("it_name", "Cola").put("it_quantity", "3").put("it_price", "2.50"));
        lines.add(new JSONObject().put("it_name", "Diavola").put("it_quantity", "1").put("it_price", "10.00"));
        RecyclerView.Adapter<H> adapter = make.apply(lines);
        H holder = adapter.onCreateViewHolder(new FrameLayout(GarvirexBusiness.getContext()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("x3", ((TextView) holder.itemView.findViewById(quantityId)).getText().toString());
        adapter.onBindViewHolder(holder, 1);
        return ((TextView) holder.itemView.findViewById(quantityId)).getText().toString();
    }

    /** The first TextView under root (itself included) that shows exactly the text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
