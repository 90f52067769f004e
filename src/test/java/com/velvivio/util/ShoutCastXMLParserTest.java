/*
 * Feeds ShoutCastXMLParser UTF-8 XML built from strings and checks the result. The server totals
 * and the fields of each stream come from STREAMSTATS, and unknown elements are skipped even when
 * nested. A document without STREAMSTATS gives null, and text in a numeric element makes the whole
 * parse throw NumberFormatException.
 */
package com.velvivio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.velvivio.model.ShoutCastServerInfo;
import com.velvivio.model.ShoutCastStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class ShoutCastXMLParserTest {

    private static ShoutCastServerInfo parse(String xml) throws Exception {
        return new ShoutCastXMLParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsServerTotalsAndStreamsAndSkipsUnknownElements() throws Exception {
        // The STREAM inside EXTRA lies outside STREAMSTATS, so only the two STREAM elements inside
        // STREAMSTATS count, as the size of 2 checks.
        ShoutCastServerInfo info = parse("<?xml version=\"1.0\"?><SHOUTCASTSERVER><EXTRA><STREAM>1</STREAM></EXTRA>"
                + "<STREAMSTATS><TOTALSTREAMS>2</TOTALSTREAMS><CURRENTLISTENERS>7</CURRENTLISTENERS><VERSION>2.6</VERSION>"
                + "<UNKNOWN><A/></UNKNOWN>"
                + "<STREAM id=\"1\"><SONGTITLE>A - One</SONGTITLE><BITRATE>128</BITRATE><AVERAGETIME>90</AVERAGETIME>"
                + "<STREAMUPTIME>3600</STREAMUPTIME>"
                + "<CURRENTLISTENERS>3</CURRENTLISTENERS></STREAM>"
                + "<STREAM id=\"2\"><SONGTITLE>B &amp; C - Two</SONGTITLE></STREAM></STREAMSTATS></SHOUTCASTSERVER>");

        assertEquals(2, info.getTotalStreams());
        assertEquals(7, info.getCurrentListeners());
        assertEquals("2.6", info.getVersion());
        assertEquals(2, info.getStreams().size());
        ShoutCastStreamInfo first = info.getStreams().get(0);
        assertEquals("A - One", first.getSongTitle());
        assertEquals(128, first.getBitrate());
        assertEquals(90L, first.getAverageTime());
        assertEquals(3600L, first.getStreamUptime());
        // The &amp; entity comes back decoded as a plain ampersand.
        assertEquals("B & C - Two", info.getStreams().get(1).getSongTitle());
    }

    @Test
    public void noStreamStatsGivesNull() throws Exception {
        // With no STREAMSTATS element there is no server info: the parser returns null rather than
        // an empty object.
        assertNull(parse("<SHOUTCASTSERVER><OTHER>x</OTHER></SHOUTCASTSERVER>"));
    }

    @Test
    public void nonNumericTextInANumericElementFails() throws Exception {
        try {
            parse("<SHOUTCASTSERVER><STREAMSTATS><TOTALSTREAMS>two</TOTALSTREAMS></STREAMSTATS></SHOUTCASTSERVER>");
            fail();
        } catch (NumberFormatException expected) {
            // The whole parse fails.
        }
    }
}
