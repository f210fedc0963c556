/*
 * Deprecated message pairing a long account id with an NgOmsAccountVersion under RISK_MANAGEMENT;
 * it extends MessageBase directly, so this id is not turned into an account topic as
 * AccountMessageBase ids are.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.NgOmsAccountVersion;

@Deprecated
public class NgOmsRiskAccountMessage extends MessageBase {
    private static final long serialVersionUID = 2967355316551340614L;

    private final long ngOmsAccountId;
    private final NgOmsAccountVersion ngOmsVersion;

    public NgOmsRiskAccountMessage(long ngOmsAccountId, NgOmsAccountVersion ngOmsVersion) {
        this.ngOmsAccountId = ngOmsAccountId;
        this.ngOmsVersion = ngOmsVersion;
    }

    public long getNgOmsAccountId() {
        return ngOmsAccountId;
    }

    public NgOmsAccountVersion getNgOmsVersion() {
        return ngOmsVersion;
    }

    @Override
    public String toString() {
        // Calls getVersion on the stored version, so toString needs a non-null version.
        return "NgOmsAccountMSG(" + ngOmsAccountId + "," + ngOmsVersion.getVersion() + ")";
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.RISK_MANAGEMENT;
    }
}
