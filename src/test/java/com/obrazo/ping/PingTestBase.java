package com.obrazo.ping;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.obrazo.HostTestBase;
import com.obrazo.host.StartApp;
import com.obrazo.ping.fragment.ServerFragment;
import com.obrazo.sdk.utils.FirstLaunch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CompletableFuture;

import static org.robolectric.Shadows.shadowOf;

/** Starts of the ping launcher, and the host's parts the ping screens need (a location fix, work inspection). */
abstract class PingTestBase extends HostTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    /** A later start: the first launch was answered (measurements off, no more location prompts). */
    static ActivityController<MainPingActivity> relaunch() {
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isPingOnboardingCompleted(true);
        FirstLaunch.getInstance().hideLocationRequest(true);
        return start(MainPingActivity.class);
    }

    /** Starts the activity from its own entry among the manifest's launcher entries, as from the home screen. */
    static <T extends Activity> ActivityController<T> start(Class<T> activity) {
        ActivityController<T> controller = Robolectric.buildActivity(activity,
                StartApp.launchIntent(RuntimeEnvironment.getApplication(), activity.getName())).setup();
        idle();
        return controller;
    }

    static void click(DialogFragment dialog, int id) {
        dialog.requireDialog().findViewById(id).performClick();
        idle();
    }

    static View row(RecyclerView list, int position) throws Exception {
        await("row " + position, 15000, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the game at the position in the launcher's games list: the screen of its servers. */
    static ServerFragment openGame(MainPingActivity activity, int position) throws Exception {
        row(activity.findViewById(R.id.recyclerView), position).performClick();
        idle();
        return (ServerFragment) activity.getSupportFragmentManager().findFragmentByTag("server");
    }

    /** The host grants location and the device has a fix. */
    void grantLocation(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(lat, lon);
    }

    void moveTo(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The unfinished work of the unique name, or null (read off the main thread, in one transaction). */
    WorkSpec pendingWork(String name) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        return CompletableFuture.supplyAsync(() -> workManager.getWorkDatabase().runInTransaction(() -> {
            for (WorkSpec.IdAndState work : workManager.getWorkDatabase().workSpecDao().getWorkSpecIdAndStatesForName(name)) {
                if (!work.state.isFinished()) {
                    return workManager.getWorkDatabase().workSpecDao().getWorkSpec(work.id);
                }
            }
            return null;
        })).get();
    }
}
