/*
 * Lets Room store a List<Server> field as one JSON text column, written with Gson and parsed back
 * into Server objects.
 */
package com.obrazo.sdk.database;

import androidx.room.TypeConverter;

import com.obrazo.sdk.networking.beans.response.Server;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ServerConverter {
    @TypeConverter
    public static String fromServer(List<Server> serverList) {
        Gson gson = new Gson();
        return gson.toJson(serverList);
    }

    @TypeConverter
    public static List<Server> toServer(String servers) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds Server objects
        // instead of plain maps.
        Type listType = new TypeToken<List<Server>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(servers, listType);
    }
}
