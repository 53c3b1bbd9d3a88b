/*
 * Lists stored game latency records, one row per entry, showing the server name, the latency and
 * the time of measurement.
 */
package com.obrazo.ping.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrazo.ping.R;
import com.obrazo.sdk.database.GameLatency;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<GameLatency> {

    /**
     * This is the same list handed to ArrayAdapter, so each row reads the entry at the position
     * the adapter counts.
     */
    public final List<GameLatency> games;
    public final Context context;

    public LocationAdapter(@NonNull Context context, int resource, @NonNull List<GameLatency> objects) {
        super(context, resource, objects);
        games = objects;
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is ignored, which the ViewHolder
        // lint suppression covers.
        View rowView = inflater.inflate(R.layout.item_lit_location, parent, false);

        GameLatency item = games.get(position);
        TextView nameTxt = rowView.findViewById(R.id.name);
        TextView pingTxt = rowView.findViewById(R.id.ping);
        TextView timeTxt = rowView.findViewById(R.id.time);

        nameTxt.setText(item.serverName);
        // intValue drops any fractional part of the stored latency.
        pingTxt.setText(String.valueOf(item.latency.intValue()));
        // The format is day-month-year with 24-hour hours and minutes.
        timeTxt.setText(DateFormat.format("dd-MM-yyyy HH:mm", item.timestamp).toString());
        return rowView;
    }
}
