package com.fendabex.comp.image_select.data;

/**
 * One image of an album, keyed by its path.
 */
public class FileItem {
    private String path;
    /**
     * Selection flag, set directly; false for a new item.
     */
    public boolean isSelect;

    public FileItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
