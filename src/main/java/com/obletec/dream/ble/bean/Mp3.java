/*
 * Holds one song's metadata, fixed at construction since there are no setters, and identifies it
 * by url alone. Being serializable, a song can be stored or passed whole, with duration kept in
 * milliseconds.
 */
package com.obletec.dream.ble.bean;

import java.io.Serializable;

/**
 * A song: its file url and tags, duration in ms. Two songs are the same when their urls match.
 */
public class Mp3 implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String title;
    private String artist;
    private String album;
    private int duration;

    public Mp3(String url, String title, String artist, String album, int duration) {
        this.url = url;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mp3)) {
            return false;
        }
        Mp3 other = (Mp3) obj;
        // Two songs whose urls are both null also count as equal. Title, tags and duration take no
        // part, so contains or remove on a list finds a song by its url only.
        return url == null ? other.url == null : url.equals(other.url);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null url hashes to 0, so equal songs land in the same bucket of a
        // hash-based collection.
        return url == null ? 0 : url.hashCode();
    }
}
