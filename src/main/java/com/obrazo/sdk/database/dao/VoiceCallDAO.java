/*
 * Room access to the voicecallmetric table, with single and transactional batch inserts that
 * replace rows sharing a primary key. It reads either unsent rows (isSending 0) or all rows, and
 * deletes by list or wholesale.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.VoiceCallMetric;

import java.util.List;

@Dao
public interface VoiceCallDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VoiceCallMetric voiceCallMetric);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<VoiceCallMetric> voiceCallMetrics);

    /**
     * Returns only rows whose isSending flag is 0, so rows with a nonzero flag are excluded.
     */
    @Query("SELECT * from voicecallmetric WHERE isSending = 0")
    List<VoiceCallMetric> getNotSentAll();

    @Query("SELECT * from voicecallmetric")
    List<VoiceCallMetric> getAll();

    @Query("DELETE FROM voicecallmetric")
    void deleteAll();

    @Delete
    void delete(List<VoiceCallMetric> voiceCallMetrics);
}
