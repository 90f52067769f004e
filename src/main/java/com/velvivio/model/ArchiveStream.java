package com.velvivio.model;

import java.util.Date;

/**
 * An archived show: its broadcast date, its title and the address of its audio.
 */
public class ArchiveStream {
    private Date date;
    private String title;
    private String url;

    public ArchiveStream(Date date, String title, String url) {
        this.date = date;
        this.title = title;
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
