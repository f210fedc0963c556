/*
 * Holds one user note linked to a user, account, ticket, alert or order, with symbol, base symbol,
 * title and text, and moves it across streams through Externalizable. writeExternal and
 * readExternal handle the same thirteen fields in the same order using IOUtil compact numbers and
 * UTF strings, so the two methods must always change together. Equality and hashing look only at
 * the note id and the isNgOms flag. The nested Builder fills a single UserNote instance and stamps
 * the creation time for notes whose id is still zero.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TradingTime;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.BooleanUtils;

/**
 * User note.
 * @see UserNoteReferencer
 * @see UserNotesFilter
 */
@UsedByNGA
public class UserNote implements Externalizable, UserNoteReferencer {
    private static final long serialVersionUID = -1230512988203468171L;
    /**
     * Zero marks a note that has no id yet; Builder.build treats such a note as new and sets its
     * creation time itself.
     */
    public static final int ID_UNDEFINED = 0;

    private static final int MAX_SYMBOL_LENGTH = 240;
    public static final int MAX_TITLE_LENGTH = 990;

    /**
     * Accepts null; otherwise the symbol needs strictly fewer than MAX_SYMBOL_LENGTH characters,
     * so a 239-character symbol passes and a 240-character one fails.
     */
    public static boolean checkSymbolLength(String symbol) {
        return symbol == null || symbol.length() < MAX_SYMBOL_LENGTH;
    }

    private int userNoteId = ID_UNDEFINED;
    private int userId = 0;

    private long ticketId = 0;

    private String symbol = null;
    private String baseSymbol;
    private int accountId = 0;
    private long createTime = 0;
    private long alertId = 0;
    private long orderId = 0;
    private boolean isNgOms = false;
    private String tdaAccountCode;
    private String text;
    private String title;

