/*
 * Sends one HTTP GET for the attached Requestor and decodes the reply into the attached Responsor,
 * reporting each outcome through netDataCallBack. setRequestor and setResponseor link the
 * responsor to the requestor in either order, and setRequestor also copies device values from
 * NetworkParam into the requestor and takes baseURL from it. process() picks an HTTP proxy on
 * non-Wi-Fi networks and builds the URL through getRequestUrl. It reads the body in 128-byte
 * chunks, checking mCanceled between chunks, and first offers the bytes to parseReply. Otherwise
 * it checks a 4-byte zero flag, lets the responsor parse its header, then reads two size words and
 * the payload, which it gunzips when the requestor asked for zip.
 */
package com.autonavi.minimap.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MNNetDataProvider extends MNBaseDataProvider {
    public MNNetDataProvider(Context context) {
        super(context);
    }

    /**
     * Whichever of setResponseor and setRequestor runs second completes the link, so the responsor
     * always ends up pointing at the current requestor.
     */
    @Override
    public void setResponseor(Responsor rs) {
        response = rs;
        if (null != requestor) {
            response.mRequestor = requestor;
        }
    }

    /**
     * The requestor must be non-null, because its service URL and setters are used without a
     * check; each call builds a fresh NetworkParam from mContext and overwrites the requestor's
     * dip, dic, div, diu and sa.
     */
    @Override
    public void setRequestor(Requestor requestor) {
        this.requestor = requestor;
        if (null != response) {
            response.mRequestor = requestor;
        }

        NetworkParam np = new NetworkParam(mContext);
        baseURL = requestor.getServiceURL();
        requestor.setDip(np.getDip());
        requestor.setDic(np.getDic());
        requestor.setDiv(np.getDiv());
        requestor.setDiu(np.getDiu());
        requestor.setSa(np.getSa());
    }

    /**
     * baseURL, then '?', then the requestor's query (read first: it may switch zip on), its zip
     * flag, then networkParam's string appended as-is.
     */
    protected String getRequestUrl() {
        // Java evaluates the concatenation left to right, so getURL runs before getZipFlag. A
        // position search requestor therefore ends its query with
        // "&citysuggestion=true&encoding=gzip", followed by the network parameter string.
        return baseURL + "?" + requestor.getURL() + requestor.getZipFlag()
                + networkParam.getNetworkParam();
    }

    /**
     * A subclass whose replies carry no binary frame handles the whole reply here and returns
     * true; false leaves it to the frame reading of process().
     */
    protected boolean parseReply(byte[] data) throws Exception {
        // Returning false here sends every reply through the flag and frame checks in process().
        return false;
    }

    // 如果为wap网络，需要识别代理服务器
    @Override
    public void process() {
        // Only a non-Wi-Fi connection that has a default proxy host creates proxy, and only then
        // is a proxy route set on the client below.
        ConnectivityManager ConnMgr = (ConnectivityManager) mContext
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ConnMgr.getActiveNetworkInfo();
        String proxyHost = null;
        int proxyPort = 0;
        Proxy proxy = null;
        if (null != info) {
            // wifi ,2g, 3g
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                proxyHost = android.net.Proxy.getHost(mContext);
                proxyPort = android.net.Proxy.getPort(mContext);
            } else {
                proxyHost = android.net.Proxy.getDefaultHost();
                proxyPort = android.net.Proxy.getDefaultPort();
                if (null != proxyHost) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                            proxyHost, proxyPort));
                }
            }
        }// if null.

        // baos gathers the whole body in memory before any parsing starts, so parseReply and the
        // frame reader always see the complete reply.
        InputStream inputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String urlStr = getRequestUrl();
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 20000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            // Set HTTP parameters
            if (null != proxy) {
                HttpHost proxyhost = new HttpHost(proxyHost, proxyPort);
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxyhost);
            }
            HttpGet httpGet = new HttpGet(urlStr);

            this.isRunning = true;
            if (httpClient != null) {
                HttpResponse httpresponse = httpClient.execute(httpGet);
                // Any status other than 200 is reported as ERROR_INVALIDFLAG and the body is not
                // read; the finally block still closes the streams and calls onNetDataFinished.
                if (HttpStatus.SC_OK != httpresponse.getStatusLine()
                        .getStatusCode()) {
                    this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                    netDataCallBack.onNetDataError(requestor, response);
                    return;
                }
                inputStream = httpresponse.getEntity().getContent();
                byte[] bufferByte = new byte[128];
                int l = 0;
                // A cancel seen between chunks returns without an error callback, but the finally
                // block still reports onNetDataFinished.
                while ((l = inputStream.read(bufferByte)) > -1) {
                    if (mCanceled) {
                        this.isRunning = false;
                        return;
                    }
                    baos.write(bufferByte, 0, l);
                }
                this.isRunning = false;
            }
            if (mCanceled)
                return;

            byte[] data = baos.toByteArray();
            if (parseReply(data))
                return;
            // At least 8 bytes are required: the 4-byte flag plus a 4-byte result code.
            if (null == data || data.length < 8) {
                Log.d("NetWorkTask", "no data got");
                this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                netDataCallBack.onNetDataError(requestor, response);
                return;
            } else {
                int flag = Convert.getInt(data, 0);
                if (flag != 0) {
                    // A nonzero leading flag triggers onNetCanceled and then onNetDataError, in
                    // that order.
                    netDataCallBack.onNetCanceled(requestor);
                    this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                    netDataCallBack.onNetDataError(requestor, response);
                    return;
                }
            }

            if (response != null) {
                // The frame starts after the 4-byte flag. With Responsor.parseHeader and result
                // code 0 the header is 4 bytes long, so the zipped size sits at offset 8, the
                // unzipped size at 12 and the payload at 16.
                int nIndex = 4;
                int headerLenght = response.parseHeader(data, nIndex);
                nIndex += headerLenght;
                // A nonzero code leaves resultCode and resultDesc as the header parse set them,
                // and they go to onNetDataError without being replaced by ERROR_INVALIDFLAG.
                if (response.resultCode == 0) {
                    int zippedPackageSize = Convert.getInt(data, nIndex);
                    nIndex += 4;
                    int unzippedPackageSize = Convert.getInt(data, nIndex);
                    nIndex += 4;
                    // The requestor's zip flag, not anything in the reply, decides whether the
                    // payload is gunzipped.
                    if (requestor.isZipData()) {
                        // Only the zippedPackageSize bytes that start at nIndex are fed to the
                        // gzip stream.
                        ByteArrayInputStream bin = new ByteArrayInputStream(
                                data, nIndex, zippedPackageSize);
                        GZIPInputStream gzipin = new GZIPInputStream(bin);
                        ByteArrayOutputStream unzipout = new ByteArrayOutputStream();
                        byte[] bufferUnzip = new byte[128];
                        int unzipl = 0;
                        while ((unzipl = gzipin.read(bufferUnzip)) > -1) {
                            unzipout.write(bufferUnzip, 0, unzipl);
                        }

                        byte[] unZipbytes = unzipout.toByteArray();

                        unzipout.close();
                        gzipin.close();
                        bin.close();

                        // The length passed on is the size the server declared, not
                        // unZipbytes.length.
                        response.parseData(unZipbytes, 0, unzippedPackageSize);
                        netDataCallBack.onNetDataReceived(requestor, response);
                        return;
                    } else {
                        // Uncompressed payloads are parsed in place from the reply buffer, and
                        // zippedPackageSize is not used on this path.
                        response.parseData(data, nIndex, unzippedPackageSize);
                        netDataCallBack.onNetDataReceived(requestor, response);
                        return;
                    }
                } else {
                    netDataCallBack.onNetDataError(requestor, response);
                    return;
                }
            }

        } catch (ClientProtocolException e) {
            if (!mCanceled) {
                this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                netDataCallBack.onNetDataError(requestor, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!mCanceled) {
                this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                netDataCallBack.onNetDataError(requestor, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!mCanceled) {
                this.response.setError(Responsor.ERROR_INVALIDFLAG, null);
                netDataCallBack.onNetDataError(requestor, response);
            }
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            this.isRunning = false;
            // This callback runs on every exit from the try block, including after
            // onNetDataReceived and after a cancel.
            netDataCallBack.onNetDataFinished(requestor);
        }
    }

}
