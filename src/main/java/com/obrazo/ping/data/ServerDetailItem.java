/*
 * Holds one game server's identity and its measured pings. addNewPing stores the latest value in
 * ping and appends it to history, and getMin, getMax and getAve are computed from that history.
 * Equality and hashing use only name and url, so an item with fresh pings still matches the older
 * entry for the same server.
 */
package com.obrazo.ping.data;

import com.obrazo.sdk.workers.CollectGameWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ServerDetailItem {
    public ServerDetailItem(String name, String game, String description, String url, String location) {
        this.name = name;
        this.description = description;
        this.url = url;
        this.location = location;
        this.game = game;
    }

    public List<Integer> history = new ArrayList<>();
    public int ping;
    public String name;
    public String description;
    public String game;
    public String url;
    public String location;


    public void addNewPing(int ping) {
        // A ping of 0 is stored as the unreachable marker, so the marker also counts in history
        // and in the statistics.
        if (ping == 0) ping = CollectGameWorker.UNREACHABLE_PING;
        this.ping = ping;
        history.add(ping);
    }

    /**
     * Needs at least one recorded ping, since Collections.max and Collections.min throw on an
     * empty history.
     */
    public int getMax() {
        return Collections.max(history);
    }

    public int getMin() {
        return Collections.min(history);
    }

    public int getAve() {
        int sum = 0;
        for (int i = 0; i < history.size(); i++) {
            sum += history.get(i);
        }
        // Integer division truncates: pings of 20 and 31 sum to 51 and average to 25.
        return sum / history.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerDetailItem that = (ServerDetailItem) o;
        return Objects.equals(name, that.name) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }
}