    @Override
    public int getUserNoteId() {
        return userNoteId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public long getTicketId() {
        return ticketId;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getAlertId() {
        return alertId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public void setBaseSymbol(String baseSymbol) {
        this.baseSymbol = baseSymbol;
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public boolean isNgOms() {
        return isNgOms;
    }

    public void setNgOms(boolean ngOms) {
        isNgOms = ngOms;
    }

    public String getTdaAccountCode() {
        return tdaAccountCode;
    }

    public void setTdaAccountCode(String tdaAccountCode) {
        this.tdaAccountCode = tdaAccountCode;
    }

    @Override
    public String toString() {
        return "UserNote{" +
            "userNoteId=" + userNoteId +
            ", userId=" + userId +
            ", ticketId=" + ticketId +
            ", text='" + text + '\'' +
            ", baseSymbol='" + baseSymbol + '\'' +
            ", symbol='" + symbol + '\'' +
            ", accountId=" + accountId +
            ", title='" + title + '\'' +
            ", createTime=" + createTime +
            ", alertId=" + alertId +
            ", orderId=" + orderId +
            ", isNgOms=" + isNgOms +
            ", tdaAccountCode=" + tdaAccountCode +
            '}';
    }

    /**
     * Two notes are equal when both their ids and their isNgOms flags match, whatever their text,
     * title or symbols differ in, so the same id with opposite flags counts as two distinct notes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserNote userNote = (UserNote) o;
        if (userNoteId != userNote.userNoteId )
            return false;
        return Objects.equals(isNgOms, userNote.isNgOms);
    }

    /**
     * Hashes exactly the two fields that equals compares, keeping the hash consistent with
     * equality.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userNoteId, isNgOms);
    }

    /**
     * The field order here is the stream format, and readExternal reads the same sequence; adding,
     * removing or reordering a field in only one of the two methods makes every later field
     * misread.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        IOUtil.writeCompactInt(out, userNoteId);
        IOUtil.writeCompactInt(out, userId);
        IOUtil.writeCompactLong(out, ticketId);
        IOUtil.writeUTFString(out, baseSymbol);
        IOUtil.writeUTFString(out, symbol);
        IOUtil.writeCompactInt(out, accountId);
        IOUtil.writeCompactLong(out, createTime);
        IOUtil.writeCompactLong(out, alertId);
        IOUtil.writeUTFString(out, text);
        IOUtil.writeUTFString(out, title);
        IOUtil.writeCompactLong(out, orderId);
        // The flag is written as a compact int, because Boolean.compare gives 1 for true and 0 for
        // false.
        IOUtil.writeCompactInt(out, Boolean.compare(isNgOms, false));
        IOUtil.writeUTFString(out, tdaAccountCode);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        userNoteId = IOUtil.readCompactInt(in);
        userId = IOUtil.readCompactInt(in);
        ticketId = IOUtil.readCompactLong(in);
        baseSymbol = IOUtil.readUTFString(in);
        symbol = IOUtil.readUTFString(in);
        accountId = IOUtil.readCompactInt(in);
        createTime = IOUtil.readCompactLong(in);
        alertId = IOUtil.readCompactLong(in);
        text = IOUtil.readUTFString(in);
        title = IOUtil.readUTFString(in);
        orderId = IOUtil.readCompactLong(in);
        // BooleanUtils.toBoolean(int) maps any nonzero value to true, so the 0 or 1 written by
        // writeExternal round-trips.
        isNgOms = BooleanUtils.toBoolean(IOUtil.readCompactInt(in));
        tdaAccountCode = IOUtil.readUTFString(in);
    }

    /**
     * Sets fields on one private UserNote instance, and build() hands out that same instance, so
     * setters called after build() also change the note already returned.
     */
    public static class Builder {
        private final UserNote note = new UserNote();

        public UserNote build() {
            // A zero id means a new note whose creation time must come from here, so a createTime
            // set by the caller is rejected. Because build() writes createTime, calling it a
            // second time on a builder for a new note throws.
            if (note.userNoteId == 0) {
                if (note.createTime != 0) {
                    throw new IllegalStateException("No create time in new note, please");
                }
                note.createTime = TradingTime.getMillis();
            }
            return note;
        }

        public Builder() {
        }

        /**
         * Copies all thirteen fields through the getters, including createTime, so copying a note
         * with id 0 and a nonzero creation time yields a builder whose build() throws.
         */
        public Builder(UserNote userNote) {
            note.userNoteId = userNote.getUserNoteId();
            note.userId = userNote.getUserId();
            note.ticketId = userNote.getTicketId();
            note.baseSymbol = userNote.getBaseSymbol();
            note.symbol = userNote.getSymbol();
            note.accountId = userNote.getAccountId();
            note.createTime = userNote.getCreateTime();
            note.alertId = userNote.getAlertId();
            note.text = userNote.getText();
            note.title = userNote.getTitle();
            note.orderId = userNote.getOrderId();
            note.isNgOms = userNote.isNgOms();
            note.tdaAccountCode = userNote.getTdaAccountCode();
        }

        public Builder setUserNoteId(int userNoteId) {
            note.userNoteId = userNoteId;
            return this;
        }

        public Builder setUserId(int userId) {
            note.userId = userId;
            return this;
        }

        public Builder setTicketId(long ticketId) {
            note.ticketId = ticketId;
            return this;
        }

        public Builder setSymbol(String symbol) {
            note.symbol = symbol;
            return this;
        }

        public Builder setBaseSymbol(String baseSymbol) {
            note.baseSymbol = baseSymbol;
            return this;
        }

        public Builder setAccountId(int accountId) {
            note.accountId = accountId;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            note.createTime = createTime;
            return this;
        }

        public Builder setAlertId(long alertId) {
            note.alertId = alertId;
            return this;
        }

        public Builder setText(String text) {
            note.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            note.title = title;
            return this;
        }

        public Builder setOrderId(long orderId) {
            note.orderId = orderId;
            return this;
        }

        public Builder setNgOms(boolean isNgOms) {
            note.isNgOms = isNgOms;
            return this;
        }

        public Builder setTdaAccountCode(String tdaAccountCode) {
            note.tdaAccountCode = tdaAccountCode;
            return this;
        }

        /**
         * Checks symbol first and baseSymbol second with CompositeSymbol.parseSymbol. On failure
         * it blanks the offending field to an empty string before throwing, which leaves the
         * builder holding "". When symbol fails, baseSymbol is never checked.
         */
        public void validateSymbols() {
            try {
                CompositeSymbol.parseSymbol(note.symbol);
            } catch (IllegalArgumentException ignored) {
                String symbol = note.symbol;
                setSymbol("");
                throw new IllegalArgumentException("Invalid symbol encountered :" + symbol);
            }
            try {
                CompositeSymbol.parseSymbol(note.baseSymbol);
            } catch (IllegalArgumentException ignored) {
                String symbol = note.baseSymbol;
                setBaseSymbol("");
                throw new IllegalArgumentException("Invalid base symbol encountered :" + symbol);
            }
        }
    }
}
