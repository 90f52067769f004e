/*
 * Looks a song up in iTunes Search and hands the address of its album art to a callback.
 * retrieveAlbumArt binds a MetadataResultReceiver to the main looper, puts it and the search
 * address into an intent, and starts the service. onHandleIntent then runs on the IntentService
 * worker thread, makes the request and sends code 0 or -1 through that receiver, so the callback
 * runs on the main thread. Callers build the search address with getSearchUrl.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * IntentService that looks a song up in iTunes Search on its worker thread and reports the address
 * of its album art back through a ResultReceiver.
 */
public class ITunesService extends IntentService {
    public ITunesService() {
        super(ITunesService.class.getName());
    }

    /**
     * The iTunes Search address is iTunes' own unless the system property "velvivio.itunes.url"
     * points it elsewhere.
     */
    public static String getSearchUrl(String songTitle) {
        try {
            // URLEncoder encodes as form data, so "A & B" becomes "A+%26+B"; limit=1 asks for one
            // song, and only the first result is read below.
            return System.getProperty("velvivio.itunes.url", "https://itunes.apple.com/search")
                    + "?term=" + URLEncoder.encode(songTitle, "UTF-8") + "&entity=song&limit=1";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void retrieveAlbumArt(Context context, String iTunesUrl, ResultReceiverCallback callback) {
        MetadataResultReceiver receiver = new MetadataResultReceiver(new Handler(context.getMainLooper()));
        receiver.setReceiver(callback);

        Intent intent = new Intent(context, ITunesService.class);
        intent.putExtra(Constants.ITUNES_URL, iTunesUrl);
        intent.putExtra(Constants.ITUNES_RESULT_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * Sends code 0 with "result" holding the first result's artworkUrl100 (null when there is no
     * result), or -1 with "exception" for a reply other than 200 or a lookup that fails.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getStringExtra(Constants.ITUNES_URL);
        ResultReceiver receiver = intent.getParcelableExtra(Constants.ITUNES_RESULT_RECEIVER);
        Bundle response = new Bundle();

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 1.5 seconds with an IOException, which is
            // sent back as code -1.
            urlConnection.setConnectTimeout(1500);
            urlConnection.setReadTimeout(1500);

            if (urlConnection.getResponseCode() == 200) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                // An empty body reads as "{}", which has no results array, so the lookup succeeds
                // with a null address rather than failing to parse.
                JSONArray results = new JSONObject(scanner.hasNext() ? scanner.next() : "{}").optJSONArray("results");
                scanner.close();
                // For a reply of {"results":[{"artworkUrl100":"x"}]} this gives "x"; an empty
                // results array, or a first result without that key, gives null.
                String albumArtUrl = (results != null && results.length() > 0)
                        ? results.getJSONObject(0).optString("artworkUrl100", null) : null;
                response.putString("result", albumArtUrl);
                receiver.send(0, response);
            } else {
                String errorMsg = getString(R.string.server_error);
                L.e(errorMsg);
                response.putSerializable("exception", new Exception(errorMsg));
                receiver.send(-1, response);
            }
            urlConnection.disconnect();
        } catch (IOException | JSONException e) {
            L.e("Couldn't look up the album art.", e);
            response.putSerializable("exception", e);
            receiver.send(-1, response);
        }
    }
}
