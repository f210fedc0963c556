/*
 * Rejects orders from accounts at one clearing firm when any leg instrument has a blank CUSIP. It
 * returns OK first for one platform DC and then for every other clearing firm; each remaining
 * order is screened by underlying type and its legs checked one by one. The first blank CUSIP
 * returns NO_CUSIP.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks that order instruments of TDA accounts have CUSIPs.
 * Not checked on the SCHW platform.
 */
public final class TdaNoCusipRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (context.getGlobalParameters().getPlatformDc() == PlatformDcType.SCHW) {
            // not checked on the SCHW platform
            return RejectCode.OK;
        }
		if (context.getAccount().getClearingFirm() != ClearingFirm.TDA) {
            return RejectCode.OK;
        }
        for (OrderData order : context.getOrders()) {
            final Instrument underlying = order.getUnderlyingInstrument();
            // A missing underlying yields a null type, which matches neither futures nor forex, so
            // such orders still have all legs checked.
            final InstrumentType type = (underlying == null) ? null : underlying.getType();

            if ((type == InstrumentType.FUTURE) || (type == InstrumentType.FOREX)) {
                // futures and forex orders are not checked
                continue;
            }
            for (OrderLeg leg : order.getLegs()) {
                final Instrument instrument = leg.getInstrument();
                if (isCusipEmptyFor(instrument)) {
                    return RejectCode.NO_CUSIP;
                }
            }
        }
        return RejectCode.OK;
    }

    private static boolean isCusipEmptyFor(Instrument instrument) {
        // StringUtils.isBlank treats null, empty and whitespace-only CUSIPs alike, so each of them
        // rejects.
        return StringUtils.isBlank(instrument.getCusip());
    }
}
