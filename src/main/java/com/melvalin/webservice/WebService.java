package com.melvalin.webservice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.melvalin.R;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ErrorUtil;
import com.melvalin.util.IOUtils;
import com.melvalin.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Service layer for retrieving data over HTTP.
 */
public class WebService {

    private static final String TAG = WebService.class.getSimpleName();
    private DefaultHttpClient client;
    private Resources resources;

    private String apiRoot;

    /**
     * Builder method
     *
     * @param context {@link Context}
     * @return new WebService instance
     */
    public static WebService create(Context context) {
        // Each call builds a new client with its own connection pool, so instances are meant to be
        // kept and reused.
        return new WebService(context);
    }

    private WebService(Context context) {
        resources = context.getResources();
        // apiRoot is read once here and never refreshed for the life of the instance.
        this.apiRoot = context.getString(R.string.apiRoot);

        HttpParams httpParameters = new BasicHttpParams();
        // Timeouts are in milliseconds. A value of 0 means the client waits without limit.
        int timeoutConnection = resources.getInteger(R.integer.connection_timeout);

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = resources.getInteger(R.integer.socket_timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // Create a new HTTP client
        SchemeRegistry registry = new SchemeRegistry();
        // Only "http" on port 80 is registered, so a request for a URL with any other scheme
        // cannot be executed by this client.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParameters, registry);

        client = new DefaultHttpClient(cm, httpParameters);
        client.getConnectionManager().closeExpiredConnections();
        // Every connection is kept for reuse whatever the response says, including a "Connection:
        // close" header, so the pooled connection is handed back to the pool after each response
        // is fully read.
        client.setReuseStrategy(new ConnectionReuseStrategy() {
            @Override
            public boolean keepAlive(HttpResponse response, HttpContext context) {
                // Reuse connection always!
                return true;
            }
        });
    }

    /**
     * Gets an asset as a {@link BitmapDrawable}. assetFileName will be expanded to *apiRoot assetPath/assetFileName*
     *
     * @param context       {@link Context}
     * @param assetFileName name of an asset file.
     * @return {@link BitmapDrawable}
     * @throws MelvaLinException - if an exception occurred
     */
    public BitmapDrawable getImage(Context context, String assetFileName) throws MelvaLinException {

        // No separator is added between apiRoot and assetPath, so those resources must carry their
        // own slashes. assetFileName is appended without URL encoding.
        String url = apiRoot + context.getString(R.string.assetPath) + "/" + assetFileName;

        InputStream inputStream = null;
        try {
            HttpGet request = getGetRequest(url);
            HttpResponse response = getResponse(request);

            inputStream = getInputStream(response);
            BitmapDrawable image = new BitmapDrawable(context.getResources(), inputStream);
            // The explicit close sends a close failure into the catch below. The finally still
            // closes the stream when decoding or the request throws first.
            inputStream.close();
            return image;
        } catch (IOException e) {
            ErrorUtil.logAndReportException(TAG, "IOException in getImage(String)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        } finally {
            IOUtils.close(inputStream);
        }
    }

    /**
     * Returns the content as an {@link InputStream}
     *
     * @param response {@link HttpResponse}
     * @return the content stream of the response entity
     * @throws MelvaLinException
     */
    private InputStream getInputStream(HttpResponse response) throws Resources.NotFoundException, MelvaLinException {

        HttpEntity httpEntity = response.getEntity();

        try {
            return httpEntity.getContent();
        } catch (IllegalStateException e) {
            ErrorUtil.logAndReportException(TAG, "IllegalStateException in getInputStream(HttpResponse", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        } catch (IOException e) {
            ErrorUtil.logAndReportException(TAG, "IOException in getInputStream(HttpResponse)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        }
    }

    /**
     * Executes an HTTP request.
     *
     * @param request {@link HttpRequestBase}
     * @return {@link HttpResponse}
     * @throws MelvaLinException - on a connection or timeout error, or an error status
     */
    private synchronized HttpResponse getResponse(HttpRequestBase request) throws MelvaLinException {

        if (request != null && request.getURI() != null) {
            Logger.logDebug(TAG, "Enter getResponse(HttpRequestBase) : " + request.getURI().toASCIIString());
        }

        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Only status 400 and above counts as a failure. 2xx and 3xx responses are returned to
            // the caller as they are.
            if (status >= HttpStatus.SC_BAD_REQUEST) {
                // Consumes the error body before throwing so the leased connection goes back to
                // the pool. Skipping this leaves it held with nothing left to release it.
                EntityUtils.consume(response.getEntity());
                throw new MelvaLinException(resources.getString(R.string.connection_error),
                        new HttpResponseException(status, response.getStatusLine().getReasonPhrase()));
            }
            return response;
        } catch (ClientProtocolException e) {
            ErrorUtil.logAndReportException(TAG, "ClientProtocolException in getResponse(HttpReqeustBase)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        } catch (IOException e) {
            ErrorUtil.logAndReportException(TAG, "IOException in getResponse(HttpReqeustBase)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        }
    }

    /***
     * Constructs an HTTP GET request for the given URL
     *
     * @param url - the URL the request should go to
     * @return HttpGet object
     */
    private HttpGet getGetRequest(String url) {
        return new HttpGet(url);
    }

    /**
     * Converts the InputStream to a String.
     *
     * @param is the inputstream to convert
     * @return String representation of the inputstream
     * @throws MelvaLinException on IOExceptions
     */
    protected String convertInputStreamToString(InputStream is) throws Resources.NotFoundException, MelvaLinException {
        StringBuffer result = new StringBuffer();

        try {
            int i = -1;
            // The body is always decoded as UTF-8, whatever charset the response declares.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            // read() returns -1 at end of stream. Any other value is a single UTF-16 unit and is
            // appended as it is.
            while ((i = reader.read()) >= 0) {
                result.append((char) i);
            }

            is.close();
        } catch (IOException ioe) {
            throw new MelvaLinException(resources.getString(R.string.connection_error), ioe);
        } finally {
            IOUtils.close(is);
        }

        return result.toString();
    }

    /**
     * Gets raw data as a String.
     *
     * @param url url to get the data from
     * @return the raw data in String format
     * @throws MelvaLinException
     */
    public String getResponseData(String url) throws MelvaLinException {
        Logger.logDebug(TAG, ">> getResponseData() - url: "+url);
        HttpGet request = new HttpGet(url);
        HttpResponse response = getResponse(request);

        try {
            String responseData;
            responseData = convertInputStreamToString(response.getEntity().getContent());
            // Logs the whole body at debug level.
            Logger.logDebug(TAG, "<< getResponseData() - responseData: "+responseData);
            return responseData;
        } catch (IllegalStateException e) {
            ErrorUtil.logAndReportException(TAG, "IllegalStateException in getResponseData(String)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        } catch (IOException e) {
            ErrorUtil.logAndReportException(TAG, "IOException in getResponseData(String)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        }
    }

    /**
     * Gets raw response data as an InputStream.
     *
     * @param url url to get the data from
     * @return the response content stream
     * @throws MelvaLinException
     */
    public InputStream getResponseStream(String url) throws MelvaLinException {
        HttpGet request = new HttpGet(url);
        HttpResponse response = getResponse(request);

        try {
            // The caller owns the returned stream and must close it. Until it does, the pooled
            // connection stays leased.
            return response.getEntity().getContent();
        } catch (IllegalStateException e) {
            ErrorUtil.logAndReportException(TAG, "IllegalStateException in getResponseStreamString)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        } catch (IOException e) {
            ErrorUtil.logAndReportException(TAG, "IOException in getResponseStreamString)", e);
            throw new MelvaLinException(resources.getString(R.string.connection_error), e);
        }
    }
}
