/*
 * Plots the stored latency measurements for one game on a Google map. gameName must be set before
 * the view is created. onViewCreated asks for the map and, in the same call, loads that game's
 * latencies and groups them by exact position into latencyByPosition. The map callback runs on the
 * main thread, so it sees the finished groups. With no data it shows a dialog that leaves the
 * screen. Otherwise it sorts each group by ascending latency and adds one marker per group from
 * its fastest entry, collecting every marker position into boundsBuilder. It then fits the camera
 * to those positions. Tapping a marker opens a dialog listing every measurement at that spot.
 */
package com.obrazo.ping.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obrazo.ping.R;
import com.obrazo.ping.data.LocationAdapter;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.GameLatency;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MapsFragment extends Fragment {
    public String gameName;
    /**
     * Each key is the exact coordinate of a measurement. Its value holds every measurement taken
     * at that point.
     */
    public final Map<LatLng, List<GameLatency>> latencyByPosition = new HashMap<>();
    /**
     * Shared across all markers, because createMarkerOptions adds each marker position here before
     * the camera fit in onMapReady.
     */
    public final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    public List<GameLatency> list;
    public final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(final GoogleMap googleMap) {
            if(latencyByPosition.isEmpty()) {
                showNoDataDialog();
            } else {
                final UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                googleMap.setOnMarkerClickListener(markerClickListener);

                for (Map.Entry<LatLng, List<GameLatency>> entries : latencyByPosition.entrySet()) {
                    final List<GameLatency> latencyList = entries.getValue();
                    // The ascending sort puts the lowest latency at index 0, which is the entry
                    // createMarkerOptions uses for the marker.
                    Collections.sort(latencyList, (g1, g2) -> g1.latency().compareTo(g2.latency()));
                    googleMap.addMarker(createMarkerOptions(latencyList));
                }

                // build() fails when no point was included, but this branch runs only with at
                // least one group and so at least one marker.
                final LatLngBounds latLngBounds = boundsBuilder.build();
                final int width = getResources().getDisplayMetrics().widthPixels;
                final int height = getResources().getDisplayMetrics().heightPixels;
                // The padding is 10% of the screen width, so a 1080 px wide screen gives 108 px
                // around the bounds.
                final int padding = (int) (width * 0.1);
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding);
                googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // After the fit, the camera zooms out four levels from wherever it landed,
                        // for example from 12 to 8, to show more area around the markers.
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 4));
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        }
    };

    public final GoogleMap.OnMarkerClickListener markerClickListener = marker -> {
        // The marker position is the same LatLng used as the group key, so the lookup returns that
        // marker's measurements.
        final List<GameLatency> list = latencyByPosition.get(marker.getPosition());
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.assignment_dialog_list_view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final ListView listView = dialog.findViewById(R.id.lv_assignment_users);
        final TextView serverTextView = dialog.findViewById(R.id.server_name_popup_title);
        serverTextView.setText("Server:");
        final TextView latencyTextView = dialog.findViewById(R.id.server_ping_popup_title);
        latencyTextView.setText("Ping (ms):");
        final LocationAdapter locationAdapter = new LocationAdapter(getContext(),R.layout.item_lit_location,list);
        listView.setAdapter(locationAdapter);
        dialog.show();
        // Returning false lets the map's default tap handling run as well, which centres the
        // marker and shows its info window.
        return false;
    };
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(mapReadyCallback);
        }

        list = DatabaseClient.getAppDatabase().gameLatencyDAO().getLatencies(gameName);
        // Groups the latencies by coordinate, so each one ends up in the list for its exact
        // position. A recreated view groups them anew.
        latencyByPosition.clear();
        for(GameLatency latency : list) {
            final LatLng latLng = new LatLng(latency.latitude,latency.longitude);
            if(!latencyByPosition.containsKey(latLng)) {
                final List<GameLatency> latencies = new ArrayList<>();
                latencies.add(latency);
                latencyByPosition.put(latLng,latencies);
            } else {
                final List<GameLatency> latencies = latencyByPosition.get(latLng);
                latencies.add(latency);
                latencyByPosition.put(latLng,latencies);
            }
        }
    }

    @NotNull
    public final MarkerOptions createMarkerOptions(final List<GameLatency> list) {
        // Reads only the first entry, so the list must be non-empty and already sorted. Including
        // the position in the bounds makes the later camera fit cover this marker.
        LatLng latLng = new LatLng(list.get(0).latitude,list.get(0).longitude);
        boundsBuilder.include(latLng);
        return new MarkerOptions().position(latLng)
                .snippet(DateFormat.format("dd-MM-yyyy HH:mm", list.get(0).timestamp).toString())
                .title("Best ping: "+list.get(0).latency)
                .icon(BitmapDescriptorFactory.defaultMarker(pingToHue(list.get(0).latency)));
    }

    /**
     * Maps latency to a marker hue in degrees: below 80 gives 120 (green), below 150 gives 60
     * (yellow), and anything else gives 0 (red). For example, 95 ms gives 60. These are the same
     * limits setCardColor uses.
     */
    public final float pingToHue(final Float ping) {
        return ping < 80 ? 120 : ping < 150 ? 60 : 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    public final void showNoDataDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Not enough data to display")
                .setMessage("Come back later. You will be able to see network performance once we collect enough data around you")
                .setPositiveButton(android.R.string.ok, this::onNoDataDismissed)
                .show();
    }

    /**
     * Dismissing the no-data dialog also leaves the map screen through the activity's back
     * handling.
     */
    private void onNoDataDismissed(DialogInterface dialogInterface, int i) {
        getActivity().onBackPressed();
    }
}
