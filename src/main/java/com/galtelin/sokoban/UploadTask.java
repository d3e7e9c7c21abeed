/*
 * AsyncTask that sends a show report in the background. It builds the URL from the client's base
 * URL with path v2/b/show and agid and vid query parameters. The body holds four form fields: info
 * and dynamic_info as JSON, client through ClientEncoder, and bgids as a JSON array string. It
 * then hands URL and fields to apiClient.post, and any exception is logged through Logger and
 * swallowed.
 */
package com.galtelin.sokoban;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONStringer;

final class UploadTask extends AsyncTask<Object, Object, Void> {
    private ApiClient apiClient;
    private ShowRequest request;

    UploadTask(ApiClient apiClient, ShowRequest showRequest) {
        this.apiClient = apiClient;
        this.request = showRequest;
    }

    @Override
    protected final Void doInBackground(Object... params) {
        // The task arguments are ignored; everything comes from the request given to the
        // constructor.
        return sendRequest();
    }

    protected final Void sendRequest() {
        try {
            Uri.Builder buildUpon = Uri.parse(this.apiClient.getBaseUrl()).buildUpon();
            // The path is appended without further encoding, while appendQueryParameter encodes
            // the agid and vid values.
            buildUpon.appendEncodedPath("v2/b/show");
            buildUpon.appendQueryParameter("agid", this.request.agid);
            buildUpon.appendQueryParameter("vid", this.request.vid);
            String uri = buildUpon.build().toString();
            List arrayList = new ArrayList();
            String info = JsonEncoder.encode(this.request.info);
            arrayList.add(new BasicNameValuePair("info", info));
            String dynamicInfo = JsonEncoder.encode(this.request.dynamicInfo);
            arrayList.add(new BasicNameValuePair("dynamic_info", dynamicInfo));
            String client = ClientEncoder.encode(this.request.client);
            arrayList.add(new BasicNameValuePair("client", client));
            // bgids is sent as a JSON array in one field: ids a and b become ["a","b"], and an
            // empty list becomes [].
            JSONStringer stringer = new JSONStringer();
            stringer.array();
            for (String bgid : this.request.bgids) {
                stringer.value(bgid);
            }
            stringer.endArray();
            String bgids = stringer.toString();
            arrayList.add(new BasicNameValuePair("bgids", bgids));
            this.apiClient.post(uri, arrayList);
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Always null, whether or not the post succeeded, so failures are visible only in the log.
        return null;
    }
}
