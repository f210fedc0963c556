/*
 * Categories of weekly statistics. Each has a numeric id, a title, a link label and a column
 * count. findById turns an id back into a category. toString joins the title and the id, which
 * tells apart the four most-traded entries that share the same title.
 */
package com.fenvetro.tos.data;

public enum StatisticsCategory {
    /**
     * Ids run from 1 to 7 and must stay unique, because findById returns the first match.
     */
    MOST_TRADED_EQUITY(1, "Under the Microscope", "Take a Closer Look", 7),
    MOST_TRADED_FUTURES_ROOT(2, "Under the Microscope", "Take a Closer Look", 7),
    MOST_TRADED_FOREX(3, "Under the Microscope", "Take a Closer Look", 7),
    MOST_TRADED_EQUITY_OPTION_UNDERLYING(4, "Under the Microscope", "Take a Closer Look", 7),
    CHAT_SUPPORT(5, "Chat Messages This Week", "Chat/Live Support", 6),
    SHARED_TRADES(6, "Trades Shared This Week", "Let the World Know", 6),
    TRIGGERED_ALERTS(7, "Alerts Triggered This Week", "Arm Your Alert", 6),
    ;
    private final int id;
    private final String title;
    private final String link;
    private final int columns;

    StatisticsCategory(int id, String title, String link, int columns) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.columns = columns;
    }

    /**
     * Searches linearly and returns null for an id that no category has, for example 0 or 8.
     */
    public static StatisticsCategory findById(int id) {
        for (StatisticsCategory category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * For example, CHAT_SUPPORT gives "Chat Messages This Week [5]".
     */
    @Override
    public String toString() {
        return title + " [" + id + "]";
    }
}
