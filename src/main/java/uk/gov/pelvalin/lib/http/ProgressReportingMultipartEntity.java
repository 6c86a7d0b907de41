/*
 * Multipart HTTP body that reports upload progress. writeTo sends the output through a
 * ProgressReportingOutputStream, whose running byte counts go to wrapper, which forwards them to
 * the listener set by setListener. It also tracks whether every added part is a StringBody, so
 * that debugGetContent can render the whole body as text for logging.
 */
package uk.gov.pelvalin.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Class that wraps a Multipart HTTP entity and allows progress reporting.
 */
class ProgressReportingMultipartEntity extends MultipartEntity {

    /** Progress listener. */
    private ProgressListener listener;
    /**
     * Holds the last count forwarded while a listener was set; setListener replays it, so a
     * listener attached mid-upload shows the current position at once.
     */
    private int lastProgress;
    /**
     * Becomes false for good once any non-StringBody part is added through either addPart
     * overload.
     */
    private boolean debuggable = true;

    /** Interface wrapper for listener. */
    private ProgressListener wrapper = new ProgressListener() {

        @Override
        public void setProgress(int value) {
            if (listener != null) {
                listener.setProgress(value);
                lastProgress = value;
            }
        }

        @Override
        public void setMax(int value) {
            if (listener != null) {
                listener.setMax(value);
            }
        }
    };

    /**
     * Empty constructor on which we call the superclass constructor.
     */
    public ProgressReportingMultipartEntity() {
        super();
    }

    public ProgressReportingMultipartEntity(final HttpMultipartMode mode,
            final String boundary, final Charset charset) {
        super(mode, boundary, charset);
    }

    public ProgressReportingMultipartEntity(final HttpMultipartMode mode,
            final Charset charset) {
        // A null boundary lets MultipartEntity generate its own.
        super(mode, null, charset);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressReportingOutputStream(outstream, wrapper));
    }

    @Override
    public void addPart(FormBodyPart bodyPart) {
        super.addPart(bodyPart);
        if (!(bodyPart.getBody() instanceof StringBody)) {
            debuggable = false;
        }
    }

    @Override
    public void addPart(final String name, final ContentBody contentBody) {
        super.addPart(name, contentBody);
        if (!(contentBody instanceof StringBody)) {
            debuggable = false;
        }
    }

    public String debugGetContent() {
        if (!debuggable || !this.isRepeatable()) {
            return "<not debuggable, contains non-StringBody parts>";
        }

        // Return body as string for logging purposes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Writes through the superclass directly, bypassing the progress wrapper, so building
            // the debug text sends no progress updates; after an IOException the bytes written so
            // far are still returned.
            super.writeTo(baos);
        } catch (IOException e) {
            BaseApp.logError("error creating debug string for " + this);
        }
        // The bytes are decoded with the platform default charset.
        return baos.toString();
    }

    /**
     * Set the listener.
     *
     * @param listener the listener.
     */
    public void setListener(final ProgressListener listener) {
        this.listener = listener;

        wrapper.setProgress(lastProgress);
    }
}
