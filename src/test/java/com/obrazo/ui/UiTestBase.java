package com.obrazo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrazo.HostTestBase;
import com.obrazo.R;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.ui.activities.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen side as its users reach it: MainActivity with terms and onboarding answered and the permissions
 * granted, then the screens it opens, each started from the intent the app sent.
 */
public abstract class UiTestBase extends HostTestBase {
    /** The main screen's controller: after the screen recreates itself it holds the new instance. */
    protected static ActivityController<MainActivity> mainController;

    /** The main screen goes with the process. */
    @After
    public void endMain() {
        mainController = null;
    }

    /** As HostTestBase.settle, also moving the main looper's clock on so the screens' delayed steps run. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idleFor(50);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** As HostTestBase.await, also moving the main looper's clock on (50 ms a turn). */
    protected static void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        await(what, timeoutMillis, 50, condition);
    }

    /** MainActivity on a later launch (terms, onboarding and permissions answered), once it shows the ranking. */
    protected static MainActivity openMain(boolean measurements) throws Exception {
        return openMain(measurements, main -> { });
    }

    /** As above; `created` sees the activity just created, before its countries and ranks can arrive. */
    protected static MainActivity openMain(boolean measurements, Consumer<MainActivity> created) throws Exception {
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isOnboardingCompleted(true);
        FirstLaunch.getInstance().isMeasurementsAllowed(measurements);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        mainController = Robolectric.buildActivity(MainActivity.class).create();
        created.accept(mainController.get());
        mainController.start().postCreate(null).resume().visible().topActivityResumed(true);
        awaitRanking(mainController.get());
        return mainController.get();
    }

    /** Waits until the main screen shows its country's flag and the ranking rows of the current country. */
    protected static void awaitRanking(Activity main) throws Exception {
        await("country and ranking rows", 15000, () -> main.findViewById(R.id.country).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && ((ViewGroup) main.findViewById(R.id.content_view)).getChildCount() > 0);
    }

    /** The operator names of the ranking rows, top first. */
    protected static List<String> rankingNames(Activity main) {
        ViewGroup rows = main.findViewById(R.id.content_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.folded_operator_name)).getText().toString());
        }
        return names;
    }

    /** Starts the activity that `from` asked for last, with the intent it sent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first shown view that matches, in any window. */
    protected static View find(Predicate<View> match) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View find(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    protected static Predicate<View> id(int id) {
        return v -> v.getId() == id;
    }

    /** Clicks the shown view that matches, then lets the main looper run. */
    protected static void click(Predicate<View> match) throws Exception {
        tap(find(match));
    }

    /** Clicks the activity's view with this id, then lets the main looper run. */
    protected static void press(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    /** Clicks the view (or the row holding it), then lets the main looper run. */
    protected static void tap(View view) throws Exception {
        if (view == null) {
            throw new AssertionError("nothing shown to click");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle(100);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        settle(100);
    }

    /** The content of the dialog shown last. */
    protected static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks an entry of the screen's navigation drawer. */
    protected static void drawer(Activity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(400);
    }
}
