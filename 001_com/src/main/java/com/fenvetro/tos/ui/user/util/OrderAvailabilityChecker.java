/*
 * Decides whether the current account may place orders on an instrument, judged by the type of the
 * instrument's underlying. check returns null when no account is defined, or when the
 * order-editing rules for the account's platform mode allow that underlying type. Otherwise it
 * returns an error message: a dedicated one for forex and futures, and a generic one naming the
 * type for anything else.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.PlatformMode;

import java.util.HashMap;
import java.util.Map;

public class OrderAvailabilityChecker {

    private static final Map<InstrumentType, String> ERROR_MESSAGES = new HashMap<>();
    private static final String FOREX_NOT_ACTIVE_ERROR_MSG =
            LocalizerHook.getString_u("userbase.util.OrderAvailabilityChecker.ForexNotActiveErrorMsg",
                    "Forex trading is not active for this account." +
                            "\nFor information on Forex trading, please visit the TD Ameritrade website or contact our Trade Desk.");
    private static final String FUTURES_TRADING_NOT_ACTIVE_ERROR_MSG =
            LocalizerHook.getString_u("userbase.util.OrderAvailabilityChecker.FuturesTradingNotActiveErrorMsg",
                    "Futures trading is not active for this account." +
                            "\nFor information on Futures trading, please visit the TD Ameritrade website or contact our Trade Desk.");
    private static final String ORDERS_OF_TYPE_ARE_NOT_ALLOWED_MSG =
            LocalizerHook.getString_u("userbase.util.OrderAvailabilityChecker.OrdersOfTypeAreNotAllowedMsg",
                    "%s orders are not allowed for the current account");


    static {
        // The static block runs after the message constants above it are initialized, so the map
        // holds their localized text rather than null.
        ERROR_MESSAGES.put(InstrumentType.FOREX, FOREX_NOT_ACTIVE_ERROR_MSG);
        ERROR_MESSAGES.put(InstrumentType.FUTURE, FUTURES_TRADING_NOT_ACTIVE_ERROR_MSG);
    }

    public String check(Instrument instrument, ContextDescriptor cd) {
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!accountKey.isDefined()) {
            return null;
        }
        // The account key selects the rule set: isTDAGreenAccount picks PlatformMode.TDA, and any
        // other account gets PlatformMode.TOS.
        PlatformMode rulesSet = accountKey.isTDAGreenAccount() ? PlatformMode.TDA : PlatformMode.TOS;
        OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(rulesSet);
        InstrumentType underlyingInstrumentType = instrument.getUnderlyingInstrument().getType();
        if (editingHelper.getAllowedUnderlyingInstrumentTypes().contains(underlyingInstrumentType)) {
            return null;
        } else {
            String errorMessage = ERROR_MESSAGES.get(underlyingInstrumentType);
            // For example, a disallowed FOREX underlying yields the forex message, while a type
            // without a map entry is formatted into the generic text by its string form.
            return errorMessage == null ? String.format(ORDERS_OF_TYPE_ARE_NOT_ALLOWED_MSG, underlyingInstrumentType) : errorMessage;
        }
    }
}
