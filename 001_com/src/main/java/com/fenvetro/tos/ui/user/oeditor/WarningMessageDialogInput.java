/*
 * Holds the processed dialog input, a single breakpoint discount audit string, and its setter
 * returns this for chaining.
 */
package com.fenvetro.tos.ui.user.oeditor;

public class WarningMessageDialogInput {

    private String breakpointDiscountAudit;

    public WarningMessageDialogInput() {
    }

    public String getBreakpointDiscountAudit() {
        return breakpointDiscountAudit;
    }

    public WarningMessageDialogInput setBreakpointDiscountAudit(String breakpointDiscountAudit) {
        this.breakpointDiscountAudit = breakpointDiscountAudit;
        return this;
    }
}
