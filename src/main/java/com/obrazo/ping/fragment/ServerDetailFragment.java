/*
 * Shows live latency for one game server: a header, a bar chart of pings, and average, minimum and
 * maximum cards coloured by the 80 and 150 ms limits. Before the view is created, server, game and
 * listener must be set. onViewCreated binds the views, resolves the three colours and configures
 * the chart. It then draws the server's stored history and looks up a matching metric in the
 * database. onResume starts an Rx interval that pings the server on an io thread and records and
 * saves each result. Back on the main thread, it appends a bar and refreshes the cards. onPause
 * clears the subscription, so pinging runs only while the screen is resumed.
 */
package com.obrazo.ping.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.ping.MyDataSet;
import com.obrazo.ping.R;
import com.obrazo.ping.data.ServerDetailItem;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.ping.AndroidPing;
import com.obrazo.sdk.ping.Ping;
import com.obrazo.sdk.ping.PingResult;
import com.obrazo.sdk.workers.CollectGameWorker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServerDetailFragment extends Fragment {
    public ServerDetailItem server;
    /**
     * Holds one BarEntry per drawn ping, with its position as the x value.
     */
    public ArrayList pings = new ArrayList();
    public BarDataSet dataSet;
    public BarData barData;
    public CompositeDisposable disposables = new CompositeDisposable();
    public BarChart chart;
    public TextView maxView;
    public TextView minView;
    public TextView averageView;
    public TextView serverNameView;
    public TextView gameNameView;
    public TextView locationView;
    public CardView averageCard;
    public CardView minCard;
    public CardView maxCard;
    public GamesFragment.OnBoardingListener listener;
    public Game game;
    /**
     * Stays null when the database has no matching row. Either way, it is passed to saveResults on
     * every ping.
     */
    public GameInfoMetric metric;
    /**
     * The three colours are resolved once in onViewCreated, and both the chart and the cards use
     * them.
     */
    public int goodColor;
    public int fairColor;
    public int poorColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        gameNameView = view.findViewById(R.id.game);
        serverNameView = view.findViewById(R.id.name);
        locationView = view.findViewById(R.id.location);
        averageView = view.findViewById(R.id.amount);
        maxView = view.findViewById(R.id.max);
        minView = view.findViewById(R.id.min);
        this.averageCard = view.findViewById(R.id.view);
        this.minCard = view.findViewById(R.id.min_view);
        this.maxCard = view.findViewById(R.id.max_view);
        chart = view.findViewById(R.id.chart1);
        goodColor = ContextCompat.getColor(view.getContext(),R.color.good_color);
        fairColor = ContextCompat.getColor(view.getContext(),R.color.fair_color);
        poorColor = ContextCompat.getColor(view.getContext(),R.color.poor_color);
        configureChart();
        populateViews();

        // Only the first matching row is kept.
        List<GameInfoMetric> metrics = DatabaseClient.getAppDatabase().gameInfoDAO().getServerByName(this.game.name, server.url, false);
        if (!metrics.isEmpty()) {
            metric = metrics.get(0);
        }

        view.findViewById(R.id.info).setOnClickListener(this::onInfoClicked);
        ImageView imageView = view.findViewById(R.id.icon);
        // game.subtitle is loaded as the icon's image location, and the default game drawable is
        // shown if that load fails.
        if (!game.subtitle.isEmpty()) {
            Picasso.get().load(game.subtitle).error(R.drawable.game_default).into(imageView);
        }
    }

    private void onBackClicked(View view) {
        goBack();
    }

    private void onInfoClicked(View view) {
        listener.showOnBoarding(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here, paired with the clear in onPause, gives each resume a fresh interval and
        // stops pinging while paused.
        startPinging();
    }

    public final void startPinging() {
        // The first ping fires after 100 ms, then one every 5000 ms on an io thread. Only the UI
        // update, the new bar included, switches back to the main thread. A failed tick is logged
        // and ends the pinging instead of reaching Rx as an unhandled error.
        Disposable disposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(this::pingServer)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onPingUpdated)
                .subscribe(tick -> { }, ServerFragment::logThrowable);
        disposables.add(disposable);
    }

    /**
     * Runs on the io thread, so the blocking ping and the save both stay off the main thread.
     */
    private Object pingServer(Object o) throws Exception {
        return startPing(server.url);
    }

    private void onPingUpdated(Object o) throws Exception {
        // Draws whatever server.ping holds after startPing, including the unreachable value after
        // a failure.
        addPingBar(server.ping);
        chart.invalidate();

        showStats(server.getAve(), server.getMin(), server.getMax());
    }

    @Override
    public void onPause() {
        // clear() disposes the running interval but leaves the container usable, so the next
        // onResume can add a new one.
        disposables.clear();
        super.onPause();
    }

    public ServerDetailItem startPing(String address) {
        try {
            // Resolving the name can need a DNS lookup, and a failure here is caught below like
            // any ping failure.
            InetAddress host = InetAddress.getByName(server.url);

            PingResult pingResult = Ping.onAddress(host).setTimeOutMillis(1000).doPing();
            // Falls back to AndroidPing when the first method reports no positive time. Times are
            // rounded up, so a sub-millisecond answer does not read as 0 (999).
            if (pingResult.getTimeTaken() > 0) {
                server.addNewPing((int) Math.ceil(pingResult.getTimeTaken()));
            } else {
                AndroidPing androidPing = new AndroidPing(host);
                androidPing.setTimeoutMs(1000);
                androidPing.run();

                // Each attempt is limited to 1000 ms.
                server.addNewPing((int) Math.ceil(androidPing.value));
            }
        } catch (Throwable t) {
            // Any failure, including name resolution, marks the server unreachable with a readable
            // description instead of keeping the last time.
            server.ping = CollectGameWorker.UNREACHABLE_PING;
            server.description = getString(R.string.ping_unreachable);
        }
        // Results are saved even when unreachable. requireContext throws once the fragment is
        // detached, and that error reaches the subscription's error handler.
        ServerFragment.saveResults(server, metric, requireContext());
        return server;
    }

    public final void addPingBar(int ping) {
        // Using the current size as x places the bars at 0, 1, 2 and so on, in arrival order.
        pings.add(new BarEntry(pings.size(), ping));
        dataSet = new MyDataSet(pings, "");
        dataSet.setDrawValues(false);
        dataSet.setBarBorderWidth(0f);
        dataSet.setColors(goodColor,fairColor,poorColor);
        barData = new BarData(dataSet);
        // Bar width grows toward 1 as bars accumulate, using 1 - 9.95 / (n + 10). One bar gives
        // about 0.10, ten give about 0.50, and ninety give about 0.90.
        barData.setBarWidth(1f - (10f - .05f) / (pings.size() + 10));

        chart.setData(barData);
    }

    public final void configureChart() {
        // The chart is display only: touch, drag and zoom are off, only the left axis is shown,
        // and it starts at 0.
        chart.setVisibleXRangeMaximum(100f);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawBorders(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setText("Time");
    }

    public final void populateViews() {
        // The server name line is written only when the game has a name.
        if (game.name != null) {
            gameNameView.setText(game.name);
            serverNameView.setText(getString(R.string.ping_server) + server.name);
        }
        if (locationView != null) {
            locationView.setText(getString(R.string.ping_location) + server.location);
        }

        showStats(server.getAve(), server.getMin(), server.getMax());
        // A stored history is replayed as one bar per value, otherwise the single current ping
        // becomes the first bar.
        if (server.history != null) {
            for (int i = 0; i < server.history.size(); i ++) {
                addPingBar(server.history.get(i));
            }
        } else {
            addPingBar(server.ping);
        }
    }

    public final void goBack() {
        FragmentActivity activity = requireActivity();
        activity.onBackPressed();
    }

    public void showStats(int ave, int min, int max) {
        averageView.setText(String.valueOf(ave));
        // The min and max strings are format resources that take the value as their argument.
        minView.setText(getString(R.string.ping_min, min));
        maxView.setText(getString(R.string.ping_max, max));
        setCardColor(averageCard, ave);
        setCardColor(minCard, min);
        setCardColor(maxCard, max);
    }

    /**
     * Below 80 the card is good, from 80 to 149 it is fair, and 150 or more is poor. For example,
     * 80 gives fair and 150 gives poor.
     */
    public void setCardColor(CardView cardView, int value) {
        if (value < 80) {
            cardView.setCardBackgroundColor(goodColor);
        } else if (value < 150) {
            cardView.setCardBackgroundColor(fairColor);
        } else {
            cardView.setCardBackgroundColor(poorColor);
        }
    }

}
