/*
 * Runs PlayerActivity against local HTTP servers and checks what the first stream row shows. The
 * first test writes stream 1's song title into a file in the temporary folder and hands that
 * folder to ShoutCastServer on port 8010, with ITunesSearchServer on 8020. It waits until the row
 * shows the title and its album art, then rewrites the file to check that a new song replaces the
 * old one and resets the art. The second test serves a stats document with an empty count from a
 * plain HttpServer and checks the error toast. stop() destroys the activity and shuts down the
 * servers the first test started.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvivio.Host;
import com.velvivio.R;
import com.velvivio.model.StreamListItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.ITunesSearchServer;
import stubs.ShoutCastServer;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Rule
    public TemporaryFolder songs = new TemporaryFolder();
    private ShoutCastServer shoutCast;
    private ITunesSearchServer iTunes;
    private ActivityController<PlayerActivity> controller;

    @Test
    public void rowsShowTheSongNowPlayingAndItsAlbumArt() throws Exception {
        // Only stream 1 has statistics: stream 2's server answers 404.
        Path stream1 = songs.getRoot().toPath().resolve("stream-1.txt");
        Files.write(stream1, "Amber Coastline - Midnight Terrace\n".getBytes("UTF-8"));
        shoutCast = new ShoutCastServer(8010, songs.getRoot().toPath(), 3600);
        iTunes = new ITunesSearchServer(8020, Paths.get("stubs/itunes"));
        shoutCast.start();
        iTunes.start();
        Host.install();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        Host.run();
        // Row 0's item is kept so its fields can be checked directly, alongside the row's views.
        StreamListItem lounge = controller.get().streamListListViewAdapter.getItem(0);

        // Picasso shows the art once it has loaded it.
        Host.runUntil(() -> lounge.getAlbumArtUrl() != null && art() == -1);
        assertEquals("Amber Coastline - Midnight Terrace", lounge.getSongTitle());
        assertEquals("Amber Coastline - Midnight Terrace", row().getText().toString());
        assertEquals("http://localhost:8020/art/amber-coastline.png", lounge.getAlbumArtUrl());
        // Stream 2's failure must still produce the server_error toast while stream 1 loads
        // normally.
        assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.server_error)));

        // A new title in the file counts as a new song. The old title moves to previousSongTitle,
        // the art URL is cleared, and the row goes back to the empty_album_art resource.
        Files.write(stream1, "Marlowe & The Drift - Sunday Static\n".getBytes("UTF-8"));
        Host.runUntil(() -> "Marlowe & The Drift - Sunday Static".equals(lounge.getSongTitle()));
        Host.run();
        assertEquals("Amber Coastline - Midnight Terrace", lounge.getPreviousSongTitle());
        assertNull(lounge.getAlbumArtUrl());
        assertEquals((Integer) R.drawable.empty_album_art, art());
    }

    @Test
    public void aStatsReplyThatCannotBeReadIsShownAsAnError() throws Exception {
        // TOTALSTREAMS is empty, so parsing it as an integer throws NumberFormatException with the
        // message For input string: "", which becomes the toast text.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8010), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<SHOUTCASTSERVER><STREAMSTATS><TOTALSTREAMS></TOTALSTREAMS></STREAMSTATS></SHOUTCASTSERVER>".getBytes("UTF-8");
            // The content length is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Host.install();
            controller = Robolectric.buildActivity(PlayerActivity.class).setup();
            Host.runUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("For input string: \"\"", ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) closes the port at once, so another test can bind 8010.
            server.stop(0);
        }
    }

    @After
    public void stop() {
        controller.destroy();
        // Only the first test creates these two servers; the second closes its own server in its
        // finally block.
        if (shoutCast != null) {
            shoutCast.stop();
            iTunes.stop();
        }
    }

    private ListView list() {
        return controller.get().findViewById(R.id.playListListView);
    }

    private TextView row() {
        return list().getChildAt(0).findViewById(R.id.songTitleTextView);
    }

    private Integer art() {
        ImageView art = list().getChildAt(0).findViewById(R.id.albumArtImageView);
        // Returns 0 for no drawable, -1 for a drawable not created from a resource, and otherwise
        // the resource id. The result is boxed so it compares with an Integer in assertEquals.
        return art.getDrawable() == null ? 0 : shadowOf(art.getDrawable()).getCreatedFromResId();
    }
}
