package com.fendabex.comp.image_select.data;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One image album (a MediaStore bucket) of the device.
 */
public class LocalAlbum {
    private int id;
    private String name;
    private String albumCover;
    /**
     * Package-private so that LocalAlbumSet can count the album's images while it reads the rows.
     */
    int childCount;

    /**
     * Package-private: albums are made in this package, by LocalAlbumSet.
     */
    LocalAlbum(int id, String name, String albumCover) {
        this.id = id;
        this.name = name;
        this.albumCover = albumCover;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Path of the album's newest image.
     */
    public String getAlbumCover() {
        return albumCover;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * The album's images, newest first, from offset on, at most count of them; empty when none
     * can be read.
     */
    public static List<FileItem> getFileItem(Application c, int bucketId, int offset, int count) {
        List<FileItem> ls = new ArrayList<FileItem>();
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return ls;
        }
        try {
            // False when offset is past the last row, which gives an empty list; offset 0 is the
            // newest image.
            if (cursor.moveToPosition(offset)) {
                // The row at offset is added before count is checked, so a count of 0 still gives
                // one image. Offset 20 and count 20 on 30 images gives the last 10.
                do {
                    ls.add(new FileItem(cursor.getString(0)));
                } while (ls.size() < count && cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return ls;
    }
}
