/*
 * Sends form-encoded POST requests and parses JSON replies for layer info lists. getInfoList
 * builds a JSON body, and a GetInfoListAsyncTask shows a cancelable progress dialog, calls
 * doRequest off the UI thread, feeds the reply into the activity's search provider and, on
 * success, switches to the search list view. All steps work through the MapActivity passed to the
 * constructor.
 */
package com.autonavi.minimap.layer.net;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {
    private MapActivity mapActivity;

    public NetManager(MapActivity mapActivity) {
        super();
        this.mapActivity = mapActivity;
    }

    /**
     * Returns the parsed JSON reply, or null when the status is not 200, the body is not valid
     * JSON or any exception occurs; errors are printed, not thrown.
     */
    public JSONObject doRequest(String requestUrl, String entityName, String entityValue) {
        InputStream input = null;
        ConnectivityManager ConnMgr = (ConnectivityManager)mapActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ConnMgr.getActiveNetworkInfo();

        JSONObject jsonObject = null;
        String proxyHost = null;
        int proxyPort = 0;
        Proxy proxy = null;

        // With no active network no proxy is chosen and the request is still attempted.
        if (info != null) {
            // The Wi-Fi branch reads host and port but leaves proxy null, so a proxy route is set
            // only on other networks that report a default host.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                proxyHost = android.net.Proxy.getHost(mapActivity);
                proxyPort = android.net.Proxy.getPort(mapActivity);
            } else {
                proxyHost = android.net.Proxy.getDefaultHost();
                proxyPort = android.net.Proxy.getDefaultPort();
                if (proxyHost != null) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        HttpParams httpParameters = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout are 30 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        if (null != proxy) {
            HttpHost proxyhost = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyhost);
        }
        HttpPost httpPost = new HttpPost(requestUrl);
        try {
            List<NameValuePair> parameter = new ArrayList<NameValuePair>();
            // The whole payload travels as a single form field, entityName=entityValue,
            // URL-encoded as UTF-8.
            parameter.add(new BasicNameValuePair(entityName, entityValue));
            httpPost.setEntity(new UrlEncodedFormEntity(parameter, "UTF-8"));
            if (httpClient != null) {
                HttpResponse httpresponse = httpClient.execute(httpPost);
                if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
                    input = httpresponse.getEntity().getContent();
                    byte[] bufferByte = new byte[128];
                    int len = 0;
                    // Copies the body in 128-byte chunks until read returns -1, then decodes the
                    // collected bytes as UTF-8.
                    while (true) {
                        len = input.read(bufferByte);
                        if (-1 >= len) {
                            break;
                        }
                        baos.write(bufferByte, 0, len);
                    }
                    byte[] data = baos.toByteArray();
                    if (null != data) {
                        String jsonText = new String(data, "UTF-8");
                        jsonObject = new JSONObject(jsonText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams, ignoring close errors so they cannot replace the result.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return jsonObject;
    }

    /**
     * Builds the request body with action "infolist" and the given ids, then starts the task;
     * current goes only into the body, not into the task.
     */
    public void getInfoList(String layerName, int layerId, String tileId, int local, int current) {
        JSONObject object = new JSONObject();
        try {
            object.put("ac", "infolist");
            object.put("layerid", layerId);
            object.put("tileid", tileId);
            object.put("local", local);
            object.put("current", current);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ConfigerHelper.getInstance(mapActivity).getMessageHandleUrl();
        String entityName = "body";
        String entityValue = object.toString();

        GetInfoListAsyncTask task = new GetInfoListAsyncTask(layerName, layerId, tileId, local);
        // execute passes url, field name and body in this order, which doInBackground reads as
        // execParams 0, 1 and 2.
        task.execute(url, entityName, entityValue);
    }

    /**
     * Runs one info-list request: onPreExecute shows the dialog, doInBackground fetches and
     * parses, onPostExecute closes the dialog and shows results. AsyncTask runs these in that
     * order, so dialog is set before onPostExecute reads it.
     */
    public class GetInfoListAsyncTask extends AsyncTask<String, Void, Boolean> {

        private int mLayerId;
        private String mLayerName;
        private String mTileId;
        private int mLocal;

        private ProgressDlg dialog;

        /**
         * Set when the user cancels the dialog; the request keeps running, but its result is then
         * not shown.
         */
        private boolean mIsCanceled = false;

        public GetInfoListAsyncTask(String layerName, int layerId, String tileId, int local) {
            this.mLayerName = layerName;
            this.mLayerId = layerId;
            this.mTileId = tileId;
            this.mLocal = local;
        }

        @Override
        protected Boolean doInBackground(String... execParams) {
            Boolean retValue = false;

            JSONObject jsonObject = doRequest(execParams[0], execParams[1], execParams[2]);

            if (jsonObject != null) {
                // The provider's previous result is reset only when a reply arrived, and the
                // parse's own boolean becomes the task result; a null reply leaves the old result
                // and returns false.
                mapActivity.search_manager.search_provider.resetResult();
                retValue = (mapActivity.search_manager.search_provider.getPositionSearchResult()
                        .parse(jsonObject));
            }

            return retValue;
        }

        @Override
        protected void onPostExecute(Boolean retValue) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Results are shown only when the reply parsed and the dialog was not canceled; the
            // detail and map dialogs are removed first so the list view replaces them.
            if (!mIsCanceled && retValue) {
                mapActivity.search_manager.removeDlg("SHOW_POI_DETAIL");
                mapActivity.search_manager.removeDlg("SHOW_SEARCH_TO_MAP");

                mapActivity.search_manager.showView("SHOW_SEARCH_LIST_VIEW", null,
                        true);
            }
        }

        @Override
        protected void onPreExecute() {
            // show progress
            dialog = new ProgressDlg(mapActivity, "");
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsCanceled = true;
                }
            });
            dialog.show();
        }
    }
}
