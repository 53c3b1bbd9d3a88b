/*
 * Shows games in a RecyclerView list, one inflated row per visible game. setItems copies in the
 * games whose isHidden flag is false and refreshes the whole list. MyViewHolder fills each row
 * with the name, the server count and an image. A row click hands the game at that position to the
 * GameListener set on the public listener field.
 */
package com.obrazo.ping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.sdk.networking.beans.response.Game;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Game> games = new ArrayList<>();

    public GameListener listener;

    public void setItems(Collection<Game> games) {
        // A new list is built rather than the old one filtered, so the caller's collection is only
        // read. For example, five games with two hidden give three rows.
        this.games = new ArrayList<>();
        for (Game game : games) {
            if (!game.isHidden) {
                this.games.add(game);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_game, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ((MyViewHolder) viewHolder).bind(games.get(position));
        // The click looks up games at the bound position, so listener must be set before any row
        // is clicked, because onGameClicked calls it without a null check.
        viewHolder.itemView.setOnClickListener(v -> onGameClicked(position, v));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    private void onGameClicked(int position, View v) {
        listener.onGameSelected(games.get(position));
    }

    public void clearItems() {
        // Clears the current list in place; the next setItems replaces it with a new list.
        games.clear();
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionView;
        public TextView nameView;
        public TextView numServerView;
        public ImageView gameImageView;

        public MyViewHolder(View view) {
            super(view);
            descriptionView = view.findViewById(R.id.description);
            nameView = view.findViewById(R.id.name);
            numServerView = view.findViewById(R.id.num_server);
            gameImageView = view.findViewById(R.id.imageView);
        }

        public void bind(Game game) {
            nameView.setText(game.name);
            numServerView.setText(numServerView.getContext().getResources().getString(R.string.ping_servers, game.getServers().size()));
            // A null or empty subtitle loads the default drawable. Otherwise subtitle is loaded as
            // an image path, and the default drawable is shown if that load fails.
            if (game.subtitle == null || game.subtitle.isEmpty()) {
                Picasso.get().load(R.drawable.game_default).into(gameImageView);
            } else {
                Picasso.get().load(game.subtitle).error(R.drawable.game_default).into(gameImageView);
            }
        }
    }

    public interface GameListener {
        void onGameSelected(Game game);
    }
}
