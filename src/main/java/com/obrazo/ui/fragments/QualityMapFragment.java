/*
 * Shows a week of locally stored page-load and video quality scores as colored markers on a Google
 * map, with a detail dialog for each marker. onViewCreated starts a background thread running
 * loadScores, which reads both score tables, pairs records by timestamp, merges near-simultaneous
 * ones and keeps the latest point per location in scoresByTime. zoomMap checks location permission
 * and then asks the map fragment for the map; the ready callback turns every stored point into a
 * marker, records it in scoresByMarker, widens boundsBuilder and frames those bounds. loadScores,
 * the map callback and showNoDataIfEmpty share the fragment's lock, so scoresByTime is not read
 * while it is being rebuilt.
 */
package com.obrazo.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.obrazo.R;
import com.obrazo.sdk.QualityPoint;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class QualityMapFragment extends Fragment {

    /**
     * Points to show, keyed by measurement time in milliseconds; filled only by loadScores.
     */
    public final Map<Long, QualityPoint> scoresByTime = new HashMap<>();
    /**
     * Location of each kept point mapped to its timestamp, so that one location keeps just its
     * latest point.
     */
    public final Map<LatLng, Long> timeByLocation = new HashMap<>();
    public List<QualityPoint> list;
    /**
     * Filled by the map-ready callback so a marker click can find the point the marker was made
     * from.
     */
    public final Map<Marker, QualityPoint> scoresByMarker = new HashMap<>();
    /**
     * Widened by createMarkerOptions for every marker made and never reset, so its bounds cover
     * all markers added so far.
     */
    public final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    public final OnMapReadyCallback mapReadyCallback = googleMap -> {
        scoresByMarker.clear();

        // Holds the fragment's lock, as loadScores does, so a load in progress is waited for.
        synchronized (this) {
            // With no points the callback neither adds markers nor moves the camera.
            if (scoresByTime.isEmpty()) {
                return;
            }

            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setOnMarkerClickListener(this.markerClickListener);

            for (Map.Entry<Long, QualityPoint> point : scoresByTime.entrySet()) {
                QualityPoint score = point.getValue();
                MarkerOptions options = createMarkerOptions(score);
                Marker marker = googleMap.addMarker(options);
                scoresByMarker.put(marker, score);
            }
        }

        // Built only after createMarkerOptions has included every marker's location.
        LatLngBounds bounds = boundsBuilder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Keeps a margin of a tenth of the screen width around the points, e.g. 108 px on a 1080
        // px wide screen.
        int padding = (int) (width * 0.10);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // Once the camera fits all markers, it zooms out four more levels from where that
                // fit ended.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 4));
            }
        });
    };

    public final GoogleMap.OnMarkerClickListener markerClickListener = this::onMarkerClick;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; for the request made by requestLocationPermission that
        // is coarse location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showNoDataIfEmpty();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database queries run off the main thread. They fill scoresByTime under the
        // fragment's lock, which the map callback and showNoDataIfEmpty take to read it.
        new Thread(() -> {
            loadScores();
        }).start();
    }

    private boolean onMarkerClick(Marker marker) {
        // The point is the one stored for this marker by the map-ready callback.
        QualityPoint score = scoresByMarker.get(marker);

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.quality_dialog_view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ArcProgressBar web = dialog.findViewById(R.id.web_browsing_score);
        ArcProgressBar video = dialog.findViewById(R.id.video_streaming_score);
        LottieAnimationView webAnimationView = dialog.findViewById(R.id.web_browsing_animation);
        LottieAnimationView videoAnimationView = dialog.findViewById(R.id.video_streaming_animation);
        View videoContainer = dialog.findViewById(R.id.video_conteiner);
        View webContainer = dialog.findViewById(R.id.web_conteiner);
        ImageView close = dialog.findViewById(R.id.close_button);
        close.setOnClickListener(v -> dismissDialog(dialog, v));
        TextView webBrowsingScoreTextView = dialog.findViewById(R.id.web_browsing_mark);
        TextView videoStreamingScoreTextView = dialog.findViewById(R.id.video_streaming_mark);

        TextView info = dialog.findViewById(R.id.info_text);
        // The timestamp is in epoch milliseconds and is shown as hour and minute, weekday, day,
        // month and year.
        info.setText("Measured: " + DateFormat.format("HH:mm E dd MMM yyyy", score.timestamp).toString());

        // A score of zero or below hides its gauge; loadScores sets only one score on a point
        // built from a single kind of record.
        if (score.videoScore > 0) {
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            videoContainer.setVisibility(View.GONE);
        }

        if (score.pageScore > 0) {
            webContainer.setVisibility(View.VISIBLE);
        } else {
            webContainer.setVisibility(View.GONE);
        }

        // Bands: 9 and up is excellent with a one-shot animation, 7 to below 9 good, 4 to below 7
        // fair, below 4 poor; e.g. 7.5 shows good in the good color.
        web.setCurrentValues((float) score.pageScore);
        if (score.pageScore >= 9) {
            webBrowsingScoreTextView.setText(getString(R.string.excellent));
            web.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));

            // Plays the animation once from its start; the listener below hides it when it ends or
            // is cancelled.
            webAnimationView.setMinProgress(0);
            webAnimationView.setRepeatMode(ValueAnimator.RESTART);
            webAnimationView.setRepeatCount(0);
            webAnimationView.playAnimation();

            webAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    webAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    webAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (score.pageScore >= 7) {
            webBrowsingScoreTextView.setText(getString(R.string.good));
            web.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
        } else if (score.pageScore >= 4) {
            webBrowsingScoreTextView.setText(getString(R.string.fair));
            web.setArcColor(ContextCompat.getColor(getActivity(), R.color.fair_color));
        } else {
            webBrowsingScoreTextView.setText(getString(R.string.poor));
            web.setArcColor(ContextCompat.getColor(getActivity(), R.color.poor_color));
        }

        // Same bands and animation handling as the web score above.
        video.setCurrentValues((float) score.videoScore);
        if (score.videoScore >= 9) {
            videoStreamingScoreTextView.setText(getString(R.string.excellent));
            video.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));

            videoAnimationView.setMinProgress(0);
            videoAnimationView.setRepeatMode(ValueAnimator.RESTART);
            videoAnimationView.setRepeatCount(0);
            videoAnimationView.playAnimation();

            videoAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    videoAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    videoAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (score.videoScore >= 7) {
            videoStreamingScoreTextView.setText(getString(R.string.good));
            video.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
        } else if (score.videoScore >= 4) {
            videoStreamingScoreTextView.setText(getString(R.string.fair));
            video.setArcColor(ContextCompat.getColor(getActivity(), R.color.fair_color));
        } else {
            videoStreamingScoreTextView.setText(getString(R.string.poor));
            video.setArcColor(ContextCompat.getColor(getActivity(), R.color.poor_color));
        }
        dialog.show();
        // Returning false lets the map also run its default marker handling, centering the marker
        // and opening its info window.
        return false;
    }

    private static void dismissDialog(Dialog d, View v) {
        d.dismiss();
    }

    /**
     * Synchronized on the fragment, so the map callback and showNoDataIfEmpty wait until
     * scoresByTime is complete.
     */
    private synchronized void loadScores() {
        long to = System.currentTimeMillis();
        // Seven days in milliseconds is 604,800,000, which fits in an int before it is widened to
        // long.
        long from = to - 7 * 24 * 60 * 60 * 1000; // last week

        List<VideoLoadScore> videoLoadScores = DatabaseClient.getAppDatabase()
                .videoScoreDao().getAllFromTimeVideoMetric(from);
        List<PageLoadScore> pageLoadScores = DatabaseClient.getAppDatabase()
                .pageLoadScoreDAO().getAllFromTimeMetric(from);

        // A TreeMap keeps the points in ascending timestamp order, which the merge pass below
        // relies on.
        Map<Long, QualityPoint> tempMap = new TreeMap<>();

        // Both maps are rebuilt from scratch on every load.
        scoresByTime.clear();
        timeByLocation.clear();

        for (VideoLoadScore item : videoLoadScores) {
            // Records at latitude 0, or with a score of 1 or less, are skipped.
            if (item.latitude != 0 && item.score > 1) {
                QualityPoint point = new QualityPoint();
                point.videoScore = item.score;
                point.latitude = item.latitude;
                point.longitude = item.longitude;
                point.timestamp = item.timestamp;

                // When two video records share a timestamp, the later one overwrites the video
                // score of the shared point.
                if (tempMap.containsKey(point.timestamp)) {
                    QualityPoint score = tempMap.get(item.timestamp);
                    score.videoScore = point.videoScore;
                    tempMap.put(score.timestamp, score);
                } else {
                    tempMap.put(point.timestamp, point);
                }
            }
        }

        for (PageLoadScore item : pageLoadScores) {
            if (item.latitude != 0 && item.score > 1) {
                QualityPoint point = new QualityPoint();
                point.pageScore = item.score;
                point.latitude = item.latitude;
                point.longitude = item.longitude;
                point.timestamp = item.timestamp;

                // A page record that shares a timestamp with a video record adds its page score to
                // that point, so one point carries both scores.
                if (tempMap.containsKey(point.timestamp)) {
                    QualityPoint score = tempMap.get(item.timestamp);
                    score.pageScore = point.pageScore;
                    tempMap.put(score.timestamp, score);
                } else {
                    tempMap.put(point.timestamp, point);
                }
            }
        }

        // Timestamp of the last point kept; 0 before the first.
        long prevKey = 0;

        // Merge points measured within 150 seconds of each other and keep the latest point per location
        for (long key : tempMap.keySet()) {
            QualityPoint score = tempMap.get(key);
            // Example: points at 1,000,000 and 1,100,000 ms are 100,000 ms apart, under 150,000,
            // so the later one takes any page or video score it lacks from the earlier one, which
            // is then removed from scoresByTime.
            if (score.timestamp - prevKey < 150000) {
                QualityPoint prevScore = scoresByTime.get(prevKey);
                if (score.pageScore < 1 && prevScore.pageScore > 1) {
                    score.pageScore = prevScore.pageScore;
                }
                if (score.videoScore < 1 && prevScore.videoScore > 1) {
                    score.videoScore = prevScore.videoScore;
                }
                scoresByTime.remove(prevKey);
            }

            LatLng latLng = new LatLng(score.latitude, score.longitude);

            // If the location already holds a point with an equal or later time, the whole loop
            // ends; otherwise the older point at that spot is dropped from both maps.
            if (timeByLocation.containsKey(latLng)) {
                if (timeByLocation.get(latLng) >= score.timestamp) {
                    break;
                }

                scoresByTime.remove(timeByLocation.get(latLng));
                timeByLocation.remove(latLng);
            }
            timeByLocation.put(latLng, score.timestamp);
            scoresByTime.put(score.timestamp, score);
            prevKey = score.timestamp;
        }
    }

    /**
     * Does nothing when either fine or coarse location is already granted; otherwise it asks for
     * both with request code 99, and the answer arrives in onRequestPermissionsResult.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        99);
            } else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        99);
            }
        }
    }

    public final void showNotEnoughDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Not enough data to display");
        builder.setMessage(
                "Come back later. You will be able to see network performance once we collect enough data around you");
        builder.show();
    }

    public final void showLocationPermissionDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("Location permission required")
                .content("Please allow game ping app to access your location in order to enable this feature.")
                .positiveText(R.string.button_allow)
                .onPositive((dialog, which) -> onLocationPermissionAllowed(dialog, which))
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.selectedMenuItemColor))
                .show();
    }

    /**
     * Synchronized so a load still running on the background thread finishes before emptiness is
     * judged.
     */
    public final synchronized void showNoDataIfEmpty() {
        if (scoresByTime.isEmpty()) {
            showNotEnoughDataDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    @NotNull
    public final MarkerOptions createMarkerOptions(QualityPoint point) {
        LatLng latLng = new LatLng(point.latitude, point.longitude);

        boundsBuilder.include(latLng);

        if (point.pageScore > 10) {
            point.pageScore = 10;
        }

        if (point.videoScore > 10) {
            point.videoScore = 10;
        }

        // Uses whichever score is present, or the mean of both; e.g. page 8 and video 6 give 7.00,
        // which scoreToColor turns into hue 60.
        double resultScore = point.videoScore < 1
                ? point.pageScore // only pages
                : point.pageScore < 1
                ? point.videoScore // only video
                : (point.videoScore + point.pageScore) / 2;

        // With this pattern 7 prints as 7.00 and 0.5 as .50.
        DecimalFormat df = new DecimalFormat("#.00");
        return new MarkerOptions()
                .position(latLng)
                .snippet(DateFormat.format("dd-MM-yyyy HH:mm", point.timestamp).toString())
                .title("Score: " + df.format(resultScore))
                .icon(BitmapDescriptorFactory.defaultMarker(scoreToColor(resultScore)));
    }

    /**
     * Returns a marker hue in degrees: 120 (green) above 7, 60 (yellow) above 4 up to 7, and 0
     * (red) at 4 or below, so exactly 7 is yellow.
     */
    public final float scoreToColor(double score) {
        if (score > 7) {
            return 120;
        } else if (score > 4) {
            return 60;
        }
        return 0;
    }

    /**
     * Without fine or coarse location it offers the permission dialog, otherwise it may report
     * that there is no data; either way it then requests the map, whose ready callback places the
     * markers.
     */
    public void zoomMap() {
        if ((ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            showLocationPermissionDialog();
        } else {
            showNoDataIfEmpty();
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map fragment is looked up by id among this fragment's child fragments; if it is
        // absent, nothing is drawn.
        if (mapFragment != null) {
            mapFragment.getMapAsync(mapReadyCallback);
        }
    }

    /**
     * Only the positive button is wired; it starts the system permission request.
     */
    private void onLocationPermissionAllowed(MaterialDialog dialog, DialogAction which) {
        requestLocationPermission();
    }
}
