package com.velvivio.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A live stream as the database describes it: where its audio and its ShoutCast statistics are
 * served, and the name shown for it.
 */
public class MediaStream implements Serializable {
    private String protocol;
    private String host;
    private int port;
    private String media;
    private String metadata;
    private String streamName;

    public MediaStream(String protocol, String host, int port, String media, String metadata, String streamName) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.media = media;
        this.metadata = metadata;
        this.streamName = streamName;
    }

    public String getStreamName() {
        return streamName;
    }

    public URL getQualifiedStreamURL() throws MalformedURLException {
        return new URL(protocol, host, port, media);
    }

    public URL getQualifiedMetadataUrl() throws MalformedURLException {
        return new URL(protocol, host, port, metadata);
    }
}
