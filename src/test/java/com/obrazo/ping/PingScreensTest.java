/*
 * Exercises the ping screens of a launcher whose first launch was already answered, against the
 * test server's games and servers. The tests cover the games list and its cache, the server list's
 * ping sort and rating, a server's detail chart, the map of the best ping at each place, the help
 * variants, the metrics upload on pause, and PingActivity's drawer. Most tests reach a screen
 * through relaunch, openGame and row, then await asynchronous results within time limits. Location
 * comes from grantLocation and moveTo, which set a GPS last known fix. Static helpers at the end
 * pick drawer items, hand a map to the map screen, read stored readings, check and close help
 * pages, and count uploaded entries for each game.
 */
package com.obrazo.ping;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.navigation.NavigationView;
import com.obrazo.App;
import com.obrazo.host.StandInMap;
import com.obrazo.ping.data.ServerDetailItem;
import com.obrazo.ping.fragment.MapsFragment;
import com.obrazo.ping.fragment.ServerDetailFragment;
import com.obrazo.ping.fragment.ServerFragment;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.GameLatency;
import com.obrazo.sdk.database.dao.GameMetricDAO;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.ui.activities.AboutActivity;
import com.obrazo.ui.activities.ConnectionTestActivity;
import com.obrazo.ui.activities.ContactActivity;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.MyNetworkQualityActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-8: games list, live pings, a server's detail, the map, help variants, metrics upload, PingActivity's drawer (its own launcher entry). */
public class PingScreensTest extends PingTestBase {

    @Test
    public void gamesListShowsTheVisibleGamesOfTheStandInAndCachesAll() throws Exception {
        MainPingActivity activity = relaunch().get();
        RecyclerView games = activity.findViewById(R.id.recyclerView);
        // Both rows are awaited before the count, so the adapter is filled; it shows two games
        // while three end up cached.
        View arena = row(games, 0);
        View sky = row(games, 1);
        assertEquals(2, games.getAdapter().getItemCount());
        assertEquals("Sky Racers", textOf(sky, R.id.name));
        // Sky Racers has three servers, matching the three rows the server test later finds kept
        // for it.
        assertEquals(activity.getString(R.string.ping_servers, 3), textOf(sky, R.id.num_server));
        await("logo and default art", 10000, () -> ((ImageView) arena.findViewById(R.id.imageView)).getDrawable() != null
                && ((ImageView) sky.findViewById(R.id.imageView)).getDrawable() != null);
        assertTrue(server.requests().contains("GET /images/games/arena-legends.png"));
        await("cached games", 10000, () -> DatabaseClient.getAppDatabase().gameListDAO().getAll().size() == 3);
    }

