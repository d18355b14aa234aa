/*
 * Blocking HTTP helpers that run on the calling thread. fetchStream builds a GET URL from encoded
 * parameters, checks for status 200 and hands the open response stream to a StreamCallback.
 * getAsync sits on top of fetchStream and reads the whole body into a String for a StringCallback,
 * while post sends the same kind of map as a form through FormPoster. Loading the class first runs
 * the static block, which below API 21 installs TlsSocketFactory as the default for every
 * HttpsURLConnection opened afterwards.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.concurrent.FormPoster;

import io.IoUtils;

/** @noinspection unused */
public abstract class HttpHelper {
    /**
     * Assigned in the static block only after the TLS setup, so reading it forces that setup to
     * run first.
     */
    public static final int NONE;

    static {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // older devices need TLSv1.1 and TLSv1.2 enabled explicitly
        if (sdk < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                // A failure here is only printed, and the platform's default factory stays in
                // place.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
        NONE = 0;
    }

    public static void getAsync(String url, final Map<String, String> parameters, int timeout, final StringCallback callback) {
        // Runs synchronously: fetchStream calls onStream before it returns, and the stream can be
        // read only inside onStream because fetchStream disconnects right after.
        fetchStream(url, parameters, timeout, new StreamCallback() {
            @Override
            public final void onStream(InputStream is) {
                // Reads the body in 1024-byte chunks; a 2500-byte response takes reads of 1024,
                // 1024 and 452 bytes before read returns -1.
                byte[] buffer = new byte[1024];
                int length;
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    while ((length = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, length);
                    }
                    if (callback != null) {
                        // toString decodes with the platform default charset. If onSuccess itself
                        // throws, the catch below also reports that exception through onFailure.
                        callback.onSuccess(baos.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public final void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void fetchStream(String url, final Map<String, String> parameters, int timeout, StreamCallback callback) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            StringBuilder urlWithQuery = new StringBuilder();
            urlWithQuery.append(url);
            urlWithQuery.append("?");
            Iterator<Map.Entry<String, String>> parameterIterator = parameters.entrySet().iterator();
            while (parameterIterator.hasNext()) {
                Map.Entry<String, String> parameter = parameterIterator.next();
                // Keys and values are form-encoded in the map's iteration order, so {"q": "a b",
                // "n": "1"} gives "?q=a+b&n=1". A null map, key or value throws inside the try and
                // reaches onFailure.
                urlWithQuery.append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
                urlWithQuery.append('=');
                urlWithQuery.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                if (parameterIterator.hasNext()) {
                    urlWithQuery.append('&');
                }
            }

            URL requestUrl;
            requestUrl = new URL(urlWithQuery.toString());

            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            // Timeout is in milliseconds for both connecting and each read; zero or negative keeps
            // the connection defaults.
            if (timeout > 0) {
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
            }

            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // Any status other than 200, including other 2xx codes, becomes an exception whose
            // message is the code and reason, such as "404:Not Found", and so reaches onFailure.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(urlConnection.getResponseCode() + ":" + urlConnection.getResponseMessage());
            }
            inputStream = urlConnection.getInputStream();
            // The callback must finish with the stream here, because the finally block disconnects
            // and closes it once onStream returns.
            callback.onStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Also catches anything thrown by onStream, so the same callback can get onFailure
            // after onStream.
            callback.onFailure(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Form POST of the parameters. Like getAsync it blocks until the callback returns, and only an
     * HTTP 200 body reaches onSuccess; any other outcome goes to onFailure.
     */
    public static void post(String url, final Map<String, String> parameters, int timeout, final StringCallback callback) {
        try {
            FormPoster formPoster = new FormPoster(url);
            // Timeouts go onto the poster's connection before any parameter is added; non-positive
            // values leave them unchanged.
            if (timeout > 0) {
                formPoster.connection.setConnectTimeout(timeout);
                formPoster.connection.setReadTimeout(timeout);
            }
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                formPoster.addParam(parameter.getKey(), parameter.getValue());
            }
            final String result = formPoster.send();
            if (callback != null) {
                // An exception thrown by onSuccess is caught below and passed to onFailure as
                // well.
                callback.onSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * onStream gets a stream that is valid only until it returns; onFailure gets errors from
     * building the URL, connecting, a non-200 status or onStream itself.
     */
    public interface StreamCallback {
        void onStream(InputStream inputStream);

        void onFailure(Exception exception);
    }

    public interface StringCallback {
        void onSuccess(String result);

        void onFailure(Exception exception);
    }
}
