/*
 * Holds one album row's values as read by ImageUtils.fromCursor. Only the file path can change
 * after construction, and it is updated in place when the file is renamed. Identity is the content
 * URI, so contains and remove on lists find an item even through a different instance built from
 * the same row.
 */
package com.galvano.browser.privatealbum.utils;

/**
 * One album file; two are equal when their content URIs are.
 */
public class VideoInfo {
    /**
     * Mutable so a rename shows up in items already held in lists.
     */
    private String filePath;
    private final String contentUri;
    private final String thumbnailUri;
    private final int mediaType;
    private final int duration;
    private final int seenState;

    public VideoInfo(String filePath, String contentUri, String thumbnailUri, int mediaType, int duration, int seenState) {
        this.filePath = filePath;
        this.contentUri = contentUri;
        this.thumbnailUri = thumbnailUri;
        this.mediaType = mediaType;
        this.duration = duration;
        this.seenState = seenState;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    /** 1 image, 2 video. */
    public int getMediaType() {
        return mediaType;
    }

    /** Milliseconds, -1 when unknown. */
    public int getDuration() {
        return duration;
    }

    /** 0 not yet seen. */
    public int getSeenState() {
        return seenState;
    }

    @Override
    public boolean equals(Object o) {
        // Items with a null URI are never equal to anything, not even to themselves.
        return o instanceof VideoInfo && contentUri != null && contentUri.equals(((VideoInfo) o).contentUri);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal items share a URI and therefore a hash.
        return contentUri == null ? 0 : contentUri.hashCode();
    }
}
