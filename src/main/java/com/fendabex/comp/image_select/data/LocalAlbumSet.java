/*
 * Groups every image row in MediaStore into albums by bucket id, counts the images of each album
 * and takes its first-seen image as the cover.
 */
package com.fendabex.comp.image_select.data;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's image albums, read from MediaStore.
 */
public class LocalAlbumSet {
    private Application application;

    public LocalAlbumSet(Application application) {
        this.application = application;
    }

    /**
     * Reads the albums again; the album with the newest image comes first. Empty when none can be
     * read.
     */
    public List<LocalAlbum> reload() {
        // LinkedHashMap keeps buckets in the order they are first met; rows come newest first, so
        // each album's first row is its newest image, and the albums are ordered by their newest
        // images.
        Map<Integer, LocalAlbum> albums = new LinkedHashMap<Integer, LocalAlbum>();
        Cursor cursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    LocalAlbum album = albums.get(id);
                    if (album == null) {
                        album = new LocalAlbum(id, cursor.getString(1), cursor.getString(2));
                        albums.put(id, album);
                    }
                    // One count per row: rows (bucket 5, a), (9, b), (5, c) give [5 with cover a
                    // and 2 images, 9 with cover b and 1 image].
                    album.childCount++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<LocalAlbum>(albums.values());
    }
}
