/*
 * Shows each element of a list as one text row, using the element's toString.
 */
package com.obrazo.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.R;

import java.util.List;

public class MetricRecyclerViewAdapter extends RecyclerView.Adapter<MetricRecyclerViewAdapter.MetricViewHolder> {

    /**
     * Held by reference, not copied, so changes made by the caller only appear after a notify
     * call.
     */
    public final List<?> items;

    public MetricRecyclerViewAdapter(List<?> items) {
        this.items = items;
    }


    /**
     * Each row looks up its single text view by id once, when the holder is created.
     */
    public class MetricViewHolder extends RecyclerView.ViewHolder {

        public final TextView valueTextView;
        public final View itemView;

        public MetricViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            valueTextView = itemView.findViewById(R.id.item);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull MetricViewHolder viewHolder, int position) {
        // A null element throws here, because toString is called on it.
        viewHolder.valueTextView.setText(items.get(position).toString());
    }

    @NonNull
    @Override
    public MetricViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_metric, parent, false);
        return new MetricViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size.
        return items.size();
    }

}
