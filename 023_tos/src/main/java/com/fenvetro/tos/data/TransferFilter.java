/*
 * Holds the criteria for selecting transfers as one immutable, serializable value, with each
 * public final field set exactly once by a constructor. One constructor looks up a single transfer
 * or ticket id, and one picks a ticket's transfers of given types from a start time. The
 * deprecated overloads chain down to two full-argument constructors, and any criterion a
 * constructor doesn't take is filled with null, 0, Long.MAX_VALUE or an empty list. The nested
 * Builder starts from its own defaults or from a copy of an existing filter, is changed through
 * chained setters, and passes itself to the package-private constructor in build().
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.FilterCategory;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.SyncStatus;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class TransferFilter implements Serializable {
    private static final long serialVersionUID = 6436219871128527260L;
    /**
     * Nonzero only when set by the id-lookup constructor or the Builder; every other constructor
     * fixes it at 0.
     */
    public final long transfer_id;
    /**
     * Either a singleton list, an empty list or the caller's own collection; the id-lookup
     * constructor stores singletonList(0L) when it is given a transfer id, so this is not empty in
     * that case.
     */
    public final Collection<Long> ticket_ids;
    public final AccountKey account_key;
    public final AccountType account_type;
    public final AccountKind account_kind;
    public final ClearingFirm clearing_firm;
    /**
     * Only the Builder can set this; every other constructor leaves it null.
     */
    public final OrderManagementSystem orderManagementSystem;
    public final String forex_account;
    public final String clearing_ref_id;
    /**
     * False unless the caller passes true to the 20- or 17-argument deprecated constructor or
     * calls Builder.withClearingRefOnly().
     */
    public final boolean with_clearing_ref_only;
    public final int instrument_id;
    public final Set<InstrumentType> instrument_types;
    public final Set<TransferType> transfer_types;
    public final Set<String> fee_types;
    public final Set<SyncStatus> sync_statuses;
    /**
     * Set only through the Builder; every other constructor leaves it null.
     */
    public final TransferStatus status;
    public final String description;
    public final long start_time;
    /**
     * Defaults to Long.MAX_VALUE, so a filter built without an end time runs from start_time with
     * no upper bound.
     */
    public final long end_time;
    /**
     * Only the Builder sets a nonzero value here; version can also come from the 20-argument
     * deprecated constructor.
     */
    public final int start_version;
    public final int version;
    /**
     * Integer.MAX_VALUE in the ticket-and-types constructor and 100 by default in the Builder;
     * otherwise the caller must supply it.
     */
    public final int record_limit;
    public final UserKey clientId;
    public final boolean sortResult;
    /**
     * BASIC_LOOKUP everywhere except when Builder.setCategory chooses another value.
     */
    public final FilterCategory category;

    /**
     * Exactly one of the two ids must be nonzero: (5, 0, 10) builds a transfer lookup, while (0,
     * 0, 10) and (5, 7, 10) both throw IllegalArgumentException. Every other criterion is cleared,
     * and the time range is 0 to Long.MAX_VALUE.
     */
    public TransferFilter(long transfer_id, long ticket_id, int record_limit) {
        if (transfer_id == 0 && ticket_id == 0) {
            throw new IllegalArgumentException("both ids are undefined");
        }
        if (transfer_id != 0 && ticket_id != 0) {
            throw new IllegalArgumentException("both ids are defined");
        }
        this.transfer_id = transfer_id;
        // When ticket_id is 0 this stores a one-element list holding 0, not an empty list.
        this.ticket_ids = Collections.singletonList(ticket_id);
        account_key = null;
        account_type = null;
        account_kind = null;
        clearing_firm = null;
        orderManagementSystem = null;
        forex_account = null;
        description = null;
        instrument_types = null;
        transfer_types = null;
        fee_types = null;
        sync_statuses = null;
        status = null;
        instrument_id = 0;
        start_time = 0;
        end_time = Long.MAX_VALUE;
        start_version = 0;
        version = 0;
        this.record_limit = record_limit;
        clearing_ref_id = null;
        with_clearing_ref_only = false;
        clientId = null;
        sortResult = true;
        category = FilterCategory.BASIC_LOOKUP;
    }

    /**
     * Delegates to the 20-argument form with no ticket ids, version 0 and sorting on.
     */
    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind,
        ClearingFirm clearing_firm, String forex_account, String description, Set<InstrumentType> instrument_types,
        Set<TransferType> transfer_types, Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id,
        long start_time, long end_time, int record_limit, String clearing_ref_id, boolean with_clearing_ref_only,
        UserKey clientId)
    {
        this(account_key, account_type, account_kind, clearing_firm, forex_account, description,
            instrument_types, transfer_types, fee_types, sync_statuses, instrument_id,
            start_time, end_time, record_limit, clearing_ref_id, with_clearing_ref_only, clientId,
            Collections.emptyList(), 0, true);
    }

    /**
     * Sets the full set of account, instrument, type and clearing-ref criteria, while transfer_id,
     * status, start_version and orderManagementSystem stay fixed.
     */
    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind,
        ClearingFirm clearing_firm, String forex_account, String description, Set<InstrumentType> instrument_types,
        Set<TransferType> transfer_types, Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id,
        long start_time, long end_time, int record_limit, String clearing_ref_id, boolean with_clearing_ref_only,
        UserKey clientId, Collection<Long> ticket_ids, int version, boolean sortResult)
    {
        this.transfer_id = 0;
        // Stored as given without wrapping, unlike Builder.setTicketIds.
        this.ticket_ids = ticket_ids;
        // The key goes through AccountKey.toAccountKey here, in the other full constructor and in
        // the Builder constructor.
        this.account_key = AccountKey.toAccountKey(account_key);
        this.account_type = account_type;
        this.account_kind = account_kind;
        this.clearing_firm = clearing_firm;
        orderManagementSystem = null;
        this.forex_account = forex_account;
        this.description = description;
        this.instrument_types = instrument_types;
        this.transfer_types = transfer_types;
        this.fee_types = fee_types;
        this.sync_statuses = sync_statuses;
        this.status = null;
        this.instrument_id = instrument_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.start_version = 0;
        this.record_limit = record_limit;
        this.clearing_ref_id = clearing_ref_id;
        this.with_clearing_ref_only = with_clearing_ref_only;
        this.clientId = clientId;
        this.version = version;
        this.sortResult = sortResult;
        this.category = FilterCategory.BASIC_LOOKUP;
    }

    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind, ClearingFirm
        clearing_firm, String forex_account, String description, Set<InstrumentType> instrument_types,
        Set<TransferType> transfer_types, Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id,
        long start_time, long end_time, int record_limit, String clearing_ref_id, UserKey clientId)
    {
        // Same as the 17-argument form with with_clearing_ref_only forced to false.
        this(account_key, account_type, account_kind, clearing_firm, forex_account, description,
            instrument_types, transfer_types, fee_types, sync_statuses, instrument_id,
            start_time, end_time, record_limit, clearing_ref_id, false, clientId);
    }

    /**
     * The second full-argument constructor, which has no ticket ids, clearing ref id or version;
     * the three shorter deprecated overloads below end here.
     */
    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind, ClearingFirm
        clearing_firm, String forex_account, String description, Set<InstrumentType> instrument_types,
        Set<TransferType> transfer_types, Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id,
        long start_time, long end_time, int record_limit, UserKey clientId)
    {
        this.transfer_id = 0;
        this.ticket_ids = Collections.emptyList();
        this.account_key = AccountKey.toAccountKey(account_key);
        this.account_type = account_type;
        this.account_kind = account_kind;
        this.clearing_firm = clearing_firm;
        orderManagementSystem = null;
        this.forex_account = forex_account;
        this.description = description;
        this.instrument_types = instrument_types;
        this.transfer_types = transfer_types;
        this.fee_types = fee_types;
        this.sync_statuses = sync_statuses;
        this.status = null;
        this.instrument_id = instrument_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.start_version = 0;
        this.version = 0;
        this.record_limit = record_limit;
        clearing_ref_id = null;
        with_clearing_ref_only = false;
        this.clientId = clientId;
        sortResult = true;
        category = FilterCategory.BASIC_LOOKUP;
    }

    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind,
        String forex_account, String description, Set<InstrumentType> instrument_types, Set<TransferType> transfer_types,
        Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id, long start_time, long end_time,
        int record_limit, UserKey clientId)
    {
        // Passes null for the clearing firm.
        this(account_key, account_type, account_kind, null, forex_account, description,
            instrument_types, transfer_types, fee_types, sync_statuses, instrument_id,
            start_time, end_time, record_limit, clientId);
    }

    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind,
        String forex_account, Set<InstrumentType> instrument_types, Set<TransferType> transfer_types,
        Set<String> fee_types, Set<SyncStatus> sync_statuses, int instrument_id, long start_time, long end_time,
        int record_limit, UserKey clientId)
    {
		// Passes null for both the clearing firm and the description.
		this(account_key, account_type, account_kind, null, forex_account, null,
            instrument_types, transfer_types, fee_types, sync_statuses, instrument_id,
            start_time, end_time, record_limit, clientId);
    }

    @Deprecated
    public TransferFilter(AccountKey account_key, AccountType account_type, AccountKind account_kind,
        InstrumentType instrument_type, TransferType transfer_type, String fee_type, long start_time, long end_time,
        int record_limit, UserKey clientId)
    {
		// Each single value becomes a one-element set, and a null value stays null rather than
		// becoming an empty set: transfer_type null gives transfer_types null. The forex account,
		// description and sync statuses are null, and instrument_id is 0.
		this(account_key, account_type, account_kind, null, null, null,
			instrument_type == null ? null : Collections.singleton(instrument_type),
			transfer_type == null ? null : Collections.singleton(transfer_type),
			fee_type == null ? null : Collections.singleton(fee_type), null, 0, start_time, end_time, record_limit,
            clientId);
	}

    /**
     * Selects one ticket's transfers of the given types from start_time onward, with no end time
     * and no record limit (Integer.MAX_VALUE).
     */
    public TransferFilter(long ticket_id, Set<TransferType> transfer_types, long start_time) {
        this.transfer_id = 0;
        this.ticket_ids = Collections.singletonList(ticket_id);
        this.transfer_types = transfer_types;
        this.start_time = start_time;
        account_key = null;
        account_type = null;
        account_kind = null;
        clearing_firm = null;
        orderManagementSystem = null;
        forex_account = null;
        description = null;
        instrument_types = null;
        sync_statuses = null;
        status = null;
        instrument_id = 0;
        end_time = Long.MAX_VALUE;
        start_version = 0;
        version = 0;
        record_limit = Integer.MAX_VALUE;
        fee_types = null;
        clearing_ref_id = null;
        with_clearing_ref_only = false;
        clientId = null;
        sortResult = true;
        category = FilterCategory.BASIC_LOOKUP;
    }

    /**
     * Package-private and reached through Builder.build(); it copies each builder value one to
     * one, so collections set on the builder are shared by reference with the filter.
     */
    TransferFilter(Builder builder) {
        this.transfer_id = builder.transferId;
        this.ticket_ids = builder.ticketIds;
        this.account_key = AccountKey.toAccountKey(builder.accountKey);
        this.account_type = builder.accountType;
        this.account_kind = builder.accountKind;
        this.clearing_firm = builder.clearingFirm;
        this.orderManagementSystem = builder.orderManagementSystem;
        this.forex_account = builder.forexAccount;
        this.clearing_ref_id = builder.clearingRefId;
        this.with_clearing_ref_only = builder.withClearingRefOnly;
        this.instrument_id = builder.instrumentId;
        this.instrument_types = builder.instrumentTypes;
        this.transfer_types = builder.transferTypes;
        this.fee_types = builder.feeTypes;
        this.sync_statuses = builder.syncStatuses;
        this.status = builder.status;
        this.description = builder.description;
        this.start_time = builder.startTime;
        this.end_time = builder.endTime;
        this.start_version = builder.startVersion;
        this.version = builder.version;
        this.record_limit = builder.recordLimit;
        this.clientId = builder.userKey;
        this.sortResult = builder.sortResult;
        this.category = builder.category;
    }

    @Override
    public String toString() {
        // Omits the times, versions, record limit, instrument id, status, clearing ref fields,
        // clientId and sortResult, so two filters can print the same and still differ.
        return "TransFilter(trid=" + transfer_id + ",tids=" + ticket_ids + ",acc=" + account_key + "," + account_type + "/" + account_kind + "/" + clearing_firm
            + ",oms=" + orderManagementSystem + ",fxacc=" + forex_account + ",desc=" + description + "," + instrument_types + "," + transfer_types + ","
            + fee_types + ","  + sync_statuses + "," + category + ")";
    }

    /**
     * A mutable builder whose setters return this so calls can be chained. Its defaults match the
     * fixed constructors except recordLimit, which starts at 100.
     */
    public static class Builder {
        private long transferId = 0L;
        private Collection<Long> ticketIds = Collections.emptyList();
        private AccountKey accountKey;
        private AccountType accountType;
        private AccountKind accountKind;
        private ClearingFirm clearingFirm;
        private OrderManagementSystem orderManagementSystem;
        private String forexAccount;
        private String clearingRefId;
        private boolean withClearingRefOnly;
        private int instrumentId = 0;
        private Set<InstrumentType> instrumentTypes;
        private Set<TransferType> transferTypes;
        private Set<String> feeTypes;
        private Set<SyncStatus> syncStatuses;
        private TransferStatus status;
        private String description;
        private long startTime;
        private long endTime = Long.MAX_VALUE;
        private int startVersion;
        private int version;
        private int recordLimit = 100;
        private UserKey userKey;
        /**
         * Public, unlike the other builder fields, so it can be assigned directly as well as
         * through setSortResult.
         */
        public boolean sortResult = true;
        private FilterCategory category = FilterCategory.BASIC_LOOKUP;

        public Builder() {
        }

        /**
         * Copies every field of an existing filter so that a few criteria can be changed and a new
         * filter built. Collections are taken by reference, and accountKey is the value that has
         * already been through toAccountKey.
         */
        public Builder(TransferFilter filter) {
            transferId = filter.transfer_id;
            ticketIds = filter.ticket_ids;
            accountKey = filter.account_key;
            accountType = filter.account_type;
            accountKind = filter.account_kind;
            clearingFirm = filter.clearing_firm;
            orderManagementSystem = filter.orderManagementSystem;
            forexAccount = filter.forex_account;
            clearingRefId = filter.clearing_ref_id;
            withClearingRefOnly = filter.with_clearing_ref_only;
            instrumentId = filter.instrument_id;
            instrumentTypes = filter.instrument_types;
            transferTypes = filter.transfer_types;
            feeTypes = filter.fee_types;
            syncStatuses = filter.sync_statuses;
            status = filter.status;
            description = filter.description;
            startTime = filter.start_time;
            endTime = filter.end_time;
            startVersion = filter.start_version;
            version = filter.version;
            recordLimit = filter.record_limit;
            userKey = filter.clientId;
            sortResult = filter.sortResult;
            category = filter.category;
        }

        public Builder setTransferId(long transferId) {
            this.transferId = transferId;
            return this;
        }

        public Builder setTicketIds(Collection<Long> ticketIds) {
            // Wraps the argument in an unmodifiable view, so a null argument throws
            // NullPointerException, and later changes to the caller's collection still show
            // through the view.
            this.ticketIds = Collections.unmodifiableCollection(ticketIds);
            return this;
        }

        public Builder setAccountKey(AccountKey accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setAccountKind(AccountKind accountKind) {
            this.accountKind = accountKind;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setOrderManagementSystem(OrderManagementSystem orderManagementSystem) {
            this.orderManagementSystem = orderManagementSystem;
            return this;
        }

        public Builder setForexAccount(String forexAccount) {
            this.forexAccount = forexAccount;
            return this;
        }

        public Builder setInstrumentId(int instrumentId) {
            this.instrumentId = instrumentId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setClearingRefId(String clearingRefId) {
            this.clearingRefId = clearingRefId;
            return this;
        }

        /**
         * There is no setter that turns this back off; it is false only when the builder starts
         * from defaults or copies a filter that has it false.
         */
        public Builder withClearingRefOnly() {
            this.withClearingRefOnly = true;
            return this;
        }

        public Builder setInstrumentTypes(Set<InstrumentType> instrumentTypes) {
            this.instrumentTypes = instrumentTypes;
            return this;
        }

        public Builder setTransferTypes(Set<TransferType> transferTypes) {
            this.transferTypes = transferTypes;
            return this;
        }

        public Builder setFeeTypes(Set<String> feeTypes) {
            this.feeTypes = feeTypes;
            return this;
        }

        public Builder setSyncStatuses(Set<SyncStatus> syncStatuses) {
            this.syncStatuses = syncStatuses;
            return this;
        }

        public Builder setStatus(TransferStatus status) {
            this.status = status;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Overwrites both ends of the range with TradingTime's current day bounds; setStartTime or
         * setEndTime called afterwards replaces one bound again, so the order of calls decides the
         * result.
         */
        public Builder forToday() {
            Timing.Day today = TradingTime.today();
            setStartTime(today.day_start)
                .setEndTime(today.day_end);
            return this;
        }

        public Builder setStartVersion(int startVersion) {
            this.startVersion = startVersion;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setRecordLimit(int recordLimit) {
            this.recordLimit = recordLimit;
            return this;
        }

        public Builder setUserKey(UserKey userKey) {
            this.userKey = userKey;
            return this;
        }

        public Builder setSortResult(boolean sortResult) {
            this.sortResult = sortResult;
            return this;
        }

        public Builder setCategory(FilterCategory category) {
            this.category = category;
            return this;
        }

        /**
         * Each call makes a new filter from the builder's current state, so one builder can
         * produce several filters that share its collection references.
         */
        public TransferFilter build() {
            return new TransferFilter(this);
        }

    }
}
