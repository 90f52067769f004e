/*
 * Mutable row model for a stream list: stream title, current and previous song titles, an album
 * art URL string and the resource id of the play or pause control, plus a toString that prints
 * every field.
 */
package com.velvivio.model;

public class StreamListItem {
    private String streamTitle;
    private String songTitle;
    private String previousSongTitle;
    /**
     * Kept as a plain string; nothing here checks that it parses as a URL.
     */
    private String albumArtUrl;
    /**
     * One int id stands for the current play/pause state; the item holds no separate playing flag.
     */
    private int playPauseResourceId;

    public StreamListItem(String streamTitle, String songTitle, String previousSongTitle, String albumArtUrl, int playPauseResourceId) {
        this.streamTitle = streamTitle;
        this.songTitle = songTitle;
        this.previousSongTitle = previousSongTitle;
        this.albumArtUrl = albumArtUrl;
        this.playPauseResourceId = playPauseResourceId;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public void setStreamTitle(String streamTitle) {
        this.streamTitle = streamTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getPreviousSongTitle() {
        return previousSongTitle;
    }

    public void setPreviousSongTitle(String previousSongTitle) {
        this.previousSongTitle = previousSongTitle;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.albumArtUrl = albumArtUrl;
    }

    public int getPlayPauseResourceId() {
        return playPauseResourceId;
    }

    public void setPlayPauseResourceId(int playPauseResourceId) {
        this.playPauseResourceId = playPauseResourceId;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and the int is not, and a null field prints as
        // 'null' inside quotes: streamTitle "Jazz" with the other strings null and id 0 gives
        // StreamListItem{streamTitle='Jazz', songTitle='null', previousSongTitle='null',
        // albumArtUrl='null', playPauseResourceId=0}.
        return "StreamListItem{" +
                "streamTitle='" + streamTitle + '\'' +
                ", songTitle='" + songTitle + '\'' +
                ", previousSongTitle='" + previousSongTitle + '\'' +
                ", albumArtUrl='" + albumArtUrl + '\'' +
                ", playPauseResourceId=" + playPauseResourceId +
                '}';
    }
}
