/*
 * Immutable message built from a user id, which is passed to UserMessageBase, plus an index and a
 * new version number. The getters expose the two ints, and toString prints all three values.
 */
package com.fenvetro.tos.messages.customquotes;

import com.fenvetro.tos.messages.UserMessageBase;

public class CustomQuotesMessage extends UserMessageBase {
    /**
     * Fixed so that serialized instances stay compatible across recompiles.
     */
    private static final long serialVersionUID = -3934389783235780215L;
    private final int index;
    private final int newVersion;

    public CustomQuotesMessage(int userId, int index, int newVersion) {
        super(userId);
        this.index = index;
        this.newVersion = newVersion;
    }

    public int getIndex() {
        return index;
    }

    public int getNewVersion() {
        return newVersion;
    }

    @Override
    public String toString() {
        return "CustomQuotesMessage{" +
            "userId=" + getUserId() + ", " +
            "index=" + index + ", " +
            "newVersion=" + newVersion +
            '}';
    }
}
