/*
 * Supplies the display texts for order statuses as localizable strings, each pairing a
 * localization key with a default text. The class is package-private and its only constructor is
 * private, so it cannot be instantiated and only code in this package can read its constants.
 * Several defaults differ from the constant name, so the name is not a reliable guide to what the
 * user sees.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

class OrderStatusGuiName {

    /**
     * Private so the class serves purely as a holder of constants.
     */
    private OrderStatusGuiName() {
    }

    public static final LocalizableString SUBMITTING = new LocalizableString("commonorder.enums.OrderStatusGuiName.Submitting", "SUBMITTING");
    /**
     * Default text is "REPLACING", not the constant's name.
     */
    public static final LocalizableString PENDING_REPLACE = new LocalizableString("commonorder.enums.OrderStatusGuiName.PendingReplace", "REPLACING");
    public static final LocalizableString WAIT_TRG = new LocalizableString("commonorder.enums.OrderStatusGuiName.WaitTrg", "WAIT TRG");
    public static final LocalizableString WAIT_COND = new LocalizableString("commonorder.enums.OrderStatusGuiName.WaitCond", "WAIT COND");
    public static final LocalizableString WAIT_STOP = new LocalizableString("commonorder.enums.OrderStatusGuiName.WaitStop", "WAIT STOP");
    public static final LocalizableString WAIT_REV = new LocalizableString("commonorder.enums.OrderStatusGuiName.WaitRev", "WAIT REV");
    public static final LocalizableString ACCEPTED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Accepted", "ACCEPTED");
    public static final LocalizableString QUEUED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Queued", "QUEUED");
    public static final LocalizableString PENDING = new LocalizableString("commonorder.enums.OrderStatusGuiName.Pending", "PENDING");
    public static final LocalizableString WORKING = new LocalizableString("commonorder.enums.OrderStatusGuiName.Working", "WORKING");
    /**
     * Default text is "CANCELING" rather than the constant's name.
     */
    public static final LocalizableString PENDING_CANCEL = new LocalizableString("commonorder.enums.OrderStatusGuiName.PendingCancel", "CANCELING");
    public static final LocalizableString FILLED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Filled", "FILLED");
    public static final LocalizableString EXPIRED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Expired", "EXPIRED");
    public static final LocalizableString CANCELED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Canceled", "CANCELED");
    /**
     * Shown by default as "DONE", which differs from CANCELED below; the two use separate keys and
     * can be localized independently.
     */
    public static final LocalizableString CANCEL_SUCCESS = new LocalizableString("commonorder.enums.OrderStatusGuiName.CancelSuccess", "DONE");
    public static final LocalizableString REJECTED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Rejected", "REJECTED");
    public static final LocalizableString NOT_SENT = new LocalizableString("commonorder.enums.OrderStatusGuiName.NotSent", "NOT SENT");
    public static final LocalizableString REPLACED = new LocalizableString("commonorder.enums.OrderStatusGuiName.Replaced", "REPLACED");
}
