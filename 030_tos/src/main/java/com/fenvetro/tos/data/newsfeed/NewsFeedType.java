/*
 * Lists the four feed item kinds, each pairing a display name with a numeric default thumbnail id
 * from 1 to 4, and tests whether a thumbnail id is one of those defaults.
 */
package com.fenvetro.tos.data.newsfeed;

public enum NewsFeedType {

    SOCIAL("Social", 1),
    VIDEO("Video", 2),
    ARTICLE("Article", 3),
    EVENT("Event", 4);

    private final String name;
    private final int defaultThumbnailId;

    NewsFeedType(String name, int defaultThumbnailId) {
        this.name = name;
        this.defaultThumbnailId = defaultThumbnailId;
    }

    public String getName() {
        return name;
    }

    public int getDefaultThumbnailId() {
        return defaultThumbnailId;
    }

    /**
     * Scans all four constants; for example 4 (EVENT) gives true, while 0 or 5 give false.
     */
    public static boolean isDefaultThumbnail(int sourceThumbnailId) {
        for (NewsFeedType type : NewsFeedType.values()) {
            if (type.getDefaultThumbnailId() == sourceThumbnailId) {
                return true;
            }
        }
        return false;
    }
}
