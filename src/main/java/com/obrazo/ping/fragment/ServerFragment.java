/*
 * Lists a game's servers and keeps re-measuring their round-trip time while the fragment is
 * resumed. onResume starts a timer, and on each tick the game's servers are walked on an io
 * thread. For each one, startPing resolves and pings the host, folds the time into one
 * ServerDetailItem per url kept in itemsByUrl, and may store a metric and a location-tagged
 * latency row; the items then reach the adapter on the main thread one second apart. onPause
 * disposes the timer. game must be set before the view is created, and the map button goes through
 * location-permission dialogs before MapsFragment replaces this fragment.
 */
package com.obrazo.ping.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.App;
import com.obrazo.ping.ItemClickListener;
import com.obrazo.ping.R;
import com.obrazo.ping.ServerAdapter;
import com.obrazo.ping.data.ServerDetailItem;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.GameLatency;
import com.obrazo.sdk.database.dao.GameLatencyDAO;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.networking.beans.response.Server;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.ping.AndroidPing;
import com.obrazo.sdk.ping.Ping;
import com.obrazo.sdk.ping.PingResult;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.Utils;
import com.obrazo.sdk.workers.CollectGameWorker;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ServerFragment extends Fragment implements ItemClickListener {

    public ServerAdapter adapter = new ServerAdapter();
    public CompositeDisposable disposables = new CompositeDisposable();
    public Game game;
    public GamesFragment.OnBoardingListener listener;
    public TextView progressText;
    public View cardView;
    /**
     * One item per server url for the current measuring session, so repeated rounds add pings to
     * the same item instead of creating new ones; startPinging replaces the map, so a resume
     * starts with fresh items.
     */
    public Map<String, ServerDetailItem> itemsByUrl = new HashMap<>();
    /**
     * Shared by every instance and filled lazily when saveLatency first stores a row.
     */
    public static GameLatencyDAO latencyDao;
    /**
     * When false, startPing still measures and shows results but skips saveResults, so nothing is
     * stored. Defaults to true and is overwritten from Settings in onViewCreated when settings
     * exist.
     */
    public boolean measureInForeground = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ping, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        progressText = view.findViewById(R.id.progress_text);
        cardView = view.findViewById(R.id.card2);
        // The listener is static, so the fragment whose view was created last receives clicks from
        // every ServerAdapter.
        ServerAdapter.clickListener = this;
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // game is read without a null check here and in the ping path, so setGame must be called
        // before the fragment's view is created.
        String gameName = game.name;
        if (gameName != null) {
            ((TextView) view.findViewById(R.id.title)).setText(gameName);
            ((App) requireActivity().getApplication()).getAnalytics()
                    .log(requireActivity(), "game_selected_" + gameName);
        }
        view.findViewById(R.id.info).setOnClickListener(this::onInfoClicked);
        view.findViewById(R.id.map).setOnClickListener(this::onMapClicked);

        ImageView image = view.findViewById(R.id.logo);
        // subtitle is used as the logo image address; game_default replaces it when loading fails,
        // and an empty subtitle leaves the layout's own image.
        if (!game.subtitle.isEmpty()) {
            Picasso.get().load(game.subtitle).error(R.drawable.game_default).into(image);
        }

        Settings settings = SettingsManager.getInstance().getSettings();
        if (settings != null) {
            measureInForeground = settings.foregroundGameMeasurement();
        }
    }

    private void onMapClicked(View view) {
        checkLocationPermission();
    }

    private void onInfoClicked(View view) {
        listener.showOnBoarding(2);
    }

    private void onBackClicked(View view) {
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPinging();
    }

    @Override
    public void onPause() {
        disposables.clear();
        super.onPause();
    }

    public final void startPinging() {
        itemsByUrl = new HashMap<>();
        // The progress text and card show only until the first server reaches the list;
        // addServerToList hides them again.
        if (adapter.getItemCount() == 0) {
            progressText.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }

        // The first round starts after 100 ms and then repeats with five seconds plus one second
        // per server: with 3 servers the period is 5000 + 3 * 1000 = 8000 ms, which leaves room
        // for the 1000 ms spacing each server gets in pingServers. Any error ends the interval,
        // which restarts only on the next onResume.
        final Disposable d = Observable.interval(100L, 5000 + game.getServers().size() * 1000, TimeUnit.MILLISECONDS)
                .flatMap(this::pingServers)
                .doOnError(ServerFragment::logObservableError)
                .subscribeOn(Schedulers.io())
                // The error is logged above; handing it to the subscriber keeps Rx from raising it.
                .subscribe(round -> { }, error -> { });
        disposables.add(d);
    }

    /**
     * Pings the servers in list order on an io thread, then concatMap holds each finished item for
     * one second before the next, so rows appear one at a time. Each emitted value is the
     * Disposable of the display step, not the item.
     */
    private ObservableSource<? extends Disposable> pingServers(Object tick) throws Exception {
        return Observable.fromIterable(game.getServers())
                .subscribeOn(Schedulers.io())
                .map(this::startPing)
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(ServerFragment::delayItem)
                .doOnError(ServerFragment::logThrowable)
                .map(this::displayServer);
    }

    /**
     * The delay in delayItem emits on RxJava's computation scheduler; subscribing the Single on
     * the main thread makes doFinally, and so the adapter and view changes, run there.
     */
    private Disposable displayServer(ServerDetailItem item) throws Exception {
        return Single.just(item).subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> addServerToList(item)).subscribe();
    }

    private void addServerToList(ServerDetailItem item) throws Exception {
        adapter.addServer(item);
        progressText.setVisibility(View.INVISIBLE);
        cardView.setVisibility(View.INVISIBLE);
    }

    public static ObservableSource<ServerDetailItem> delayItem(ServerDetailItem it) throws Exception {
        return Observable.just(it).delay(1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on an io thread for each server on each tick, doing a blocking database read and a
     * network ping. It returns the shared item for this url with the newest time, or with the
     * unreachable value when resolving or pinging throws, and stores the result when foreground
     * measuring is on.
     */
    public ServerDetailItem startPing(Server server) {
        List<GameInfoMetric> previousResults =
                DatabaseClient.getAppDatabase().gameInfoDAO().getServerByName(game.name, server.url, false);
        GameInfoMetric previousResult;

        // When nothing is stored for this server, a metric of this server with no pings yet is
        // passed, so the saved row carries the game, url and name that the lookup above matches.
        if (!previousResults.isEmpty()) {
            previousResult = previousResults.get(0);
        } else {
            previousResult = new GameInfoMetric(game.name, server.url, server.name, 0, 0, 0, null);
        }

        ServerDetailItem item;
        // Reusing the item keeps its ping history growing across rounds within one session.
        if (itemsByUrl.containsKey(server.url)) {
            item = itemsByUrl.get(server.url);
        } else {
            item = new ServerDetailItem(server.name, game.name,null,
                    server.url, server.location);
        }
        itemsByUrl.put(server.url, item);
        try {
            InetAddress ip = InetAddress.getByName(server.url);
            // Each attempt has a 1000 ms timeout. A non-positive time falls through to the system
            // ping. Times are rounded up, so a sub-millisecond answer does not read as 0 (999).
            PingResult result = Ping.onAddress(ip).setTimeOutMillis(1000).doPing();
            if (result.getTimeTaken() > 0) {
                item.addNewPing((int) Math.ceil(result.getTimeTaken()));
            } else {
                // Fall back to the system ping when the first attempt gives no time
                AndroidPing ping = new AndroidPing(ip);
                ping.setTimeoutMs(1000);
                ping.run();
                item.addNewPing((int) Math.ceil(ping.value));
            }
        } catch (Throwable t) {
            // Any failure, including a host name that cannot be resolved, sets the unreachable
            // marker directly rather than through addNewPing.
            item.ping = CollectGameWorker.UNREACHABLE_PING;
        }

        // Only that exact marker value gets the unreachable text; otherwise the description is
        // cleared, so a server that recovers loses the old message.
        if (item.ping == CollectGameWorker.UNREACHABLE_PING) {
            item.description = getString(R.string.ping_unreachable);
        } else {
            item.description = "";
        }

        if (measureInForeground) {
            saveResults(item, previousResult, requireContext());
        }
        return item;
    }

    /**
     * Folds one new ping into the stored metric for this server, hands it to CollectGameWorker and
     * then tries to record a latency row. From startPing lastResult is never null, so the else
     * branch serves only other callers.
     */
    public static void saveResults(ServerDetailItem item, GameInfoMetric lastResult, Context context) {
        GameInfoMetric metric;
        if (lastResult != null) {
            metric = lastResult;
            // Jitter is set from the rounded old mean and the new ping before the mean moves. The
            // mean is a running average: an old latency of 40 over 3 pings plus a new 60 gives (40
            // * 3 + 60) / 4 = 45.
            metric.setJitter(Math.round(metric.latency), item.ping);
            metric.latency = (metric.latency * metric.pingsCount + item.ping) / (metric.pingsCount + 1);
        } else {
            metric = new GameInfoMetric(item.game, item.url, item.name,
                    (float) item.ping, item.history.size() + 1.0F, 0.0F, null);
        }

        // Unreachable results count as failures and, on the branch above, are still averaged into
        // the latency.
        if (item.ping >= CollectGameWorker.UNREACHABLE_PING) {
            metric.failedMeasurementsCount++;
        }

        // The count rises only after the average above used the old count. The sending flags and
        // sequence id are reset so the metric counts as new, unsent data.
        metric.pingsCount++;
        metric.isSending = false;
        metric.isSent = false;
        metric.measurementSequenceId = null;
        CollectGameWorker.collectGameInfoForeground(context, metric);
        saveLatency(metric, item, context);
    }

    /**
     * Stores a latency row only in the game ping app, and only when the metric has non-zero
     * latitude, longitude and latency and the latency is below the unreachable marker. Otherwise,
     * when the longitude is 0, it asks TrackingHelper to update the location; the callback passed
     * does nothing beyond the base call, and no row is written for this ping.
     */
    public static void saveLatency(GameInfoMetric metric, ServerDetailItem item, Context context) {
        if (Utils.isGamePingApp() && metric.latitude != 0 && metric.longitude != 0 &&
                metric.latency != 0 && !(metric.latency >= CollectGameWorker.UNREACHABLE_PING)) {
            if (latencyDao == null) {
                latencyDao = DatabaseClient.getAppDatabase().gameLatencyDAO();
            }
            GameLatency entry = new GameLatency();
            entry.gameName = item.game;
            entry.serverName = item.name;
            entry.latency = metric.latency;
            entry.timestamp = System.currentTimeMillis();
            entry.latitude = metric.latitude;
            entry.longitude = metric.longitude;
            latencyDao.insert(entry);
        } else if (metric.longitude == 0) {
            TrackingHelper.getInstance().updateLocation(context, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                }
            });
        }
    }

    @Override
    public void onItemClick(ServerDetailItem item) {
        // An unreachable server opens no detail screen; only a short message appears.
        if (item.ping == CollectGameWorker.UNREACHABLE_PING) {
            Toast.makeText(requireContext(), R.string.ping_unreachable, Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        ServerDetailFragment fragment = new ServerDetailFragment();
        fragment.listener = listener;
        fragment.game = game;
        fragment.server = item;
        fragmentTransaction.addToBackStack("teg");
        fragmentTransaction.replace(R.id.container, fragment);
        // The state-loss commit avoids an exception if the click lands after the activity saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static void logThrowable(Throwable throwable) throws Exception {
        Log.e("ContentValues", "Throwable " + throwable.toString());
    }

    public static void logObservableError(Object error) throws Exception {
        Log.e("ContentValues", "Throwable " + error.toString());
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public static ServerFragment newInstance() {
        ServerFragment serverFragment = new ServerFragment();
        serverFragment.clearAdapter();
        return serverFragment;
    }

    public final void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    public final void goBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The rationale dialog appears only when neither fine nor coarse location is granted; either
     * one is enough to open the map directly.
     */
    public final void checkLocationPermission() {
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {

            showLocationRationale();

        } else {
            openMapsFragment();
        }
    }

    public final void requestLocationPermissions() {
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {

            // Only on Android 10 exactly is background location asked for in the same prompt; on
            // Android 11 it goes through requestBackgroundLocation. Both requests use code 567.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        567);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        567);
            }
        } else {
            openMapsFragment();
        }
    }

    public final void showLocationRationale() {
        new MaterialDialog.Builder(getActivity())
                .title("Location permission required")
                .content("Please allow game ping app to access your location in order to enable this feature.")
                .positiveText(R.string.button_allow)
                .onPositive((dialog, which) -> onLocationPositive(dialog, which))
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.selectedMenuItemColor))
                .show();
    }

    private void onLocationPositive(MaterialDialog dialog, DialogAction which) {
        requestLocationPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. grantResults[0] belongs to coarse location, the first
        // permission asked for, and a denial still opens the map.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestBackgroundLocation();
        } else {
            openMapsFragment();
        }
    }

    public final void openMapsFragment() {
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        MapsFragment fragment = new MapsFragment();
        fragment.gameName = game.name;
        fragmentTransaction.addToBackStack("teg");
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void requestBackgroundLocation() {
        // Only on Android 11 exactly, and only when the system says a rationale should be shown,
        // does the background-location dialog appear; every other case goes straight to the map.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setTitle("Application needs background location access");
                alertBuilder.setMessage("Application requires access to location in order to display how well your network perform in different games from different places. Please choose in the next window 'Allow all the time'");
                alertBuilder.setPositiveButton(android.R.string.ok, this::requestBackgroundPermission);
                alertBuilder.setNegativeButton(android.R.string.cancel, this::onRationaleCancelled);

                alertBuilder.setCancelable(true);
                alertBuilder.show();
                return;
            }
        }
        openMapsFragment();
    }

    private void onRationaleCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        openMapsFragment();
    }

    /**
     * The request goes through the activity with code 4, so its answer reaches the activity rather
     * than this fragment's onRequestPermissionsResult, and this path does not open the map.
     */
    private void requestBackgroundPermission(DialogInterface d, int w) {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                4);
    }
}
