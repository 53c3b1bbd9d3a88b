package com.obrazo.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for starting the app on a device (a 360x800 dp phone), with Robolectric as the Android host: starts the
 * stand-in server and points the app at it, creates the manifest's Application (through HostRunner, providers first),
 * launches the manifest's first LAUNCHER activity (or the one named by -Dlauncher=CLASS), runs the main looper until
 * the screen settles, then prints the texts shown (and the descriptions of views without text) and writes
 * target/screenshot.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = serve();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = launchIntent(app, System.getProperty("launcher"));
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        settle(Long.getLong("settleMillis", 3000));

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        System.out.println("== Screen of " + launcher.getSimpleName() + " (" + windows.size() + " windows)");
        for (View window : windows) {
            printTexts(window);
        }
        File png = new File("target/screenshot.png");
        screenshot(windows, png);
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The intent that starts one of the manifest's LAUNCHER entries, as a home screen would: the one whose activity
     * is named, or the first one when no name is given.
     */
    public static Intent launchIntent(Application app, String name) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            entries.add(entry.activityInfo.name);
            if (name == null || name.equals(entry.activityInfo.name)) {
                return new Intent(main).setPackage(null)
                        .setComponent(new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new IllegalArgumentException("No launcher entry " + name + "; the manifest's entries: " + entries);
    }

    /** Starts a stand-in server and points the app at it (system properties obrazo.apiUrl, obrazo.metricsUrl). */
    public static StandInServer serve() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("obrazo.apiUrl", server.apiUrl());
        System.setProperty("obrazo.metricsUrl", server.url());
        return server;
    }

    /** Runs what the main looper has while background work (network, database) hands results back. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Draws the windows bottom to top (by window type: the activity, then dialogs) as the window manager places them:
     * each is measured and laid out from its own layout parameters within the first window's size, put where its
     * gravity and offsets say, with the dim behind it that its flags ask for.
     */
    static void screenshot(List<View> windows, File png) throws Exception {
        List<View> ordered = new ArrayList<>(windows);
        ordered.sort(Comparator.comparingInt(window -> params(window).type));
        View first = ordered.get(0);
        int width = Math.max(first.getWidth(), 1);
        int height = Math.max(first.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : ordered) {
            WindowManager.LayoutParams params = params(window);
            if (window != first) {
                window.measure(spec(params.width, width), spec(params.height, height));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.LEFT : params.gravity,
                    window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** Measure spec for a window dimension: match parent or wrap content within the screen, or a fixed size. */
    static int spec(int size, int screen) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
