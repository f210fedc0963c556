package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;

import org.jetbrains.annotations.NotNull;

/**
 * The type of Account View
 */
public enum AccountViewType {
    /*APP_ROOT is type of view for user cd*/
    APP_ROOT,

    /* ADMIN_DESKTOP is type of view for Administration mode if we work from Admin desktop*/
    ADMIN_DESKTOP,

    /* ADMIN_DESKVIEW is type of view for Administration mode if we work from Account View Form*/
    ADMIN_DESKVIEW;

    public static final PropertyKey<AccountViewType> KEY = new PropertyKey<>();

    private final static Logging log = Logging.getLogging(AccountViewType.class);

    /**
     * Never returns null. A missing value is logged with the caller's stack trace, and APP_ROOT is
     * returned.
     */
    @NotNull
    public static AccountViewType get(PropertyContext context) {
        AccountViewType v = KEY.getValue(context);
        if (v == null) {
            log.error("AccountViewType is null: context=" + context, new Throwable());
            return APP_ROOT;
        }
        return v;
    }

    /**
     * True for both administration views and false for APP_ROOT.
     */
    public boolean isAdminDesk() {
        return this == ADMIN_DESKTOP || this == ADMIN_DESKVIEW;
    }

}
