/*
 * Shows the list of games from the server and opens a server screen for the one picked.
 * onViewCreated builds the adapter and asks GetSettings for Settings, with loadGames as the
 * callback that receives them. loadGames enqueues a Retrofit call whose URL comes from those
 * settings. A successful body fills the adapter, and a background thread then replaces the cached
 * game list in the database. The host must set listener before the info button is used or a game
 * is picked, because ServerFragment also receives it.
 */
package com.obrazo.ping.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.ping.GameAdapter;
import com.obrazo.ping.R;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.GameListDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.utils.GetSettings;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GamesFragment extends Fragment implements GameAdapter.GameListener {
    public GameAdapter gameAdapter;
    public OnBoardingListener listener;
    /**
     * Kept so the response handler can check it: when this field is null, onResponse ignores the
     * result.
     */
    public Call<List<Game>> gamesCall;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        gameAdapter = new GameAdapter();
        loadSettings();
        // The adapter reports taps back through onGameSelected.
        gameAdapter.listener = this;
        recyclerView.setAdapter(gameAdapter);
        view.findViewById(R.id.info).setOnClickListener(this::onInfoClicked);
    }

    private void onInfoClicked(View view) {
        listener.showOnBoarding(1);
    }

    public final void loadSettings() {
        new GetSettings(this::loadGames);
    }

    private void loadGames(Settings settings) {
        // The settings decide which URL UrlProvider gives for the games request.
        gamesCall = ApiClient.apiService().loadGames(UrlProvider.getSettingUrl(settings));
        gamesCall.enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                if (gamesCall == null)
                    return;

                if (response.body() != null) {
                    gameAdapter.setItems(response.body());
                    // Retrofit on Android calls back on the main thread, so the database writes go
                    // to a new thread to keep the UI free.
                    new Thread(() -> saveGames(response)).start();
                }
            }

            private void saveGames(Response<List<Game>> response) {
                GameListDAO gameListDAO = DatabaseClient.getAppDatabase().gameListDAO();
                // Deleting before inserting makes the stored list match the latest response
                // instead of piling up older games.
                gameListDAO.deleteAll();
                gameListDAO.insertAll(response.body());
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable t) {
                // getContext is null once the fragment is detached, and then the toast is skipped.
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onGameSelected(Game game) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        // Removing any fragment already tagged "server" keeps only one of them in the container.
        Fragment existingFragment = requireActivity().getSupportFragmentManager().findFragmentByTag("server");
        if (existingFragment != null) {
            transaction.remove(existingFragment);
        }
        ServerFragment fragment = ServerFragment.newInstance();
        fragment.listener = listener;
        fragment.setGame(game);
        // Putting the transaction on the back stack means back returns to this list.
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, "server");
        // This still commits after the activity has saved its state, but the change can then be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Implemented by the host. This screen passes variant 1, and the server detail screen passes
     * 3.
     */
    public interface OnBoardingListener {
        void showOnBoarding(int variant);
    }
}
