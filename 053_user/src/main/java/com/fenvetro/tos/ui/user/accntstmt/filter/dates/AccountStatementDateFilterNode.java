/*
 * Stores an AccountStatementDateFilter in configuration as one comma-separated string and reads it
 * back. The first field is the type id. For DAYS_FROM it is followed by the day count and either
 * the start time in epoch milliseconds or TODAY when no start date is set. For DATES it is
 * followed by the from and to times in milliseconds. Any other type throws
 * IllegalArgumentException in both directions.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import com.fenvetro.tos.ui.user.config.SimpleNode;

import java.util.Date;

import org.jetbrains.annotations.NonNls;

@NonNls
public class AccountStatementDateFilterNode extends SimpleNode<AccountStatementDateFilter> {

    private static final String CONFIG_TODAY = "TODAY"; //NON-NLS
    private static final String CONFIG_SEPARATOR = ","; //NON-NLS
    
    public AccountStatementDateFilterNode(@NonNls String name, AccountStatementDateFilter defValue) {
        super(name, defValue);
    }

    /**
     * For example, a DAYS_FROM filter of 30 days with no start date encodes as "<id>,30,TODAY".
     * For DATES, both dates must be non-null.
     */
    @Override
    protected String encode(AccountStatementDateFilter val) {
        final StringBuilder sb = new StringBuilder();
        sb.append(val.getType().getId()).append(CONFIG_SEPARATOR);
        if (val.getType() == AccountStatementDateFilter.Type.DAYS_FROM) {
            sb.append(val.getDays());
            sb.append(CONFIG_SEPARATOR);
            if (val.getDateFrom() == null)
                sb.append(CONFIG_TODAY);
            else
                sb.append(val.getDateFrom().getTime());
        } else if (val.getType() == AccountStatementDateFilter.Type.DATES) {
            sb.append(val.getDateFrom().getTime());
            sb.append(CONFIG_SEPARATOR);
            sb.append(val.getDateTo().getTime());
        } else {
            throw new IllegalArgumentException("Not implemented for " + val.getType());
        }
        return sb.toString();
    }

    /**
     * A null or blank string yields the default value. Too few fields cause an index exception,
     * and non-numeric fields cause a NumberFormatException.
     */
    @Override
    protected AccountStatementDateFilter decode(String value) {
        if (value == null || value.trim().isEmpty())
            return defValue;
        final String[] fields = value.split(CONFIG_SEPARATOR);
        if (AccountStatementDateFilter.Type.DAYS_FROM.getId().equals(fields[0])){
            final int daysBack = Integer.parseInt(fields[1]);
            // TODAY maps back to a null start date, which reverses the encoding in encode.
            final Date dateFrom = CONFIG_TODAY.equals(fields[2]) ? null : new Date(Long.parseLong(fields[2]));
            return new AccountStatementDateFilter(daysBack, dateFrom);
        } else if (AccountStatementDateFilter.Type.DATES.getId().equals(fields[0])) {
            Date dateFrom = new Date(Long.parseLong(fields[1]));
            Date dateTo = new Date(Long.parseLong(fields[2]));
            return new AccountStatementDateFilter(dateFrom, dateTo);
        } else {
            throw new IllegalArgumentException("Not implemented for " + fields[0]);
        }

    }

}
