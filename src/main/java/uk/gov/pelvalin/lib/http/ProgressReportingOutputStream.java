package uk.gov.pelvalin.lib.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class that allows you to write to an OutputStream and will call listener
 * with the number of bytes written out so far.
 *
 */
class ProgressReportingOutputStream extends FilterOutputStream {

    /** Number of bytes transferred. */
    private long transferred;

    /** Listener to call with updates. */
    private final ProgressListener listener;

    /**
     *
     * @param out the outputstream to wrap.
     * @param listener the listener.
     */
    public ProgressReportingOutputStream(final OutputStream out,
            final ProgressListener listener) {

        super(out);

        this.listener = listener;
        this.transferred = 0;
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int length)
            throws IOException {

        // Forwards the whole range in one call. FilterOutputStream's default would write it one
        // byte at a time through write(int).
        out.write(buffer, offset, length);

        transferred += length;

        if (listener != null) {
            // The byte count is a long but is reported as an int. Past 2,147,483,647 bytes the
            // cast wraps to negative values.
            listener.setProgress((int) transferred);
        }
    }

    @Override
    public void write(final int oneByte) throws IOException {
        out.write(oneByte);

        // The single-byte path counts one byte per call, keeping totals equal whichever write the
        // caller uses.
        transferred++;

        if (listener != null) {
            listener.setProgress((int) transferred);
        }
    }
}
