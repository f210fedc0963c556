package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.util.TradingTime;

import java.sql.SQLException;

/**
 * <p>
 * Filter that is used by default in any search case or as wrapper which contains filter information for some specific
 * type of data.
 * </p>
 * */
public class CommonAuditFilter implements AuditTypeFilter {
    /**
     * Bounds of the search window, in milliseconds like TradingTime.getMillis in createDefault;
     * the constructor does not check that from is not after to.
     */
    private static final long serialVersionUID = -122995360642112142L;

    private static final int DEFAULT_MAX_RECORDS_NUMBER = 100;

    private final long from;
    private final long to;
    private final String responsibleUser;
    private final boolean includeSystemUser;
    private final int maxRecords;

    public CommonAuditFilter(long from, long to, String responsibleUser,
                             boolean includeSystemUser, int maxRecords) {
        this.from = from;
        this.to = to;
        this.responsibleUser = responsibleUser;
        this.includeSystemUser = includeSystemUser;
        this.maxRecords = maxRecords;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    /**
     * Getter for field {@link #from}.
     * @return {@link #from}
     */
    public long getFrom() {
        return from;
    }

    /**
     * Getter for field {@link #to}.
     * @return {@link #to}
     */
    public long getTo() {
        return to;
    }

    /**
     * Getter for field {@link #responsibleUser}.
     * @return {@link #responsibleUser}
     */
    public String getResponsibleUser() {
        return responsibleUser;
    }

    /**
     * @return returns true if filter includes system user otherwise - false
     * */
    public boolean isIncludeSystemUser() {
        return includeSystemUser;
    }

    /**
     * Getter for field {@link #maxRecords}
     * @return {@link #maxRecords}
     * */
    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * Returns null: this filter holds the common criteria, not those of one audit type.
     */
    @Override
    public TypeName getName() {
        return null;
    }

    /**
     * No user restriction, system user excluded, at most DEFAULT_MAX_RECORDS_NUMBER rows.
     */
    public static CommonAuditFilter createDefault() {
        // 86400000 is 24 × 3,600,000 ms; for now = 90,000,000 the window is 3,600,000 to
        // 90,000,000.
        long currentTime = TradingTime.getMillis();
        // covers the last 24 hours
        return new CommonAuditFilter(
                currentTime - 86400000L, currentTime, null,
                false, DEFAULT_MAX_RECORDS_NUMBER
        );
    }

    /**
     * Only the window changes; user, system-user flag and record cap carry over, and this instance
     * stays as it is.
     */
    public CommonAuditFilter copyWithNewTime(long from, long to) {
        return new CommonAuditFilter(
                from, to, responsibleUser, includeSystemUser, maxRecords
        );
    }

    @Override
    public String toString() {
        return "CommonAuditFilter{" +
                "from=" + from +
                ", to=" + to +
                ", responsibleUser='" + responsibleUser + '\'' +
                ", includeSystemUser=" + includeSystemUser +
                ", maxRecords=" + maxRecords +
                '}';
    }
}
