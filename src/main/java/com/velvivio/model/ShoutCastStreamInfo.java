/*
 * Serializable record of one stream's statistics and metadata: listener counts, up to five genre
 * strings, server and song titles, status flags, path, uptime and audio format. Every field is set
 * once through a single 23-argument constructor and can then be read or replaced through getters
 * and setters that do no validation, so negative counts or null strings pass through unchanged.
 */
package com.velvivio.model;

import java.io.Serializable;

/**
 * As with ShoutCastServerInfo, no serialVersionUID is declared, so any field change alters the
 * computed one and older serialized copies stop loading.
 */
public class ShoutCastStreamInfo implements Serializable {
    private int id;
    private int peakListeners;
    private int maxListeners;
    private int uniqueListeners;
    /**
     * Stored as long, unlike the int averageTime in ShoutCastServerInfo.
     */
    private long averageTime;
    private String serverGenre;
    /**
     * The five genre slots are separate fields rather than a list; unused slots hold whatever the
     * caller passed, null included.
     */
    private String serverGenre2;
    private String serverGenre3;
    private String serverGenre4;
    private String serverGenre5;
    private String serverUrl;
    private String serverTitle;
    private String songTitle;
    private String dj;
    private int streamHits;
    /**
     * streamStatus, backupStatus and streamListed are plain ints with no range enforced here;
     * their meaning is left to whoever fills them.
     */
    private int streamStatus;
    private int backupStatus;
    private int streamListed;
    private String streamPath;
    /**
     * Long like averageTime; the constructor takes it as the twentieth argument, right after
     * streamPath.
     */
    private long streamUptime;
    /**
     * bitrate and sampleRate carry no unit in this class; whatever scale the caller uses comes
     * back unchanged.
     */
    private int bitrate;
    private int sampleRate;
    private String content;

    /**
     * Arguments follow field order: id, three listener ints, averageTime as long, five genres,
     * url, server title, song title, dj, four ints from streamHits to streamListed, streamPath,
     * streamUptime as long, bitrate, sampleRate, content. Runs of same-typed neighbours mean a
     * swapped pair still compiles.
     */
    public ShoutCastStreamInfo(int id, int peakListeners, int maxListeners, int uniqueListeners, long averageTime,
                               String serverGenre, String serverGenre2, String serverGenre3, String serverGenre4,
                               String serverGenre5, String serverUrl, String serverTitle, String songTitle, String dj,
                               int streamHits, int streamStatus, int backupStatus, int streamListed, String streamPath,
                               long streamUptime, int bitrate, int sampleRate, String content) {
        // Each value goes straight into its field; strings keep the caller's references and
        // nothing is trimmed or checked.
        this.id = id;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.averageTime = averageTime;
        this.serverGenre = serverGenre;
        this.serverGenre2 = serverGenre2;
        this.serverGenre3 = serverGenre3;
        this.serverGenre4 = serverGenre4;
        this.serverGenre5 = serverGenre5;
        this.serverUrl = serverUrl;
        this.serverTitle = serverTitle;
        this.songTitle = songTitle;
        this.dj = dj;
        this.streamHits = streamHits;
        this.streamStatus = streamStatus;
        this.backupStatus = backupStatus;
        this.streamListed = streamListed;
        this.streamPath = streamPath;
        this.streamUptime = streamUptime;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.content = content;
    }

    // Getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public void setPeakListeners(int peakListeners) {
        this.peakListeners = peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public void setMaxListeners(int maxListeners) {
        this.maxListeners = maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public void setUniqueListeners(int uniqueListeners) {
        this.uniqueListeners = uniqueListeners;
    }

    public long getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(long averageTime) {
        this.averageTime = averageTime;
    }

    public String getServerGenre() {
        return serverGenre;
    }

    public void setServerGenre(String serverGenre) {
        this.serverGenre = serverGenre;
    }

    public String getServerGenre2() {
        return serverGenre2;
    }

    public void setServerGenre2(String serverGenre2) {
        this.serverGenre2 = serverGenre2;
    }

    public String getServerGenre3() {
        return serverGenre3;
    }

    public void setServerGenre3(String serverGenre3) {
        this.serverGenre3 = serverGenre3;
    }

    public String getServerGenre4() {
        return serverGenre4;
    }

    public void setServerGenre4(String serverGenre4) {
        this.serverGenre4 = serverGenre4;
    }

    public String getServerGenre5() {
        return serverGenre5;
    }

    public void setServerGenre5(String serverGenre5) {
        this.serverGenre5 = serverGenre5;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerTitle() {
        return serverTitle;
    }

    public void setServerTitle(String serverTitle) {
        this.serverTitle = serverTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getDj() {
        return dj;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    public int getStreamHits() {
        return streamHits;
    }

    public void setStreamHits(int streamHits) {
        this.streamHits = streamHits;
    }

    /**
     * Returns the raw int given at construction or by setStreamStatus; no constants in this class
     * define its values.
     */
    public int getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(int streamStatus) {
        this.streamStatus = streamStatus;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public int getStreamListed() {
        return streamListed;
    }

    public void setStreamListed(int streamListed) {
        this.streamListed = streamListed;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public void setStreamPath(String streamPath) {
        this.streamPath = streamPath;
    }

    public long getStreamUptime() {
        return streamUptime;
    }

    public void setStreamUptime(long streamUptime) {
        this.streamUptime = streamUptime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getContent() {
        return content;
    }

    /**
     * content is the last constructor argument and the last field; like the other strings it may
     * hold null.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
