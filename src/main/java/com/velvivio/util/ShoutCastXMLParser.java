/*
 * Turns a SHOUTcast server's XML status document into a ShoutCastServerInfo with a pull parser.
 * parse positions the parser on the root element, and readServer looks for STREAMSTATS.
 * readStreamStats reads the server-wide counters and calls readStream for each STREAM child. Each
 * read method starts on its element's start tag and leaves the parser on that element's end tag;
 * readText, readInt and readLong read one leaf element, and skip consumes any element that is not
 * recognized. Because every child is fully consumed, each loop ends at its own element's end tag.
 */
package com.velvivio.util;

import android.util.Xml;

import com.velvivio.model.ShoutCastServerInfo;
import com.velvivio.model.ShoutCastStreamInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShoutCastXMLParser {
    /**
     * A null namespace makes require accept any namespace, which matches parsing with namespace
     * processing turned off.
     */
    private static final String NAMESPACE = null;
    private static final String SERVER = "SHOUTCASTSERVER";
    private static final String STREAM_STATS = "STREAMSTATS";
    private static final String STREAM = "STREAM";
    private static final String TOTAL_STREAMS = "TOTALSTREAMS";
    private static final String ACTIVE_STREAMS = "ACTIVESTREAMS";
    private static final String CURRENT_LISTENERS = "CURRENTLISTENERS";
    private static final String PEAK_LISTENERS = "PEAKLISTENERS";
    private static final String MAX_LISTENERS = "MAXLISTENERS";
    private static final String UNIQUE_LISTENERS = "UNIQUELISTENERS";
    private static final String SERVER_GENRE = "SERVERGENRE";
    private static final String SERVER_GENRE_2 = "SERVERGENRE2";
    private static final String SERVER_GENRE_3 = "SERVERGENRE3";
    private static final String SERVER_GENRE_4 = "SERVERGENRE4";
    private static final String SERVER_GENRE_5 = "SERVERGENRE5";
    private static final String SERVER_URL = "SERVERURL";
    private static final String SERVER_TITLE = "SERVERTITLE";
    private static final String SONG_TITLE = "SONGTITLE";
    private static final String DJ = "DJ";
    private static final String AVERAGE_TIME = "AVERAGETIME";
    /**
     * The same tag name as AVERAGE_TIME; the loop that meets it decides its meaning, giving an int
     * at server level and a long inside STREAM.
     */
    private static final String STREAM_AVERAGE_TIME = "AVERAGETIME";
    private static final String STREAM_CURRENT_LISTENERS = "CURRENTLISTENERS";
    private static final String STREAM_PEAK_LISTENERS = "PEAKLISTENERS";
    private static final String STREAM_MAX_LISTENERS = "MAXLISTENERS";
    private static final String STREAM_UNIQUE_LISTENERS = "UNIQUELISTENERS";
    private static final String STREAM_UPTIME = "STREAMUPTIME";
    private static final String BIT_RATE = "BITRATE";
    private static final String VERSION = "VERSION";
    private static final String STREAM_HITS = "STREAMHITS";
    private static final String STREAM_STATUS = "STREAMSTATUS";
    private static final String BACKUP_STATUS = "BACKUPSTATUS";
    private static final String STREAM_LISTED = "STREAMLISTED";
    private static final String STREAM_PATH = "STREAMPATH";
    private static final String SAMPLE_RATE = "SAMPLERATE";
    private static final String CONTENT = "CONTENT";

    public ShoutCastServerInfo parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag names are compared as written, prefixes included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            // nextTag moves past the prolog and whitespace to the root start tag, and throws if it
            // meets other content first.
            parser.nextTag();
            return readServer(parser);
        } finally {
            in.close();
        }
    }

    private ShoutCastServerInfo readServer(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException unless the root element is SHOUTCASTSERVER.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, SERVER);
        // Stays null when there is no STREAMSTATS element; if there are several, the last one
        // wins.
        ShoutCastServerInfo serverInfo = null;

        // Text and other events between children are skipped by continue; the first END_TAG
        // reached belongs to SHOUTCASTSERVER because each child is consumed up to its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(STREAM_STATS)) {
                serverInfo = readStreamStats(parser);
            } else {
                skip(parser);
            }
        }
        return serverInfo;
    }

    private ShoutCastServerInfo readStreamStats(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<ShoutCastStreamInfo> streams = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, STREAM_STATS);
        // Elements that are absent keep these defaults of 0 and the empty string.
        int totalStreams = 0;
        int activeStreams = 0;
        int currentListeners = 0;
        int peakListeners = 0;
        int maxListeners = 0;
        int uniqueListeners = 0;
        int averageTime = 0;
        String version = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals(TOTAL_STREAMS)) {
                totalStreams = readInt(parser, TOTAL_STREAMS);
            } else if (name.equals(ACTIVE_STREAMS)) {
                activeStreams = readInt(parser, ACTIVE_STREAMS);
            } else if (name.equals(CURRENT_LISTENERS)) {
                currentListeners = readInt(parser, CURRENT_LISTENERS);
            } else if (name.equals(PEAK_LISTENERS)) {
                peakListeners = readInt(parser, PEAK_LISTENERS);
            } else if (name.equals(MAX_LISTENERS)) {
                maxListeners = readInt(parser, MAX_LISTENERS);
            }  else if (name.equals(UNIQUE_LISTENERS)) {
                uniqueListeners = readInt(parser, UNIQUE_LISTENERS);
            } else if (name.equals(AVERAGE_TIME)) {
                averageTime = readInt(parser, AVERAGE_TIME);
            } else if (name.equals(VERSION)) {
                version = readText(parser, VERSION);
            } else if (name.equals(STREAM)) {
                // Streams are added in document order, and each one is read fully by readStream.
                streams.add(readStream(parser));
            } else {
                skip(parser);
            }
        }

        return new ShoutCastServerInfo(
                totalStreams,
                activeStreams,
                currentListeners,
                peakListeners,
                maxListeners,
                uniqueListeners,
                averageTime,
                version,
                streams
        );
    }

    private ShoutCastStreamInfo readStream(XmlPullParser parser) throws XmlPullParserException, IOException {
        // averageTime and uptime are read as longs; the other counters are read as ints, so an int
        // value past Integer.MAX_VALUE throws NumberFormatException.
        long averageTime = 0;
        long uptime = 0;
        int peakListeners = 0;
        int maxListeners = 0;
        int uniqueListeners = 0;
        int bitRate = 0;
        int sampleRate = 0;
        int streamHits = 0;
        int streamStatus = 0;
        int backupStatus = 0;
        int streamListed = 0;
        String genre = "";
        String genre2 = "";
        String genre3 = "";
        String genre4 = "";
        String genre5 = "";
        String serverUrl = "";
        String serverTitle = "";
        String songTitle = "";
        String dj = "";
        String streamPath = "";
        String content = "";

        parser.require(XmlPullParser.START_TAG, NAMESPACE, STREAM);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals(STREAM_PEAK_LISTENERS)) {
                peakListeners = readInt(parser, STREAM_PEAK_LISTENERS);
            } else if (name.equals(STREAM_MAX_LISTENERS)) {
                maxListeners = readInt(parser, STREAM_MAX_LISTENERS);
            } else if (name.equals(STREAM_UNIQUE_LISTENERS)) {
                uniqueListeners = readInt(parser, STREAM_UNIQUE_LISTENERS);
            } else if (name.equals(STREAM_AVERAGE_TIME)) {
                averageTime = readLong(parser, STREAM_AVERAGE_TIME);
            } else if (name.equals(SERVER_GENRE)) {
                genre = readText(parser, SERVER_GENRE);
            } else if (name.equals(SERVER_GENRE_2)) {
                genre2 = readText(parser, SERVER_GENRE_2);
            } else if (name.equals(SERVER_GENRE_3)) {
                genre3 = readText(parser, SERVER_GENRE_3);
            } else if (name.equals(SERVER_GENRE_4)) {
                genre4 = readText(parser, SERVER_GENRE_4);
            } else if (name.equals(SERVER_GENRE_5)) {
                genre5 = readText(parser, SERVER_GENRE_5);
            } else if (name.equals(SERVER_URL)) {
                serverUrl = readText(parser, SERVER_URL);
            } else if (name.equals(SERVER_TITLE)) {
                serverTitle = readText(parser, SERVER_TITLE);
            } else if (name.equals(SONG_TITLE)) {
                songTitle = readText(parser, SONG_TITLE);
            } else if (name.equals(DJ)) {
                dj = readText(parser, DJ);
            } else if (name.equals(STREAM_HITS)) {
                streamHits = readInt(parser, STREAM_HITS);
            } else if (name.equals(STREAM_STATUS)) {
                streamStatus = readInt(parser, STREAM_STATUS);
            } else if (name.equals(BACKUP_STATUS)) {
                backupStatus = readInt(parser, BACKUP_STATUS);
            } else if (name.equals(STREAM_LISTED)) {
                streamListed = readInt(parser, STREAM_LISTED);
            } else if (name.equals(STREAM_PATH)) {
                streamPath = readText(parser, STREAM_PATH);
            } else if (name.equals(STREAM_UPTIME)) {
                uptime = readLong(parser, STREAM_UPTIME);
            } else if (name.equals(BIT_RATE)) {
                bitRate = readInt(parser, BIT_RATE);
            } else if (name.equals(SAMPLE_RATE)) {
                sampleRate = readInt(parser, SAMPLE_RATE);
            } else if (name.equals(CONTENT)) {
                content = readText(parser, CONTENT);
            } else {
                skip(parser);
            }
        }

        // The first argument is always 0 here; every other argument comes from a matching child
        // element or from its default.
        return new ShoutCastStreamInfo(
                0,
                peakListeners,
                maxListeners,
                uniqueListeners,
                averageTime,
                genre,
                genre2,
                genre3,
                genre4,
                genre5,
                serverUrl,
                serverTitle,
                songTitle,
                dj,
                streamHits,
                streamStatus,
                backupStatus,
                streamListed,
                streamPath,
                uptime,
                bitRate,
                sampleRate,
                content);
    }

    /**
     * Parses the element's text as a decimal int: a value of 128 in BITRATE gives 128, while an
     * empty element gives "" and surrounding spaces give text that is not a number, and both throw
     * NumberFormatException.
     */
    private int readInt(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException, NumberFormatException {
        return Integer.parseInt(readText(parser, tagName));
    }

    private long readLong(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException, NumberFormatException {
        return Long.parseLong(readText(parser, tagName));
    }

    /**
     * For an element with text, next lands on TEXT, and nextTag then moves to the end tag. For an
     * empty element, next lands directly on the end tag and the result stays "". The final require
     * throws if the element held a child element instead of text.
     */
    private String readText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, tagName);

        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, NAMESPACE, tagName);

        return result;
    }

    /**
     * Counts depth from 1 at the current start tag. For A containing an empty B, B's start raises
     * the depth to 2, B's end lowers it to 1, and A's end lowers it to 0. The parser stops on A's
     * end tag, as the callers' loops expect. It throws IllegalStateException if it is called
     * anywhere but a start tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