    @Test
    public void gamesListWithoutConnectionShowsTheNoInternetToast() throws Exception {
        String url = System.getProperty("obrazo.metricsUrl");
        // A loopback address on port 1 is expected to refuse connections; the finally block
        // restores the URL so later tests reach the server again.
        System.setProperty("obrazo.metricsUrl", "http://127.0.0.1:1/");
        try {
            MainPingActivity activity = relaunch().get();
            await("toast", 10000, () -> activity.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("obrazo.metricsUrl", url);
        }
    }

    @Test
    public void serversArePingedSortedRatedAndKeptWithTheirGameAndPlace() throws Exception {
        // Location is granted before the start so the pings are saved with the fix whose longitude
        // is checked at the end.
        grantLocation(-6.2, 106.8);
        MainPingActivity activity = relaunch().get();
        RecyclerView list = openGame(activity, 1).requireView().findViewById(R.id.recyclerView);
        // Waiting for row 2 first means all three servers are bound; the unreachable one sorts
        // last.
        View unreachable = row(list, 2);
        // Starting at 1 requires each reachable ping to be at least 1 ms and no lower than the row
        // above it, and below the 999 shown for an unreachable server.
        int previous = 1;
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            int ping = Integer.parseInt(textOf(row, R.id.result_score).replace("ms", ""));
            assertTrue(ping >= previous && ping < 999);
            // The rating bands are below 40, 80 and 150 ms; for example, 45 ms is not below 40 but
            // is below 80, so it reads good.
            assertEquals(activity.getString(ping < 40 ? R.string.excellent : ping < 80 ? R.string.good
                    : ping < 150 ? R.string.fair : R.string.poor), textOf(row, R.id.result_txt));
            previous = ping;
        }
        assertEquals("999ms", textOf(unreachable, R.id.result_score));
        assertEquals(activity.getString(R.string.ping_unreachable), textOf(unreachable, R.id.subtitle));
        // A row that showed a rated server, bound again to the unreachable one, keeps no word.
        RecyclerView.ViewHolder rated = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(rated, 2);
        assertEquals("", textOf(rated.itemView, R.id.result_txt));
        unreachable.performClick();
        assertEquals(activity.getString(R.string.ping_unreachable), ShadowToast.getTextOfLatestToast());

        // All three servers are kept with one ping each; the third, unreachable one keeps its name
        // and URL and counts one failed measurement.
        List<GameInfoMetric> kept = DatabaseClient.getAppDatabase().gameInfoDAO().getNumGamesByName("Sky Racers", -1, false);
        assertEquals(3, kept.size());
        kept.forEach(metric -> assertEquals(1, metric.pingsCount));
        assertEquals("Makassar", kept.get(2).serverName);
        assertEquals("255.255.255.255", kept.get(2).serverUrl);
        assertEquals(1, kept.get(2).failedMeasurementsCount);
        List<GameLatency> readings = DatabaseClient.getAppDatabase().gameLatencyDAO().getLatencies("Sky Racers");
        // Only two latency readings exist, so the failed ping leaves no reading.
        assertEquals(2, readings.size());
        assertEquals(106.8, readings.get(0).longitude, 0);
    }

    @Test
    public void aServerPingedAgainMovesToItsPlaceInTheSortedList() {
        ServerAdapter adapter = new ServerAdapter();
        // The server list is read through a static getter, so it is cleared before the new adapter
        // is filled.
        adapter.clear();
        ServerDetailItem[] items = new ServerDetailItem[3];
        int[] pings = {50, 60, 90};
        // Pings of 50, 60 and 90 ms give the order s0, s1, s2.
        for (int i = 0; i < 3; i++) {
            items[i] = new ServerDetailItem("s" + i, "Arena Legends", null, "10.0.0." + i, "Jakarta");
            items[i].addNewPing(pings[i]);
            adapter.addServer(items[i]);
        }
        // After s2 gets a second ping of 50 and is added again, it is expected first, ahead of s0,
        // with the list still three long, so adding moves it rather than duplicating it.
        items[2].addNewPing(50);
        adapter.addServer(items[2]);
        assertEquals(Arrays.asList(items[2], items[0], items[1]), ServerAdapter.getServers());
    }

