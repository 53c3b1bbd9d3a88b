package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

@Entity
@Data
@Accessors(fluent = true)
public
class FileTransferServer {
    /**
     * Room assigns id on insert while it is still zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String url;
}
