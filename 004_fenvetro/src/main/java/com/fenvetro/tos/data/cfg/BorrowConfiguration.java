/*
 * Versioned snapshot of borrow lists per clearing firm, replaced as a whole rather than edited.
 * The constructor copies the map it is given, so later changes to the caller's map do not reach
 * the snapshot, and a lookup for a firm with no entry yields the shared empty list.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.borrow.BorrowList;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Aggregates borrow lists for all clearing firms in one instance for atomic replacement
 */
public class BorrowConfiguration implements Serializable {
    private static final long serialVersionUID = -1233178845443321903L;
    /**
     * Empty configuration at the zero version; the subclass's readResolve maps deserialized copies
     * back to this instance, so it stays a single object.
     */
    public static final BorrowConfiguration DEFAULT = new DefaultProfileConfiguration();

    private final ConfigurationVersion version;

    private final Map<ClearingFirm, BorrowList> borrowsByClearing;

    private static class DefaultProfileConfiguration extends BorrowConfiguration {
        private static final long serialVersionUID = 1231380798029958544L;

        private DefaultProfileConfiguration() {
            super(ConfigurationVersion.ZERO_VERSION, Collections.emptyMap());
        }

        protected Object readResolve() {
            return DEFAULT;
        }
    }

    public BorrowConfiguration(ConfigurationVersion version, Map<ClearingFirm, BorrowList> borrowsByClearing) {
        this.version = version;
        this.borrowsByClearing = new HashMap<>(borrowsByClearing);
    }

    public BorrowList getBorrowList(ClearingFirm clearingFirm) {
        return borrowsByClearing.getOrDefault(clearingFirm, BorrowList.EMPTY);
    }

    /**
     * Stricter than getBorrowList: a firm mapped to an empty list counts as unavailable, the same
     * as a firm with no entry.
     */
    public boolean isBorrowListAvailable(ClearingFirm firm) {
        BorrowList borrowList = borrowsByClearing.get(firm);
        return borrowList != null && !borrowList.isEmpty();
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "BorrowConfiguration{" +
                "version=" + version +
                ", profileByClearing=" + borrowsByClearing +
                '}';
    }
}
