/*
 * Holds one instrument's values as public mutable members, which InstrumentField reads and writes
 * by name, plus a list of Additional entries that each carry one set of ADD_* values. String
 * members start as "" and numeric members as zero. The copy constructor copies every member and
 * gives the copy its own Additional objects. Records sort by underlying, then type, expiration,
 * strike and call symbol.
 */
package com.fenvetro.instruments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents record from instrument service file.
 * Contains main and additional fields.
 * May be used as base class for specialized implementations of instrument logic.
 * For each instrument field constructor fills it with zero or empty string
 * except for additional, which is initialized by Collections.EMPTY_LIST.
 *
 *
 */
public class InstrumentRecord implements Comparable, Serializable {
    private static final long serialVersionUID = 0;

    /**
     * Holds one set of additional values. Ordering uses underlying and then spc only, so two
     * entries that differ only in settlement_type compare as equal.
     */
    public static class Additional implements Comparable, Serializable {
        private static final long serialVersionUID = 0;

        public String underlying = "";
        public double spc;
        public String settlement_type = "";

        public Additional() {}

        public Additional(Additional ai) {
            underlying = ai.underlying;
            spc = ai.spc;
            settlement_type = ai.settlement_type;
        }

        public int compareTo(Object obj) {
            Additional ai = (Additional) obj;
            int i;
            i = underlying.compareTo(ai.underlying);
            if (i != 0)
                return i;
            i = spc > ai.spc ? 1 : spc < ai.spc ? -1 : 0;
            if (i != 0)
                return i;
            return 0;
        }
    }

    public String type = "";
    public String symbol = "";
    public String underlying = "";
    public String product = "";
    public String country = "";
    public String currency = "";
    public String exchange = "";
    public String description = "";
    public String cusip = "";
    public int industry;
    public double spc;
    public double dv;
    /**
     * Milliseconds since the epoch, as InstrumentField parses them from yyyyMMdd in GMT; zero when
     * unset. first_notice_date below works the same way.
     */
    public long expiration;
    public String expiration_style = "";
    public long first_notice_date;
    public double strike;
    public String option_root = "";
    public String call_symbol = "";
    public String put_symbol = "";
    public String exercise_style = "";
    public String settlement_type = "";
    public String settlement_time = "";

    /**
     * Starts as the shared immutable empty list, so entries must be added through addAdditional;
     * calling add on the initial list throws UnsupportedOperationException.
     */
    public List additional = Collections.EMPTY_LIST;

    public String tick_rule = "";

    public String group_id = "";
    public String instrument_id = "";
    public double convertion_factor;

    public InstrumentRecord() {}

    public InstrumentRecord(InstrumentRecord ir) {
        type = ir.type;
        symbol = ir.symbol;
        underlying = ir.underlying;
        product = ir.product;
        country = ir.country;
        currency = ir.currency;
        exchange = ir.exchange;
        description = ir.description;
        cusip = ir.cusip;
        industry = ir.industry;
        spc = ir.spc;
        dv = ir.dv;
        expiration = ir.expiration;
        expiration_style = ir.expiration_style;
        first_notice_date = ir.first_notice_date;
        strike = ir.strike;
        option_root = ir.option_root;
        call_symbol = ir.call_symbol;
        put_symbol = ir.put_symbol;
        exercise_style = ir.exercise_style;
        settlement_type = ir.settlement_type;
        settlement_time = ir.settlement_time;
        tick_rule = ir.tick_rule;
        group_id = ir.group_id;
        instrument_id = ir.instrument_id;
        convertion_factor = ir.convertion_factor;
        // Each Additional is copied, so editing the copy's entries does not change the source
        // record.
        for (int i = 0; i < ir.additional.size(); ++i)
            addAdditional(new Additional((Additional) ir.additional.get(i)));
    }

    public void addAdditional(Additional ai) {
        // Because this tests for emptiness rather than for the shared empty list, an ArrayList
        // that was emptied is also replaced by a fresh one.
        if (additional.isEmpty())
            additional = new ArrayList();
        additional.add(ai);
    }

    public int compareTo(Object obj) {
        InstrumentRecord ir = (InstrumentRecord) obj;
        int i;
        i = underlying.compareTo(ir.underlying);
        if (i != 0)
            return i;
        i = type.compareTo(ir.type);
        if (i != 0)
            return i;
        // Longs and doubles are compared with explicit branches; a NaN strike or spc compares as
        // equal to any value.
        i = expiration > ir.expiration ? 1 : expiration < ir.expiration ? -1 : 0;
        if (i != 0)
            return i;
        i = strike > ir.strike ? 1 : strike < ir.strike ? -1 : 0;
        if (i != 0)
            return i;
        i = call_symbol.compareTo(ir.call_symbol);
        if (i != 0)
            return i;
        return 0;
    }
}
