/*
 * Fetches one URL for an MBSConnection in the background and reports to the connection's callback
 * listener on the UI thread. By connection.returnType the body is saved as a cache file (2),
 * parsed as an XML Document (0), buffered as a stream (1) or read as UTF-8 text (4).
 * loadInBackground returns 1 for success, 0 for failure and -1 for a stale or unresolvable
 * request. onPostExecute sends the useCachedFile cases to dispatchCachedFile, maps 1 and 0 to
 * onSuccess and onFailure, and sends nothing for -1.
 */
package com.melridex.mbsmap;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class MapLoadTask extends AsyncTask {
    private MBSConnection connection;

    /**
     * Set when the network body can't be used, after a non-200 status or an empty body;
     * onPostExecute then serves the cached file and ignores the result code.
     */
    private boolean useCachedFile;

    private String url;

    private String cacheFilePath;

	/**
	 * Body of a returnType 4 response, with a newline after each line.
	 */
	private String textResult;

    private Document document;

    private InputStream stream;

	private MapHelper mapHelper;

    public MapLoadTask(MBSConnection connectionManager,
                       String url,
                       int requestCount) {
        useCachedFile = false;
        this.url = null;
        cacheFilePath = null;
        textResult = null;
        stream = null;
        document = null;
        mapHelper = null;
        connection = connectionManager;
        this.url = url;
    }

    private Integer loadInBackground(Integer... integer) {
        int result = 1;
        // A newer request was started on the connection after this one, so the result is
        // discarded: -1 triggers no callback.
        if(connection.requestCount != integer[0].intValue()) {
            result = -1;
        }else {
            this.url = connection.resolveRequestUrl(this.url);
            if(this.url == null) {
                result = -1;
            } else {
                RequestStatus status = new RequestStatus();
                stream = connection.requestStream(this.url, status);
                // Any status other than 200 falls back to this URL's cached copy; result is 0, but
                // onPostExecute checks useCachedFile first.
                if(status.httpCode != 200) {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ioexception) { }
                    }
                    cacheFilePath = connection.getCacheFilePath(this.url);
                    useCachedFile = true;
                    result = 0;
                } else {
                    cacheFilePath = connection.getCacheFilePath(this.url);
                    StringBuffer buffer = new StringBuffer();
                    switch(connection.returnType) {
                        case 2:
                            // Type 2 writes the body straight to the cache file, and that file's
                            // path is what the listener receives.
                            MapHelper.saveStream(cacheFilePath, stream);
                            // Times are whole seconds since the epoch cut to int; with
                            // checkServerTime a positive status.idmts first replaces
                            // connection.serverTime, and both times are saved, otherwise only the
                            // local time.
                            if(connection.cacheTimeOut > 0) {
                                int timeSec = (int)(System.currentTimeMillis() / 1000L);
                                if(connection.checkServerTime) {
                                    if(status.idmts > 0) {
                                        connection.serverTime = status.idmts;
                                    }
                                    connection.saveCacheEntry(cacheFilePath, timeSec, connection.serverTime);
                                } else {
                                    connection.saveTimestamp(cacheFilePath, timeSec);
                                }
                            }
                            break;

                        case 0:
                            try {
                                // MapHelper holds the body so it can be parsed here and written to
                                // the cache again in onPostExecute; unlike type 2, type 0 records
                                // the fetch time without checking cacheTimeOut.
                                mapHelper = new MapHelper(stream);
                                stream.close();
                                int timeSec = (int)(System.currentTimeMillis() / 1000L);
                                if(connection.checkServerTime) {
                                    if(status.idmts > 0) {
                                        connection.serverTime = status.idmts;
                                    }
                                    connection.saveCacheEntry(cacheFilePath, timeSec, connection.serverTime);
                                } else {
                                    connection.saveTimestamp(cacheFilePath, timeSec);
                                }
                                // An empty body is handled like a failed request and falls back to
                                // the cached file.
                                if(mapHelper.size > 0) {
                                    stream = mapHelper.toInputStream();
                                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
                                    stream.close();
                                } else {
                                    useCachedFile = true;
                                }
                            } catch(SAXException saxexception) {
                                // Any read or parse error ends with result 0, which onPostExecute
                                // reports through onFailure.
                                result = 0;
                            } catch(IOException ioexception1) {
                                result = 0;
                            } catch(ParserConfigurationException parserconfigurationexception) {
                                result = 0;
                            } catch(FactoryConfigurationError factoryconfigurationerror) {
                                result = 0;
                            }
                            break;

                        case 1:
                            try {
                                // The network stream is closed here, so type 1 hands the listener
                                // a fresh stream over the buffered bytes.
                                mapHelper = new MapHelper(stream);
                                stream.close();
                                if(mapHelper.size > 0) {
                                    stream = mapHelper.toInputStream();
                                } else {
                                    useCachedFile = true;
                                }
                            } catch(IOException ioexception) {
                                result = 0;
                            }
                            break;

                        case 4:
                            try {
                                // A missing stream counts as failure; break leaves the switch.
                                if(stream == null) {
                                    result = 0;
                                    break;
                                }
                                String line;
                                for(BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(stream, "UTF-8")); (line = bufferedreader.readLine()) != null; buffer.append(line).append("\n"));
                                textResult = buffer.toString();
                                stream.close();
                            } catch(NullPointerException nullpointerexception) {
                                result = 0;
                            } catch(IOException ioexception2) {
                                result = 0;
                            }
                            break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... obj) {
        // The execute arguments arrive as an array whose first element is the request number
        // checked against connection.requestCount.
        return loadInBackground((Integer[])obj);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer integer = (Integer)obj;
        // The cache fallback outranks the result code, and a -1 from a stale request reaches
        // neither branch.
        if(useCachedFile) {
            connection.dispatchCachedFile(cacheFilePath);
        } else if(integer.intValue() == 1) {
            switch(connection.returnType) {
                case 0:
                    connection.callbackListener.onSuccess(document, connection.tag);
                    // With useCache set, the buffered body is written to this URL's cache path
                    // after the listener has had the Document.
                    if(connection.useCache) {
                        obj = mapHelper.toInputStream();
                        String cacheFilePath = connection.getCacheFilePath(url);
                        ConnectionManagerHolder.connectionManager.saveStream(((InputStream) (obj)), cacheFilePath);
                    }
                    break;

                case 1:
                    connection.callbackListener.onSuccess(stream, connection.tag);
                    break;

                case 2:
                    connection.callbackListener.onSuccess(cacheFilePath, connection.tag);
                    break;

                // Type 3 does no work in the background, so success passes only the tag.
                case 3:
                    connection.callbackListener.onSuccess(connection.tag);
                    break;

                case 4:
                    connection.callbackListener.onSuccess(textResult, connection.tag);
                    break;
            }
        } else if(integer.intValue() == 0) {
            connection.callbackListener.onFailure(connection.tag);
        }
    }

}
