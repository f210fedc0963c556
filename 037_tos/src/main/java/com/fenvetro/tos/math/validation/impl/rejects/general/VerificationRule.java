package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.InvalidPriceIncrementException;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRuleWithCustomReason;

/**
 * Verifies orders. Verification may throw either {@link InvalidPriceIncrementException} or {@link InvalidStructureException}.
 * {@link InvalidStructureException} is handled differently depending on the order's strategy id:
 * orders with a zero strategy id are only logged, other orders are rejected.
 */
public class VerificationRule extends RejectRuleWithCustomReason {

    private static final Logging log = Logging.getLogging(VerificationRule.class);

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        for (OrderData order : context.getOrders()) {
            try {
                boolean mpvValidateEquity = context.getGlobalParameters().getMPVValidateEquity();
                order.verify(context.getMarginingContext().getTimingContext(), mpvValidateEquity);
            } catch (InvalidPriceIncrementException e) {
                log.error(e.getMessage());
                return RejectCode.INVALID_PRICE_INCREMENT;
            } catch (InvalidStructureException e) {
                // Structure errors reject only orders with a non-zero strategy id. Others are only
                // logged, and the loop goes on to the next order.
                if (order.getStrategyId() != 0L) {
                    setRejectReason(e.getMessage());
                    return RejectCode.VERIFICATION_FAILED;
                } else {
                    log.warn(e.getMessage() + " : " + order.toVerboseLogString());
                }
            }
        }
        return RejectCode.OK;
    }
}
