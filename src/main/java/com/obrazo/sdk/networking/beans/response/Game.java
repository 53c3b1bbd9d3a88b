package com.obrazo.sdk.networking.beans.response;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A game and its servers, as listed by the settings server and cached in the game table.
 */
@Entity
@Data
@Accessors(fluent = true)
public class Game {
    @PrimaryKey
    @NonNull
    public String name = "";
    /**
     * URL of the game's logo.
     */
    public String subtitle;
    public boolean isHidden;
    /**
     * Stored as one JSON column (ServerConverter).
     */
    public List<Server> servers;

    public List<Server> getServers() {
        return servers;
    }
}
