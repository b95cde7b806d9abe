/*
 * Every read and skip debits a byte budget. Once the budget reaches zero, both read methods report
 * end of stream with -1 without touching the wrapped stream. mark and reset save and restore the
 * budget together with the wrapped stream's position, so bytes that are read again are not counted
 * twice.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/* Caps the number of bytes that can be read from the wrapped stream. */
public final class LimitedInputStream extends FilterInputStream {

    public long remaining;
    public long markedRemaining = -1;

    public final int available() throws IOException {
        // Never reports more than the budget still allows.
        return (int) Math.min(this.in.available(), this.remaining);
    }

    public final synchronized void mark(int readLimit) {
        this.in.mark(readLimit);
        this.markedRemaining = this.remaining;
    }

    public final int read() throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        int read = this.in.read();
        // Reaching end of stream costs nothing from the budget.
        if (read != -1) {
            this.remaining--;
        }
        return read;
    }

    public final synchronized void reset() throws IOException {
        if (!this.in.markSupported()) {
            throw new IOException("Mark not supported");
        } else if (this.markedRemaining != -1) {
            this.in.reset();
            this.remaining = this.markedRemaining;
        } else {
            throw new IOException("Mark not set");
        }
    }

    public final long skip(long count) throws IOException {
        // Only the bytes the wrapped stream really skipped are debited; with 5 left, skip(100)
        // asks for at most 5.
        long skip = this.in.skip(Math.min(count, this.remaining));
        this.remaining -= skip;
        return skip;
    }

    public LimitedInputStream(InputStream in) {
        super(in);
        // A null stream ends in a NullPointerException from throw null.
        if (in != null) {
            this.remaining = 1048577L;
            return;
        }
        throw null;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        // The request is clamped to the budget. The cast fits because the result is at most length.
        int read = this.in.read(buffer, offset, (int) Math.min(length, this.remaining));
        if (read != -1) {
            this.remaining -= read;
        }
        return read;
    }
}