    @Test
    public void serverDetailChartsEachLivePingOnceWithItsStats() throws Exception {
        MainPingActivity activity = relaunch().get();
        row(openGame(activity, 0).requireView().findViewById(R.id.recyclerView), 0).performClick();
        idle();
        ServerDetailFragment detail = (ServerDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ServerDetailItem pinged = detail.server;
        // The chart starts with the replayed history, so one entry more means exactly one live
        // ping was charted.
        int replayed = pinged.history.size();
        GameMetricDAO dao = DatabaseClient.getAppDatabase().gameInfoDAO();
        // The wait also requires the stored row to reach two pings and the average text to match,
        // so the checks below see settled values.
        await("a live ping", 10000, () -> detail.chart.getData().getDataSet().getEntryCount() == replayed + 1
                && dao.getServerByName("Arena Legends", pinged.url, false).get(0).pingsCount == 2
                // The stats are shown on the main thread after the row is saved on the io thread.
                && detail.averageView.getText().toString().equals(String.valueOf(pinged.getAve())));

        BarDataSet bars = detail.chart.getData().getDataSet();
        assertEquals(pinged.history.size(), bars.getEntryCount());
        int ping = (int) bars.getEntryForIndex(replayed).getY();
        // Bar colors use bands below 80 and 150 ms; for example, a 100 ms ping is drawn in the
        // fair color.
        assertEquals(ContextCompat.getColor(activity, ping < 80 ? R.color.good_color : ping < 150 ? R.color.fair_color
                : R.color.poor_color), bars.getColor(replayed));
        assertEquals(String.valueOf(pinged.getAve()), detail.averageView.getText().toString());
        assertEquals(activity.getString(R.string.ping_max, pinged.getMax()), detail.maxView.getText().toString());
    }

    @Test
    public void mapButtonAsksForLocationThenMarksTheBestPingOfEachPlace() throws Exception {
        MainPingActivity activity = relaunch().get();
        ServerFragment servers = openGame(activity, 0);
        row(servers.requireView().findViewById(R.id.recyclerView), 0);
        // The map button opens the rationale dialog, and its positive button leads to the
        // permission request answered below.
        servers.requireView().findViewById(R.id.map).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The fix is set before the result is delivered, so the pings after the grant carry the
        // first place's position.
        grantLocation(-6.2, 106.8);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        // The pings so far had no place: nothing to show.
        showMap(activity);
        AlertDialog noData = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(noData.getWindow().getDecorView(), android.R.id.message).startsWith("Come back later"));
        noData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Three readings wait at the first place; going back, moving to the second fix and
        // reopening the game gives three more, six in all.
        await("readings at the first place", 10000, () -> readings().size() == 3);
        servers.goBack();
        idle();
        moveTo(1.35, 103.8);
        servers = openGame(activity, 0);
        await("readings at the second place", 10000, () -> readings().size() == 6);
        servers.requireView().findViewById(R.id.map).performClick();
        idle();
        StandInMap map = showMap(activity);
        // One marker is expected for each of the two places.
        assertEquals(2, map.markers.size());

        map.tap(1);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_assignment_users);
        assertEquals(3, list.getAdapter().getCount());
        GameLatency best = (GameLatency) list.getAdapter().getItem(0);
        // The first list entry is the best: no reading at the same latitude has a lower latency.
        for (GameLatency reading : readings()) {
            assertTrue(reading.latitude != best.latitude || reading.latency >= best.latency);
        }
        assertEquals(map.markers.get(1).getPosition().latitude, best.latitude, 0);
        assertEquals("Best ping: " + best.latency, map.markers.get(1).getTitle());
        // Marker hue is 120 below 80 ms, 60 below 150 ms and 0 otherwise; for example, a best ping
        // of 95 ms gives 60.
        assertEquals(best.latency < 80 ? 120f : best.latency < 150 ? 60f : 0f, StandInMap.hue(map.markers.get(1)), 0);
        assertEquals(String.valueOf(best.latency.intValue()), textOf(list.getAdapter().getView(0, null, list), R.id.ping));
    }

    @Test
    public void infoButtonsShowTheHelpVariants() throws Exception {
        MainPingActivity activity = relaunch().get();
        // The games list's help holds three pages, the server list's only page 2, and a server's
        // detail only page 3.
        row(activity.findViewById(R.id.recyclerView), 0);
        activity.findViewById(R.id.info).performClick();
        closeHelp(activity, R.string.onboarding_ping_1, R.string.onboarding_ping_2, R.string.onboarding_ping_3);
        ServerFragment servers = openGame(activity, 0);
        servers.requireView().findViewById(R.id.info).performClick();
        closeHelp(activity, R.string.onboarding_ping_2);
        row(servers.requireView().findViewById(R.id.recyclerView), 0).performClick();
        idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(R.id.info).performClick();
        closeHelp(activity, R.string.onboarding_ping_3);
    }

    @Test
    public void gameMetricsAreUploadedWhenTheLauncherPauses() throws Exception {
        ActivityController<MainPingActivity> launch = relaunch();
        openGame(launch.get(), 0);
        GameMetricDAO dao = DatabaseClient.getAppDatabase().gameInfoDAO();
        // Three unsent rows must exist before the pause, and the upload and thread counts are
        // taken first so that the waits compare against them.
        await("pings kept", 10000, () -> dao.getNotSentMetric().size() == 3);
        long uploaded = uploadedGames("Arena Legends");
        long schedulers = schedulerThreads();
        launch.pause();
        await("upload", 15000, () -> uploadedGames("Arena Legends") >= uploaded + 3);
        // After upload, every row is marked sent and its ping count goes back to zero.
        await("rows marked sent", 10000, () -> dao.getAll().stream().allMatch(m -> m.isSent && m.pingsCount == 0));
        // The pool the pause made ends with its work.
        await("pause's pool ended", 10000, () -> schedulerThreads() <= schedulers);
    }

    @Test
    public void drawerSwitchesToIndonesianAndOpensTheOtherScreens() throws Exception {
        // Marking the ping help as done keeps the pager from covering PingActivity's first start.
        FirstLaunch.getInstance().isPingOnboardingCompleted(true);
        ActivityController<PingActivity> controller = start(PingActivity.class);
        PingActivity english = controller.get();
        // Opening a game first puts a second fragment on screen, so the single fragment checked
        // after the language switch shows that the screen restarted.
        row(english.findViewById(R.id.recyclerView), 0).performClick();
        idle();
        select(english, R.id.nav_language);
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1).performClick();
        idle();
        assertEquals("id", App.localeHelper.getLanguage(english));
        // The controller returns a new activity instance after the language change recreated it.
        PingActivity indonesian = controller.get();
        assertNotSame(english, indonesian);
        NavigationView drawer = indonesian.findViewById(R.id.nav_view);
        assertEquals("Bahasa", drawer.getMenu().findItem(R.id.nav_language).getTitle().toString());
        // The screen starts again from one games list, whose help opens.
        assertEquals(1, indonesian.getSupportFragmentManager().getFragments().size());
        indonesian.findViewById(R.id.info).performClick();
        idle();
        assertTrue(indonesian.onboardingDialog.isAdded());

        int[] items = {R.id.nav_main_page, R.id.nav_contact, R.id.nav_about, R.id.nav_connection_test, R.id.nav_my_network_quality};
        Class<?>[] screens = {MainActivity.class, ContactActivity.class, AboutActivity.class, ConnectionTestActivity.class,
                MyNetworkQualityActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each next started activity intent is taken off the record when read, so each loop
            // step sees only its own item's intent.
            select(indonesian, items[i]);
            assertEquals(screens[i].getName(), shadowOf(indonesian).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Picks a drawer item; the activity acts on it 300 ms later. */
    static void select(PingActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleFor(300);
    }

    /** Hands the stand-in map to the callback the shown map screen gave getMapAsync (the host has no Play services). */
    static StandInMap showMap(MainPingActivity activity) {
        StandInMap map = new StandInMap();
        ((MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).mapReadyCallback.onMapReady(map.map);
        // Idling lets the map screen act on the map before the caller reads its markers.
        idle();
        return map;
    }

    static List<GameLatency> readings() {
        // Returns the stored readings of Arena Legends, which the map test counts and compares.
        return DatabaseClient.getAppDatabase().gameLatencyDAO().getLatencies("Arena Legends");
    }

    static void closeHelp(MainPingActivity activity, int... pages) {
        idle();
        OnboardingPingDialog help = activity.onboardingDialog;
        // Page descriptions must match the expected strings in order.
        assertEquals(Arrays.stream(pages).mapToObj(activity::getString).collect(toList()),
                help.pages.stream().map(page -> page.description).collect(toList()));
        // With more than one page, skip reaches the finish button; with a single page, finish is
        // clicked at once.
        if (pages.length > 1) {
            click(help, R.id.button_skip);
        }
        click(help, R.id.button_finish);
        // After finish, the dialog is no longer added to its fragment manager.
        assertFalse(help.isAdded());
    }

    static long uploadedGames(String game) {
        // Flattens the games array of each uploaded game_metrics row and counts the entries named
        // after the game; rows from earlier work are counted too, so callers compare against a
        // value taken before.
        return server.rows("game_metrics").stream()
                .flatMap(row -> StreamSupport.stream(row.getAsJsonObject().getAsJsonArray("games").spliterator(), false))
                .filter(metric -> game.equals(metric.getAsJsonObject().get("gameName").getAsString())).count();
    }
}
