/*
 * Fetches a SHOUTcast server's XML status page over HTTP and delivers the parsed
 * ShoutCastServerInfo to a callback. retrieveMetadata wraps the callback in a
 * MetadataResultReceiver built on a Handler for the main looper, puts it and the URL into the
 * intent, and starts the service. onHandleIntent runs on the IntentService worker thread, so the
 * network call stays off the main thread. The receiver then hands the result back to the main
 * thread.
 */
package com.velvivio.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.velvivio.R;
import com.velvivio.logging.L;
import com.velvivio.model.service.MetadataResultReceiver;
import com.velvivio.model.service.ResultReceiverCallback;
import com.velvivio.util.Constants;
import com.velvivio.util.ShoutCastXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class ShoutCastMetadataService extends IntentService {
    /**
     * The system creates the service through this no-argument constructor; the class name becomes
     * the name of the worker thread.
     */
    public ShoutCastMetadataService() {
        super(ShoutCastMetadataService.class.getName());
    }

    public ShoutCastMetadataService(String name) {
        super(name);
    }

    /**
     * Because the Handler is bound to the main looper, the callback runs on the main thread even
     * though the request runs on the worker thread.
     */
    public static void retrieveMetadata(Context context, String shoutCastUrl,
                                        ResultReceiverCallback callback) {
        MetadataResultReceiver receiver = new MetadataResultReceiver(new Handler(context.getMainLooper()));
        receiver.setReceiver(callback);

        Intent intent = new Intent(context, ShoutCastMetadataService.class);
        intent.putExtra(Constants.SHOUTCAST_URL, shoutCastUrl);
        intent.putExtra(Constants.SHOUTCAST_RESULT_RECEIVER, receiver);
        // IntentService queues each started intent and handles the intents one at a time, so
        // overlapping requests run one after another.
        context.startService(intent);
    }

    /**
     * Sends code 0 with "result" holding the parsed server info, or -1 with "exception" for a
     * non-200 reply or a failure to read or parse the reply.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getExtras().getString(Constants.SHOUTCAST_URL);
        ResultReceiver receiver = intent.getParcelableExtra(Constants.SHOUTCAST_RESULT_RECEIVER);
        Bundle response = new Bundle();

        if (intent != null) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();
                urlConnection.setRequestProperty("User-Agent", "Android");
                urlConnection.setRequestProperty("Connection", "close");
                // Connecting and each read are limited to 1500 ms.
                urlConnection.setConnectTimeout(1500);
                urlConnection.setReadTimeout(1500);
                urlConnection.connect();

                if (urlConnection.getResponseCode() == 200) {
                    InputStream is = urlConnection.getInputStream();
                    ShoutCastXMLParser xmlParser = new ShoutCastXMLParser();
                    // parse closes the input stream itself once reading ends.
                    response.putSerializable("result", xmlParser.parse(is));
                    receiver.send(0, response);
                } else {
                    String errorMsg = getString(R.string.server_error);
                    L.e(errorMsg);

                    response.putSerializable("exception", new Exception(errorMsg));
                    receiver.send(-1, response);
                }
                urlConnection.disconnect();
            } catch (XmlPullParserException | IOException | NumberFormatException e) {
                e.printStackTrace();
                response.putSerializable("exception", e);
                receiver.send(-1, response);
            }
        }
    }
}
