/*
 * Reads of the body run delegate source, then a counting ForwardingSource, then one Okio buffer.
 * Each read passes its count back to this object: a positive count sets firstByteTime once, and
 * the running total and the delegate's length go to the listener if there is one.
 */
package com.obrazo.sdk.networking.beans.response;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body to note when its first byte is read and, optionally, report progress.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    public final ResponseBody delegate;
    @Nullable
    public final ProgressListener listener;
    /**
     * System.currentTimeMillis() when the first byte came in; 0 until then.
     */
    public long firstByteTime;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody delegate, @Nullable ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on the first call only, so all callers share one buffer and one running total; a
        // second wrapper would restart totalBytesRead at 0.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(countingSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source countingSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // Only a read that returned bytes counts, and only while firstByteTime is still 0,
                // so the earliest such read keeps its time.
                if (bytesRead > 0 && firstByteTime == 0) {
                    firstByteTime = System.currentTimeMillis();
                }
                // End of stream returns -1, which adds nothing; reads of 8192, 500 and -1 report
                // totals 8192, 8692 and 8692, the last with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    listener.update(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
