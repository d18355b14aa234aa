/*
 * Sends the collected parameters as a URL-encoded form body and returns the response as a UTF-8
 * string. The constructor opens the connection and sets the headers, addParam stores fields, and
 * send writes the body, checks for status 200, reads the reply and disconnects. Call send once,
 * after all parameters are added, because it closes the connection.
 */
package app.concurrent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class FormPoster {
    public final HttpURLConnection connection;
    /**
     * A HashMap, so fields appear in no fixed order, and adding a field again replaces its earlier
     * value.
     */
    public final Map<String, Object> params = new HashMap<>();

    public FormPoster(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        // Enabling output makes HttpURLConnection send the request as POST.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    public void addParam(String field, Object value) {
        params.put(field, value);
    }

    public String send() throws IOException {

        StringBuilder body = new StringBuilder();

        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Puts & only between pairs, e.g. {a=1, b="x y"} becomes a=1&b=x+y (order may vary).
            if (body.length() != 0) body.append('&');
            String encoded = "";
            try {
                encoded = URLEncoder.encode(param.getKey(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            body.append(encoded);
            body.append('=');
            // String.valueOf turns a null value into the text "null".
            String value = String.valueOf(param.getValue());
            encoded = "";
            try {
                encoded = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            body.append(encoded);
        }
        byte[] bytes = null;
        try {
            bytes = body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            connection.getOutputStream().write(bytes);


            // Reading the status sends the request and waits for the response line.
            int status = connection.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned non-OK status: " + status);
        } catch (IOException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }

        try (
                ByteArrayOutputStream output = new ByteArrayOutputStream()
        ) {
            byte[] buffer = new byte[1024];
            int len;
            while (true) {
                // Reads in 1024-byte chunks until read returns -1 at end of stream.
                len = connection.getInputStream().read(buffer);
                if (len != -1) {
                    output.write(buffer, 0, len);
                } else {
                    break;
                }
            }
            return output.toString("UTF-8");
        } finally {
            // Disconnects after reading, whether or not reading succeeded.
            connection.disconnect();
        }
    }
}
