/*
 * Wraps the output stream of each multipart upload so that a listener hears the running total of
 * bytes written. writeTo puts a new CountingOutputStream around the target on every call, so the
 * count starts again at zero each time the entity is written. The listener is called from
 * whichever thread writes the body.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports to its listener how many bytes have been written so far.
 */
public class MultiPartEntityUtil extends MultipartEntity {

    private final ProgressListener mListener;

    public MultiPartEntityUtil(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        /**
         * This listener is called on every write, so it must not be null.
         */
        private final ProgressListener mListener;
        /**
         * Holds the running total for one writeTo call only.
         */
        private long mTransferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.mListener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes straight to the wrapped stream. FilterOutputStream's own bulk write goes
            // through write(int) byte by byte, which would count every byte a second time.
            out.write(b, off, len);
            transferred(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred(1);
        }

        private void transferred(long count) {
            mTransferred += count;
            mListener.transferred(mTransferred);
        }
    }
}
