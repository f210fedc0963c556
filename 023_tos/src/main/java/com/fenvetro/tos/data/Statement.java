/*
 * Each Statement is one row of an account cash statement: an operation's amount, system fee, fee
 * and running balance, with the trade day, time, code, reference and description it shows under.
 * Callers fold transfers in through the addConverted methods. Each method checks the instrument
 * kind, copies identifying data through addTransferInfo and addTimeInfo, then adds an amount the
 * caller has already converted. Transfers that are not commission fees overwrite the identifying
 * fields; commission fee transfers only fill fields still empty. CashStatementComparator orders
 * rows by trade date, start-of-day balance rows first, then time, fees last, then reference.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.util.Comparator;

public class Statement implements Complementarable, Serializable {

    private static final long serialVersionUID = 5897420978955062963L;

    public static final String AUTO_EXPIRATION_TITLE = "Automatic Expiration";
    /**
     * CashStatementComparator gives this code priority 1 and every other code Integer.MAX_VALUE,
     * so balance rows sort first within a trade date.
     */
    public static final String START_OF_DAY_BALANCE = "BAL";
    public static final String ADJUSTMENT = "ADJ";
    public static final String FUTURES_CORRECTION = "FSC";
    public static final String FUTURES_SWEEP = "FSWP";

    /**
     * Trade day id of the execution
     */
    protected int dayId;
    /**
     * the time of the execution
     */
    protected long time;
    /**
     * The code of the operation. One of the default values or corresponding
     * {@link com.fenvetro.tos.enums.TransferType#getId()}
     */
    protected String code;
    /**
     * The reference on another document.
     */
    protected String reference;
    /**
     * Description of the operation
     */
    protected String description;
    /**
     * Amount of the operation
     */
    protected double amount;
    /**
     * Part of the fees associated with the current operation
     */
    protected double systemFee;
    /**
     * Fees associated with the current operation
     */
    protected double fee;
    /**
     * Running balance corresponding to the balance at a moment in the past.
     */
    protected double balance;
    /**
     * Id of the trading order this statement was saved for
     */
    protected long ticketId = 0;
    /**
     * True if current statement relates to futures trading
     */
    protected boolean futuresStatement;
    /**
     * True if any of the added transfers is suppressed
     */
    protected boolean suppressed;

    protected final TosFees fees;
    protected final NgOmsFees ngOmsFees;

    @Deprecated
    private transient Instrument instrument;
    @Deprecated
    private double cost = Double.NaN;
    @Deprecated
    private double price = Double.NaN;

    public Instrument getInstrument() {return instrument;}

    public double getCost() {return cost;}

    public double getPrice() {return price;}

    /**
     * Starts with time 0 and null code, reference and description, so the first transfer added
     * fills every identifying field.
     */
    public Statement() {
        fees = new TosFees();
        ngOmsFees = new NgOmsFees();
    }

    @Deprecated
    public Statement(long time,
                     String code, String reference, String description,
                     double amount, double systemFee, double fee,
                     double balance, boolean futuresStatement)
    {
        // The trade day is taken from the server calendar day that contains the given time, so
        // trade day and execution day coincide for statements built this way.
        this(TimeDef.SERVER.getByTime(time).day_id,
            time, code, reference, description,
            amount, systemFee, fee,
            balance, futuresStatement
        );
    }

    /**
     * @param dayId             day_id of the execution
     * @param time              time of the execution as appears on statement details or activity
     * @param code              code of the balance change. One of the listed above
     * @param reference         reference on document or execution
     * @param description       Description of the execution
     * @param amount            Amount of the operation
     * @param systemFee         system fee
     * @param fee               commission
     * @param futuresStatement  is statement related to futures trading
     */
    @Deprecated
    public Statement(int dayId, long time,
                     String code, String reference, String description,
                     double amount, double systemFee, double fee,
                     double balance, boolean futuresStatement)
    {
        this.dayId = dayId;
        this.time = time;
        this.code = code;
        this.reference = reference;
        this.description = description;
        this.amount = amount;
        this.systemFee = systemFee;
        this.fee = fee;
        this.balance = balance;
        this.futuresStatement = futuresStatement;
        fees = new TosFees();
        ngOmsFees = new NgOmsFees();
    }

    /**
     * Copies every field, but fees and ngOmsFees are assigned by reference, so both statements
     * share one pair of fee objects. A fee added through either statement shows in both.
     */
    public Statement(Statement st) {
        this.dayId = st.dayId;
        this.time = st.time;
        this.code = st.code;
        this.reference = st.reference;
        this.description = st.description;
        this.amount = st.amount;
        this.systemFee = st.systemFee;
        this.fee = st.fee;
        this.balance = st.balance;
        this.ticketId = st.ticketId;
        this.futuresStatement = st.futuresStatement;
        this.instrument = st.instrument;
        this.cost = st.cost;
        this.price = st.price;
        this.fees = st.fees;
        this.ngOmsFees = st.ngOmsFees;
        this.suppressed = st.suppressed;
    }

    /**
     * The amount is already converted by the caller; the transfer's type only picks where it is
     * added. For example, a SYSTEM_FEE transfer with amount -1.5 adds -1.5 to systemFee and 1.5 to
     * the fee breakdown for its fee type.
     */
    public void addConvertedCashTransfer(Transfer tr, double amount) {
        if (tr.getInstrument().getType() != InstrumentType.CASH)
            throw new IllegalArgumentException("Cannot add non-cash transfer.");
        addTransferInfo(tr);
        if (tr.getType() == TransferType.SYSTEM_FEE) {
            systemFee += amount;
            // Carrying a fee type in either breakdown also marks the statement as a futures
            // statement, even though the transfer is on a cash instrument.
            if (tr.getFeeType() != null) {
                fees.addFee(tr.getFeeType(), Math.abs(amount));
                futuresStatement = true;
            }
            if (tr.getNgOmsFeeType() != null) {
                ngOmsFees.addFee(tr.getNgOmsFeeType(), Math.abs(amount));
                futuresStatement = true;
            }
        } else if (tr.getType() == TransferType.FEE) {
            fee += amount;
        } else {
            this.amount += amount;
        }
    }

    @Deprecated
    public void addFuturesTransfer(Transfer tr, double realizedCost) {
        // The transfer's own cost and the realized cost are summed, so 10 and -4 add 6 to amount.
        addConvertedFuturesTransfer(tr, tr.getCost() + realizedCost);
    }

    /**
     * The whole cost goes into amount, never into the fee fields, and the statement is flagged as
     * futures.
     */
    public void addConvertedFuturesTransfer(Transfer tr, double cost) {
        if (tr.getInstrument().getType() != InstrumentType.FUTURE)
            throw new IllegalArgumentException("Cannot add non-future transfer.");
        addTransferInfo(tr);
        futuresStatement = true;
        amount += cost;
    }

    public void addConvertedMoneyMarketInterestTransfer(Transfer tr, double amount) {
        if (!tr.getInstrument().isMoneyMarket())
            throw new IllegalArgumentException("Cannot add non-money market interest transfer.");
        addTransferInfo(tr);
        this.amount += amount;
    }

    /**
     * Updates the identifying fields in place and never touches the money fields; every
     * addConverted method calls it before adding its amount.
     */
    protected void addTransferInfo(Transfer tr) {
        addTimeInfo(tr);
        // Commission fee transfers are secondary: they only fill code and reference while those
        // are null, so a later main transfer still replaces what they set.
        final boolean rootTransfer = !tr.isCommissionFeeTransfer();
        if (code == null || rootTransfer)
            code = tr.getType().getId();
        if (reference == null || rootTransfer) {
            // NG OMS accounts prefer the clearing reference and fall back to a positive ticket id;
            // other accounts use only a positive ticket id. If neither is present, the old
            // reference, possibly null, is kept.
            if (tr.getAccountKey().isNgOmsAccount()) {
                if (tr.getClearingRefId() != null)
                    reference = tr.getClearingRefId();
                else if (tr.getTicketId() > 0)
                    reference = Long.toString(tr.getTicketId());
            } else {
                if (tr.getTicketId() > 0)
                    reference = Long.toString(tr.getTicketId());
            }
        }
        // Because && binds tighter than ||, this reads as "description is null, or the transfer
        // has a description and is not a commission fee".
        if (description == null || tr.getDescription() != null && rootTransfer) {
            // A cash expiration only gets the fixed title when a description already exists. On an
            // empty statement it takes the transfer's own description.
            if (description != null && isCashExpirationTransfer(tr))
                description = AUTO_EXPIRATION_TITLE;
            else
                description = tr.getDescription();
        }
        // The first transfer to set a nonzero ticket id wins; a transfer whose ticket id is 0
        // leaves the field open for the next one.
        if (ticketId == 0)
            ticketId = tr.getTicketId();
        // Once set, suppressed stays true for the life of the statement.
        if (tr.isSuppressed())
            suppressed = true;
    }

    private static boolean isCashExpirationTransfer(Transfer tr) {
        return tr.getType() == TransferType.EXPIRATION && tr.getInstrument().getType() == InstrumentType.CASH;
    }

    protected void addTimeInfo(Transfer tr) {
        // Time is taken when none is set yet, or when a main transfer carries a positive time.
        // dayId moves together with time so the two always come from the same transfer.
        if (time <= 0 || tr.getTime() > 0 && !tr.isCommissionFeeTransfer()) {
            dayId = tr.getTradeDayId();
            time = tr.getTime();
        }
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Statement)) return false;

        Statement st = (Statement) other;
        // Money fields match when TosMath.round3 of their difference is zero, which absorbs
        // floating-point noise. ticketId, suppressed and the fee breakdowns are not compared.
        if (TosMath.round3(amount - st.amount) != 0) return false;
        if (TosMath.round3(balance - st.balance) != 0) return false;
        if (dayId != st.dayId) return false;
        if (TosMath.round3(systemFee - st.systemFee) != 0) return false;
        if (TosMath.round3(fee - st.fee) != 0) return false;
        if (time != st.time) return false;
        if (code != null ? !code.equals(st.code) : st.code != null) return false;
        if (description != null ? !description.equals(st.description) : st.description != null) return false;
        if (reference != null ? !reference.equals(st.reference) : st.reference != null) return false;
        if (futuresStatement != st.futuresStatement) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = dayId;
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = 29 * result + (int) (time ^ (time >>> 32));
        result = 29 * result + (code != null ? code.hashCode() : 0);
        result = 29 * result + (reference != null ? reference.hashCode() : 0);
        result = 29 * result + (description != null ? description.hashCode() : 0);
        // The money fields are left out: equals lets them differ by rounding noise.
        result = 29 * result + (futuresStatement ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return description + " " + code + "/" + reference +
            " sysfee=" + systemFee + ", fee=" + fee + ", amt=" + amount + " : " + balance;
    }

    public int getTradeDayId() {return dayId;}

    /**
     * Derived from the time, so it can differ from the trade day stored in dayId.
     */
    public int getExecutionDayId() {return TimeDef.SERVER.getByTime(getTime()).day_id;}

    public long getTime() {return time;}

    /**
     * Start of the stored trade day on the server calendar; the comparator sorts on this.
     */
    public long getTradeDate() {return TimeDef.SERVER.getById(getTradeDayId()).day_start;}

    public String getCode() {return code;}

    public String getReference() {return reference;}

    public String getDescription() {return description;}

    /**
     * Statements are never complementary.
     */
    @Override
    public boolean isComplementary() {
        return false;
    }

    public double getAmount() {return amount;}

    public double getSystemFee() {return systemFee;}

    public double getFee() {return fee;}

    public double getBalance() {return balance;}

    public long getTicketId() {return ticketId;}

    public boolean isFuturesStatement() {return futuresStatement;}

    public boolean isSuppressed() {
        return suppressed;
    }

    public TosFees getFees() {return fees;}

    public NgOmsFees getNgOmsFees() {return ngOmsFees;}

    public static class CashStatementComparator implements Comparator<Statement> {
        @Override
        public int compare(Statement o1, Statement o2) {
            // The long difference is reduced to its sign rather than cast to int, which could
            // overflow and flip the order.
            final long tradeDayDifference = o1.getTradeDate() - o2.getTradeDate();
            if (tradeDayDifference != 0) {
                return tradeDayDifference > 0 ? 1 : -1;
            }
            // The priorities are 1 and Integer.MAX_VALUE, so the difference ranges from
            // -(MAX_VALUE - 1) to MAX_VALUE - 1 and cannot overflow.
            final int mainTypeDifference = getTypePriority(o1.getCode(), o1.getAmount()) - getTypePriority(o2.getCode(), o2.getAmount());
            if (mainTypeDifference != 0) {
                return mainTypeDifference;
            }

            final long timeDifference = o1.getTime() - o2.getTime();
            if (timeDifference != 0) {
                return timeDifference > 0 ? 1 : -1;
            }

            final boolean isFee1 = TransferType.FEE.getId().equals(o1.getCode());
            final boolean isFee2 = TransferType.FEE.getId().equals(o2.getCode());

            // fee goes last in the timestamp collision
            if (isFee1 ^ isFee2) {
                return isFee1 ? 1 : -1;
            }

            final String ref1 = o1.getReference();
            final String ref2 = o2.getReference();

            // When either reference is null the rows tie, so their order then depends on the
            // sort's stability.
            if (ref1 != null && ref2 != null) {
                return ref1.compareTo(ref2);
            }

            return 0;
        }

        /**
         * Protected so subclasses can rank codes differently; here only the start-of-day balance
         * code ranks ahead.
         */
        protected int getTypePriority(String code, double amount) {
            return START_OF_DAY_BALANCE.equals(code) ?
                    1 : Integer.MAX_VALUE;
        }
    }

}
