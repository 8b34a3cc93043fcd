package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

/**
 * Search terms of a music request. Parameter order is song, artist, then album; genre is not kept.
 */
public class MusicSearchItem extends BaseItem {
    private String song;
    private String album;
    private String artist;

    public MusicSearchItem(String title, String song, String artist, String album, String genre) {
        super(title);
        this.song = song;
        this.artist = artist;
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getAlbum() {
        return album;
    }

}
