package uk.gov.pelvalin.lib.http;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.mime.content.FileBody;

/**
 * Simple wrapper class to allow setting of various attachment properties.
 */
public class FileAttachment {

    /** File body, as required by http client. */
    private FileBody fileBody;

    /**
     * @param filename file name
     * @param mimeType file mime type
     * @param fileUri file path
     * @throws FileNotFoundException
     */
    public FileAttachment(final String filename,
                          final String mimeType,
                          final String fileUri)
            throws FileNotFoundException {

        // generate a bodypart for this content
        fileBody = new FileBody(new File(fileUri), filename, mimeType, null);
    }

    /**
     * @return the attachment as a FileBody.
     */
    FileBody getFileBody() {
        // Package-private, so only classes in this package can place the body into a multipart
        // entity. Every call returns the same FileBody instance.
        return fileBody;
    }
}
