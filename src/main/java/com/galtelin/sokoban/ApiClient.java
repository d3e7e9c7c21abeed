/*
 * Sends requests to the ad server by appending fixed paths to the first configured server, with
 * form or JSON bodies, through the private request helper. post with a callback, send and cancel
 * each start a new thread, log failures and return at once. loadData blocks and stores replies in
 * cache, which loadData and cleanUpCache guard by locking the map itself. fillRecord stamps an
 * EventRecord with the app id, the device's ANDROID_ID and the package name before send posts it.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.net.Uri;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the ad server at the first server the SDK was given. The methods without a
 * callback that return nothing run in the background.
 */
public class ApiClient {
    private final AdServiceManager manager;
    /**
     * Keyed by the key passed to loadData; the map is package-visible, so any other reader must
     * also synchronize on it.
     */
    final Map<String, String> cache = new HashMap<String, String>();

    public ApiClient(AdServiceManager manager) {
        this.manager = manager;
    }

    public String getBaseUrl() {
        // Needs setServers to have been given at least one server; with none, this indexing
        // throws.
        return manager.getServers()[0];
    }

    /**
     * Posts the fields as a form and returns the reply body.
     */
    public String post(String url, List<BasicNameValuePair> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (BasicNameValuePair field : fields) {
            // An ampersand goes only between pairs, so two fields give a=1&b=2 with no trailing
            // separator.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return request(url, "application/x-www-form-urlencoded", form.toString());
    }

    /**
     * Posts the app's ad networks and hands the JSON reply, or null on failure, to the callback.
     */
    public void post(final String appId, final List<AdNetworkInfo> items,
            final ResultCallback<JSONObject> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
                    // String.valueOf turns a null app id, or the null text that a null list
                    // yields, into the literal text null.
                    fields.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
                    fields.add(new BasicNameValuePair("items", String.valueOf(ItemSerializer.toJsonString(items))));
                    reply = new JSONObject(post(path("/v2/b/apps"), fields));
                } catch (IOException e) {
                    Logger.logError(e);
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                // Called exactly once, on the worker thread rather than the main thread, with null
                // after either failure.
                callback.onResponse(reply);
            }
        }).start();
    }

    public void send(final EventRecord record) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The event is posted as JSON; a failure is only logged and nothing reports
                    // back to the caller.
                    request(path("/v2/b/event"), "application/json", ClientEncoder.encode(record));
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }).start();
    }

    /**
     * Tells the server to drop the pending request of that key.
     */
    public void cancel(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
                    fields.add(new BasicNameValuePair("puc", key));
                    post(path("/v2/b/cancel"), fields);
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }).start();
    }

    /**
     * Fetches the data of a key and keeps it in the cache. Blocks; run it off the main thread.
     */
    public void loadData(String key) {
        try {
            // Uri encodes the key as a query parameter; the request is a GET because the body
            // passed is null.
            String url = Uri.parse(path("/v2/b/data")).buildUpon().appendQueryParameter("key", key).build().toString();
            String data = request(url, null, null);
            synchronized (cache) {
                // On a failed request this put is skipped, so an earlier cached value for the key
                // stays.
                cache.put(key, data);
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public static void cleanUpCache(ApiClient client) {
        synchronized (client.cache) {
            client.cache.clear();
        }
    }

    public static EventRecord buildRequest(String appId, Context context, List<String> pbis) {
        EventRecord record = new EventRecord();
        fillRecord(record, appId, context);
        record.pbis = pbis;
        return record;
    }

    public static void fillRecord(EventRecord record, String appId, Context context) {
        record.appId = appId;
        record.deviceId = Component.AnalyticsKeyProvider.getKey(context);
        record.packageName = context.getPackageName();
    }

    private String path(String path) {
        // Plain concatenation: a base ending in a slash gives a double slash before v2.
        return getBaseUrl() + path;
    }

    /**
     * A GET when body is null, else a POST of body; a status of 400 or more throws IOException.
     */
    private static String request(String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                // The charset is appended to the caller's content type; contentType is read only
                // when a body is sent.
                connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Checked before getInputStream, which would itself throw for an error status but
            // without this message.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1, then decodes the whole reply as
            // UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and after every throw, releasing the connection.
            connection.disconnect();
        }
    }
}
