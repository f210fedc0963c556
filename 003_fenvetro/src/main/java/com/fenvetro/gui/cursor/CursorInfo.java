package com.fenvetro.gui.cursor;

import java.awt.Cursor;
import java.awt.image.BufferedImage;

/**
 * The cursors the client shows, each with an id that fits in the low byte, by which a cursor is told
 * to others (for example in the mouse samples of a shared screen).
 */
public enum CursorInfo {
    DEFAULT(0, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)),
    HAND_CURSOR(1, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Action cursors of the table screens; each shows as the hand cursor.
    TOS_LEVEL_II(20, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_EXPL_BALANCE(21, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_EXPL_MARGIN(22, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_VIEW_STRATEGIES(23, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_CREATE_STRATEGY(24, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_REPLACE_STRATEGY(25, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_VIEW_TRADES(26, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_NOTES(27, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_SEND_TO(40, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_EXPL_MSO(41, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a cell that starts a buy or a sell order.
    TOS_BUY(42, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_SELL(43, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a cell that sends a buy or a sell order at once.
    TOS_BUY_INSTANT(44, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_SELL_INSTANT(45, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a cell that shows the orders or the alerts of a position.
    TOS_VIEW_ORDERS(46, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_VIEW_ALERTS(47, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a cell that starts an alert on the value it shows.
    TOS_LAST(48, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_ASK(49, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_BID(50, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    TOS_MARK(51, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    IMPL_VOL(52, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    DELTA(53, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a cell that shows the commissions and fees of an account.
    ACCOUNT_COMMISSIONS(54, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)),
    // Over a link in a pad or a message.
    OPEN_URL(28, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    private final int id;
    private final Cursor cursor;

    private static final BufferedImage BLANK_IMAGE = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);

    CursorInfo(int id, Cursor cursor) {
        this.id = id;
        this.cursor = cursor;
    }

    public int getId() {
        return id;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The image the cursor is drawn from. The predefined cursors bring none, so a blank image of
     * the usual cursor size, 32 x 32, stands for it.
     */
    public BufferedImage getImage() {
        return BLANK_IMAGE;
    }

    /**
     * Returns the entry of the cursor, or {@link #DEFAULT} for a cursor that has none.
     */
    public static CursorInfo findByCursor(Cursor cursor) {
        for (CursorInfo info : values()) {
            if (info.cursor.equals(cursor) || cursor != null && cursor.getType() != Cursor.CUSTOM_CURSOR &&
                cursor.getType() == info.cursor.getType())
                return info;
        }
        return DEFAULT;
    }
}
