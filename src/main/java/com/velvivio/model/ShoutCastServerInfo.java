/*
 * Serializable bundle of server-wide listener and stream counts, a version string and the list of
 * per-stream ShoutCastStreamInfo records, filled once through the constructor and then read or
 * changed through plain getters and setters that do no checks.
 */
package com.velvivio.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding or
 * removing a field makes copies serialized before the change fail to deserialize.
 */
public class ShoutCastServerInfo implements Serializable {
    private int totalStreams;
    private int activeStreams;
    private int currentListeners;
    private int peakListeners;
    private int maxListeners;
    private int uniqueListeners;
    /**
     * Held as int here, while ShoutCastStreamInfo keeps its averageTime as long, so copying a
     * stream value into this field needs a cast.
     */
    private int averageTime;
    private String version;
    /**
     * Kept by reference: the constructor and setStreams store the caller's list and getStreams
     * returns that same list, so edits on either side are shared; it serializes only if the list
     * implementation does.
     */
    private List<ShoutCastStreamInfo> streams;

    // Constructors, getters, and setters

    public ShoutCastServerInfo(int totalStreams, int activeStreams, int currentListeners, int peakListeners,
                               int maxListeners, int uniqueListeners, int averageTime, String version, List<ShoutCastStreamInfo> streams) {
        // Seven ints arrive in field order, so swapping two of them still compiles.
        this.totalStreams = totalStreams;
        this.activeStreams = activeStreams;
        this.currentListeners = currentListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.averageTime = averageTime;
        this.version = version;
        this.streams = streams;
    }

    public int getTotalStreams() {
        return totalStreams;
    }

    public void setTotalStreams(int totalStreams) {
        this.totalStreams = totalStreams;
    }

    public int getActiveStreams() {
        return activeStreams;
    }

    public void setActiveStreams(int activeStreams) {
        this.activeStreams = activeStreams;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public void setCurrentListeners(int currentListeners) {
        this.currentListeners = currentListeners;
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

    public int getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(int averageTime) {
        this.averageTime = averageTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ShoutCastStreamInfo> getStreams() {
        return streams;
    }

    public void setStreams(List<ShoutCastStreamInfo> streams) {
        this.streams = streams;
    }
}
