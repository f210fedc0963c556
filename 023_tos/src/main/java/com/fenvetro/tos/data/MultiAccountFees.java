/*
 * Accumulates fee amounts for multi-account order transactions in two enum-keyed maps, one for
 * TosFees fee types and one for NgOmsFee types. Adding a type already present sums it with the
 * stored amount, and readers treat a missing type as 0. Instances are filled from an NgOmsFee map
 * or a TosFees object, and sumFees combines two of them into a new one.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.NgOmsFee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class contains fee types and values for multi-account order transactions
 */

public class MultiAccountFees implements Serializable {

    private static final long serialVersionUID = 24014669752634957L;

    /**
     * EnumMap keeps entries in enum declaration order, so both non-zero type lists come out in
     * that order.
     */
    private final Map<TosFees.FeeType, Double> feeMap = new EnumMap<>(TosFees.FeeType.class);
    private final Map<NgOmsFee, Double> ngOmsFeeMap = new EnumMap<>(NgOmsFee.class);

    @SuppressWarnings("unused")
    public MultiAccountFees() {
    }

    /**
     * NaN entries are skipped so one unknown fee does not turn the total into NaN: fees {2.5, NaN}
     * plus an NgOms fee of 1 give 3.5.
     */
    public double getTotalFee() {
        double result = 0;
        for (double fee : feeMap.values()) {
            if (!Double.isNaN(fee)) {
                result += fee;
            }
        }

        for (double fee : ngOmsFeeMap.values()) {
            if (!Double.isNaN(fee)) {
                result += fee;
            }
        }
        return result;
    }

    public void addFee(TosFees.FeeType feeType, double feeValue) {
        // A new type stores the value; an existing one is summed with it, so a NaN added to an
        // existing amount makes that amount NaN.
        feeMap.merge(feeType, feeValue, Double::sum);
    }

    public void addFee(NgOmsFee ngOmsFeeType, double feeValue) {
        ngOmsFeeMap.merge(ngOmsFeeType, feeValue, Double::sum);
    }

    public static MultiAccountFees createFrom(Map<NgOmsFee, Double> fees) {
        MultiAccountFees fee = new MultiAccountFees();
        fees.forEach(fee::addFee);
        return fee;
    }

    public static MultiAccountFees createFrom(TosFees fees) {
        MultiAccountFees fee = new MultiAccountFees();
        fees.getFeeMap().forEach(fee::addFee);
        return fee;
    }

    public double getTosFee(TosFees.FeeType feeType) {
        Double result = feeMap.get(feeType);
        return result == null ? 0 : result;
    }

    public double getNgOmsFee(NgOmsFee ngOmsFeeType) {
        Double result = ngOmsFeeMap.get(ngOmsFeeType);
        return result == null ? 0 : result;
    }

    public List<TosFees.FeeType> getTosNonZeroFeeTypes() {
        List<TosFees.FeeType> result = new ArrayList<>();
        for (Map.Entry<TosFees.FeeType, Double> entry : feeMap.entrySet()) {
            // Both NaN and zero amounts are left out of the list.
            if (!Double.isNaN(entry.getValue()) && entry.getValue() != 0) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public List<NgOmsFee> getNgOmsNonZeroFeeTypes() {
        List<NgOmsFee> result = new ArrayList<>();
        for (Map.Entry<NgOmsFee, Double> entry : ngOmsFeeMap.entrySet()) {
            if (!Double.isNaN(entry.getValue()) && entry.getValue() != 0) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiAccountFees fees = (MultiAccountFees) o;
        // Double values compare with equals, so NaN matches NaN, 0.0 differs from -0.0, and a
        // stored zero differs from a missing type.
        return Objects.equals(feeMap, fees.feeMap) && Objects.equals(ngOmsFeeMap, fees.ngOmsFeeMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(feeMap, ngOmsFeeMap);
    }

    /**
     * Neither input is changed; a type whose summed amount is exactly 0, such as 5 plus -5, gets
     * no entry, while a NaN amount is kept because NaN is not equal to 0.
     */
    public static MultiAccountFees sumFees(MultiAccountFees f1, MultiAccountFees f2) {
        MultiAccountFees result = new MultiAccountFees();

        for (TosFees.FeeType type : TosFees.FeeType.values()) {
            double val = f1.getTosFee(type) + f2.getTosFee(type);
            if (val != 0) {
                result.addFee(type, val);
            }
        }

        for (NgOmsFee type : NgOmsFee.values()) {
            double val = f1.getNgOmsFee(type) + f2.getNgOmsFee(type);
            if (val != 0) {
                result.addFee(type, val);
            }
        }
        return result;
    }
}
