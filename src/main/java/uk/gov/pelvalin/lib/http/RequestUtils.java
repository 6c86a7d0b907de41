/*
 * Builds Apache HttpClient requests for GET, DELETE, UTF-8 XML POST and multipart POST/PUT from
 * plain maps of parameters and headers. Each builder turns its header map into a header array with
 * headers() and sets it on the request. GET also folds its parameters into the URL through
 * appendGetParams. Multipart requests are private HttpPost/HttpPut subclasses holding a
 * progress-reporting entity, so a listener can be attached only after the builder has set that
 * entity. Listener calls are then re-posted through BaseApp's handler.
 */
package uk.gov.pelvalin.lib.http;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import uk.gov.pelvalin.lib2.BaseApp;

public class RequestUtils {


    /**
     * Shared by every ProgressReportingMultipartEntity built here, so changing it affects all
     * later multipart requests.
     */
    private static HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;

    public static HttpUriRequest get(String url, Map<String, Object> getParams) {
        return get(url, getParams, null);
    }

    public static HttpUriRequest get(String url, Map<String, Object> getParams, Map<String, String> headers) {

        // A null parameter map leaves the URL unchanged.
        url = appendGetParams(url, getParams);
        HttpGet get = new HttpGet(url);

        if (headers != null) {
            // setHeaders replaces any headers the request already had with those from the map.
            get.setHeaders(headers(headers));
        }

        return get;
    }

    public static HttpUriRequest delete(String url, Map<String, String> headers) {

        HttpDelete del = new HttpDelete(url);

        if( headers != null ) {
            del.setHeaders( headers(headers) );
        }

        return del;
    }


    /**
     * The Content-type entry is written into the caller's own map when one is given, so that map
     * keeps it afterwards and any Content-type it held is overwritten; with null headers a fresh
     * map is used.
     */
    public static HttpUriRequest postUTF8XML(String url, String data, Map<String, String> headers) {

        if( headers == null ) {
            headers = new HashMap<String,String>();
        }

        headers.put("Content-type", "text/xml; charset=utf-8");

        HttpPost post = new HttpPost(url);

        if( headers != null ) {
            post.setHeaders( headers(headers) );
         }

        StringEntity entity;
        try {
            entity = new StringEntity(data, "text/xml", "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }

        post.setEntity(entity);

        return post;
    }


    // Post or Put multiparameter data
    public static HttpUriRequest postMultipart(String url, Map<String, Object> dataParts, Map<String, String> headers) {
        // Builds a POST whose entity reports upload progress; postOrPutMultipart encodes the
        // parts.
        return postOrPutMultipart(dataParts, headers, new ProgressReportingHttpPost(url));
    }

    public static HttpUriRequest putMultipart(String url, Map<String, Object> dataParts, Map<String, String> headers) {
        return postOrPutMultipart(dataParts, headers, new ProgressReportingHttpPut(url));
    }


    /**
     * Each map entry becomes one named part: a FileAttachment adds its file body, and any other
     * value is sent as its toString() text in UTF-8. A null map or null value throws
     * NullPointerException. A part whose text cannot be encoded is logged and left out, and the
     * request is still returned.
     */
    private static HttpUriRequest postOrPutMultipart(Map<String, Object> dataParts, Map<String, String> headers,
                                                     HttpEntityEnclosingRequestBase request) {

        if (headers != null) {
            request.setHeaders(headers(headers));
        }

        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMaximumFractionDigits(0);
        Charset utf8 = Charset.forName("UTF-8");

        // Must be this entity type, because setProgressListener in both request subclasses only
        // attaches to it.
        ProgressReportingMultipartEntity entity = new ProgressReportingMultipartEntity(mode, utf8);

        for (Map.Entry<String, Object> part : dataParts.entrySet()) {

            if (part.getValue() instanceof FileAttachment) {
                FileAttachment fileAttachment = (FileAttachment) part.getValue();

                entity.addPart(part.getKey(), fileAttachment.getFileBody());
            } else {
                try {
                    entity.addPart(part.getKey(), new StringBody(part.getValue().toString(), utf8));
                } catch (UnsupportedEncodingException e) {
                    BaseApp.logError(e.toString());
                }
            }
        }

        // Only after this call can setProgressListener on the returned request succeed.
        request.setEntity(entity);
        return request;
    }


    private static String appendGetParams(String url, Map<String, Object> getParams) {

        if (getParams == null) {
            return url;
        }

        if (!url.endsWith("?")) {
            url += "?";
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        for (Map.Entry<String, Object> getParam : getParams.entrySet()) {
            params.add(new BasicNameValuePair(getParam.getKey(), getParam.getValue().toString()));
        }

        url += URLEncodedUtils.format(params, "utf-8");

        return url;
    }


    /**
     * Makes one header per entry in the map's iteration order; an empty map gives an empty array.
     */
    private static Header[] headers(Map<String, String> params) {

        ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();

        for( Map.Entry<String, String> entry : params.entrySet() ) {
            BasicHeader header = new BasicHeader(entry.getKey(), entry.getValue());
            headers.add(header);
        }

        return headers.toArray(new Header[headers.size()]);
    }


    private static class ProgressReportingHttpPut extends HttpPut implements ProgressReporter {

        public ProgressReportingHttpPut(String url) {
            super(url);
        }

        @Override
        public boolean setProgressListener( ProgressListener listener ) {

            HttpEntity entity = getEntity();

            if( entity instanceof ProgressReportingMultipartEntity ) {

                if( listener == null ) {
                    ((ProgressReportingMultipartEntity) entity).setListener(null);
                    return true;
                }

                ProgressListener wrappedListener = new UIThreadProgressListenerWrapper( listener );
                ((ProgressReportingMultipartEntity) entity).setListener(wrappedListener);

                wrappedListener.setMax( (int)entity.getContentLength());
                return true;
            }
            return false;
        }
    }


    /**
     * POST counterpart of ProgressReportingHttpPut, with the same listener rules.
     */
    private static class ProgressReportingHttpPost extends HttpPost implements ProgressReporter {


        public ProgressReportingHttpPost(String url) {
            super(url);
        }

        @Override
        public boolean setProgressListener( ProgressListener listener ) {

            HttpEntity entity = getEntity();

            if( entity instanceof ProgressReportingMultipartEntity ) {

                if( listener == null ) {
                    ((ProgressReportingMultipartEntity) entity).setListener(null);
                    return true;
                }

                ProgressListener wrappedListener = new UIThreadProgressListenerWrapper( listener );
                ((ProgressReportingMultipartEntity) entity).setListener(wrappedListener);

                wrappedListener.setMax( (int)entity.getContentLength());
                return true;
            }
            return false;
        }
    }


    /**
     * Posts each setProgress and setMax call to BaseApp.getHandler(), so the wrapped listener runs
     * on that handler's thread, in posting order, not on the caller's thread.
     */
    private static class UIThreadProgressListenerWrapper implements ProgressListener {

        private final ProgressListener listener;


        private UIThreadProgressListenerWrapper( ProgressListener listener ) {
            this.listener = listener;
        }

        @Override
        public void setProgress(final int progress) {
            BaseApp.getHandler().post( () -> listener.setProgress(progress) );
        }

        @Override
        public void setMax( final int max ) {
            BaseApp.getHandler().post( () -> listener.setMax(max) );
        }
    }
}
