/*
 * Feeds a RecyclerView of game servers kept in order of ascending ping. Each row shows the name,
 * an optional location and description, an arc score and a quality label. The list is static, so
 * every adapter instance, getServers and the row click handler share one list. Clicks go to the
 * static clickListener, which must be set before a row is tapped. setServer replaces the whole
 * list in sorted order, while addServer removes an equal entry (same name and url) and reinserts
 * the item at its ping position with item-level notifications.
 */
package com.obrazo.ping;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.obrazo.ping.data.ServerDetailItem;
import com.obrazo.sdk.workers.CollectGameWorker;
import com.obrazo.ui.widgets.ArcProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every instance. ServerDetailItem equality on name and url is what lets addServer
     * find an existing entry for the same server here.
     */
    public static List<ServerDetailItem> servers = new ArrayList<>();
    public static ItemClickListener clickListener;

    /**
     * Sorts the caller's list in place before copying it in, then redraws all rows.
     */
    public void setServer(List<ServerDetailItem> servers) {
        ServerAdapter.servers.clear();
        Collections.sort(servers, new PingComparator());
        ServerAdapter.servers.addAll(servers);
        notifyDataSetChanged();
    }

    public void addServer(ServerDetailItem item) {
        int pos = 0;

        // With an empty list the search is skipped and the item goes in at index 0.
        if (!servers.isEmpty()) {
            // update
            int itemPos = servers.indexOf(item);
            if (itemPos != -1) {
                servers.remove(itemPos);
                notifyItemRemoved(itemPos);
            }

            // add
            if (servers.size() == 0 || servers.get(0).ping > item.ping) {
                itemPos = 0;
            } else {
                // Inserts after the last entry with a lower ping. With pings 20, 50, 90, a new 60
                // goes to index 2, and a new 50 goes to index 1, ahead of the existing 50. With no
                // lower entry it goes first, not back to the index it was removed from.
                itemPos = 0;
                for (int i = 0; i < servers.size(); i++) {
                    if (servers.get(i).ping < item.ping) {
                        itemPos = i + 1;
                    }
                }
            }
            if (itemPos != -1) {
                pos = itemPos;
            }
        }

        servers.add(pos, item);
        notifyItemInserted(pos);
    }

    public void clear() {
        servers.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MyViewHolder) holder).bind(servers.get(position));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public static List<ServerDetailItem> getServers() {
        return servers;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView locationView;
        public ArcProgressBar scoreView;
        public TextView resultTextView;
        public TextView resultScoreView;
        public LottieAnimationView animationView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            locationView = itemView.findViewById(R.id.location);
            scoreView = itemView.findViewById(R.id.score);
            resultTextView = itemView.findViewById(R.id.result_txt);
            resultScoreView = itemView.findViewById(R.id.result_score);
            animationView = itemView.findViewById(R.id.animation);
            itemView.setOnClickListener(v -> handleClick(v));
        }

        /**
         * Skips playAnimation when a rebind lands while the animation is still running, so it is
         * not restarted midway.
         */
        private void startAnimationIfIdle() {
            if (!animationView.isAnimating()) animationView.playAnimation();
        }

        private void handleClick(View v) {
            int pos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or is not
            // yet laid out, so such taps are dropped.
            if (pos >= 0) {
                ServerAdapter.clickListener.onItemClick(getServers().get(pos));
            }
        }

        /**
         * Every branch sets each view's visibility, text and color, since a recycled holder keeps
         * whatever the previous server left in it.
         */
        public void bind(ServerDetailItem item) {
            titleView.setText(item.name);

            // location
            if (item.location != null) {
                locationView.setText(item.location);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }

            // description
            if (item.description != null) {
                subtitleView.setText(item.description);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            // score
            scoreView.setCurrentValues(item.ping, false);
            resultScoreView.setText(item.ping + "ms");

            // message
            int ping = item.ping;
            Context context = resultTextView.getContext();
            // Bands: below 40 is excellent with the animation, 40 to 79 good, 80 to 149 fair, and
            // 150 and up poor. For example, 95 reads fair with the fair color, and 30 shows the
            // animation.
            if (ping < 40) {
                animationView.setVisibility(View.VISIBLE);
                resultTextView.setText(context.getString(R.string.excellent));
                scoreView.setArcColor(ContextCompat.getColor(context, R.color.good_color));
                // A repeat count of 0 plays the animation once from its start, 2 s after binding.
                animationView.setMinProgress(0.0f);
                animationView.setRepeatMode(ValueAnimator.RESTART);
                animationView.setRepeatCount(0);
                animationView.postDelayed(this::startAnimationIfIdle, 2000);
            } else {
                if (ping < 80) {
                    animationView.setVisibility(View.INVISIBLE);
                    resultTextView.setText(context.getString(R.string.good));
                    scoreView.setArcColor(ContextCompat.getColor(context, R.color.good_color));
                } else {
                    if (ping < 150) {
                        animationView.setVisibility(View.INVISIBLE);
                        resultTextView.setText(context.getString(R.string.fair));
                        scoreView.setArcColor(ContextCompat.getColor(context, R.color.fair_color));
                    } else {
                        // Among pings of 150 or more, the unreachable marker set by addNewPing
                        // gets the poor color but an empty label.
                        if (ping == CollectGameWorker.UNREACHABLE_PING) {
                            animationView.setVisibility(View.INVISIBLE);
                            resultTextView.setText("");
                            scoreView.setArcColor(ContextCompat.getColor(context, R.color.poor_color));
                        } else {
                            animationView.setVisibility(View.INVISIBLE);
                            resultTextView.setText(context.getString(R.string.poor));
                            scoreView.setArcColor(ContextCompat.getColor(context, R.color.poor_color));
                        }
                    }
                }
            }
        }
    }


    public static class PingComparator implements Comparator<ServerDetailItem> {

        @Override
        public int compare(ServerDetailItem o1, ServerDetailItem o2) {
            // Negative, zero or positive as o1's ping is lower than, equal to or higher than o2's.
            // For example, 30 against 50 gives -20, so 30 sorts first. Collections.sort is stable,
            // so equal pings keep their incoming order.
            return o1.ping - o2.ping;
        }
    }

}
