package com.fenvetro.tos.math.validation.impl.rejects;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;

/**
 * The rule that should be checked for the order.
 *
 * A reject rule checks only one reject reason and defines its own reject code. If the rule's method returned reject
 * code other than {@code RejectCode.OK} then the order is rejected.
 */
public interface RejectRule {

    /**
     * Returns order's reject code if the order is considered by the rule to be rejected and {@code RejectCode.OK} in otherwise.
     *
     * @param context order's validation context
     * @return reject code {@code RejectCode.OK} if the order is accepted
     */
    RejectCode getRejectCode(OrderValidationContext context);

}
