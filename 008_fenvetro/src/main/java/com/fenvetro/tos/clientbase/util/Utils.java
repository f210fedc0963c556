/*
 * Static client helpers for three jobs: rewriting the exchange on composite symbols, answering
 * questions about the current user and account through a ContextDescriptor, and splitting strings
 * on an escapable delimiter. The account checks read the current AccountKey from
 * CurrentAccountProperty. For the total account they fall back to the user passport or to a
 * TotalAccountHandlingStrategy. The report and isTest flags are static and shared by every caller
 * of checkEventDispatchThread.
 */
package com.fenvetro.tos.clientbase.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.util.ClientInitialParametersHolder;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.PlatformUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Utilities;
import com.tdameritrade.tos.margin.TdamlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Utils {
    @NonNls
    private static final Logging log = Logging.getLogging(Utilities.class);

    private Utils() {
    }

    @NonNls
    public static final String STACK_TRACE = "Stack Trace";
    private static boolean report = true;
    /**
     * Set by setForTest and never reset here, so thread checks stay silent for the rest of the
     * process.
     */
    private static boolean isTest;

    /**
     * Parses the composite symbol, copies each component's symbol and weight plus the
     * futures-spread flag, and rebuilds the symbol through getSymbol. Returns null for null input
     * or when parsing throws IllegalArgumentException.
     */
    public static String setExchange(String composite_symbol, char exchange) {
        if (composite_symbol == null)
            return null;
        CompositeSymbol symbol;
        try {
            symbol = CompositeSymbol.parseSymbol(composite_symbol);
        } catch (IllegalArgumentException ignores) {
            return null;
        }
        String[] symbols = new String[symbol.getComponentCount()];
        double[] weights = new double[symbol.getComponentCount()];
        for (int i = 0; i < symbol.getComponentCount(); i++) {
            symbols[i] = symbol.getSymbol(i);
            weights[i] = symbol.getWeight(i);
        }
        return getSymbol(symbols, weights, exchange, symbol.isFuturesSpread());
    }

    public static String dropExchange(String composite_symbol) {
        // Delegates with the char '\0' as the exchange, so null or unparsable input also gives
        // null here.
        return setExchange(composite_symbol, '\0');
    }

    /**
     * The arrays are paired by index and must be non-null with equal lengths, otherwise
     * IllegalArgumentException is thrown. Each symbol passes through SymbolUtil.setExchange before
     * it is added with its weight.
     */
    public static String getSymbol(String[] symbols, double[] weights, char exchange, boolean isFuturesSpread) {
        if (symbols == null || weights == null || symbols.length != weights.length)
            throw new IllegalArgumentException("symbols and weights should be not-null arrays with equivalent lengths");
        CompositeSymbol.Builder csb = new CompositeSymbol.Builder();
        for (int i = 0; i < symbols.length; i++)
            csb.add(SymbolUtil.setExchange(symbols[i], exchange), weights[i]);
        csb.setFuturesSpread(isFuturesSpread);
        return csb.toString();
    }

    public static void checkEventDispatchThread() {
        // Logs an error with a fresh Throwable so the log shows the caller's stack. This happens
        // only off the application thread, and only if neither setReport(false) nor setForTest has
        // run.
        if (!Threads.checkThread() && report && !isTest)
            log.error("This method should be called in Application thread", new Throwable(STACK_TRACE));
    }

    public static void setForTest() {
        isTest = true;
    }

    public static boolean isTDAMode(ContextDescriptor cd) {
        // A white-label build with an empty connection address counts as TDA mode without
        // consulting the passport. Otherwise the user must be a TDA user with green accounts.
        if (Connection.getAddress(cd).isEmpty() && PlatformUtil.hasTDAWhiteLabel()) {
            return true;
        }
        UserPassport passport = UserPassportProperty.lookup(cd);
        return CurrentUserProperty.isTDAUser(cd) && passport.hasGreenAccounts();
    }

    public static boolean isAdminUser(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).isAllowed(StaffPermission.BASIC_ADMIN_ACCESS);
    }

    public static boolean isCurrentAccountGreen(ContextDescriptor cd) {
        return isCurrentAccountGreen(cd, TotalAccountHandlingStrategy.USER_SEGMENT);
    }

    /**
     * An account id of -1 marks the total account, as isCurrentAccountTotal shows. For the total
     * account, a defined order account key decides the color; without one, the USER_SEGMENT
     * strategy decides.
     */
    public static boolean isCurrentAccountGreen(ContextDescriptor cd, AccountKey orderAccountKey) {
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!accountKey.isDefined()) {
            return false;
        } else if (accountKey.getAccountId() == -1 && orderAccountKey != null && orderAccountKey.isDefined()) {
            return orderAccountKey.isTDAGreenAccount();
        } else {
            return isCurrentAccountGreen(cd, TotalAccountHandlingStrategy.USER_SEGMENT);
        }
    }

    /**
     * An undefined key gives false, and the total account (id -1) asks the strategy using the
     * passport. Any single account reports its own green flag.
     */
    public static boolean isCurrentAccountGreen(ContextDescriptor cd, TotalAccountHandlingStrategy strategy) {
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!accountKey.isDefined()) {
            return false;
        } else if (accountKey.getAccountId() == -1) {
            return strategy.isTotalAccountGreen(UserPassportProperty.lookup(cd));
        } else {
            return accountKey.isTDAGreenAccount();
        }
    }

    public static boolean isCurrentAccountTotal(ContextDescriptor cd) {
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!accountKey.isDefined()) {
            return false;
        } else {
            return accountKey.getAccountId() == -1;
        }
    }

    public static boolean isCurrentAccount(ContextDescriptor cd, Account account) {
        return CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey());
    }

    public static boolean isTDWMode(ContextDescriptor cd) {
        return CurrentUserProperty.isTDWUser(cd);
    }

    public static boolean isSupportedByTDW(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).getSupportedBy() == SupportDepartment.TDW;
    }

    public static void setReport(boolean report) {
        Utils.report = report;
    }

    /**
     * Uppercases the first char and lowercases the rest, so "hELLO wORLD" becomes "Hello world".
     * Null and empty input are returned as they are.
     */
    public static String getSentenceCase(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    /**
     * A null context defaults to TOS. For the total account, the user's DEFAULT_ACCOUNT property
     * picks the passport key to judge instead, and only a non-null key flagged as NG OMS yields
     * NGOMS.
     */
    public static OrderManagementSystem getOms(ContextDescriptor cd) {
        if (cd == null) {
            return OrderManagementSystem.TOS;
        } else {
            AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
            if (accountKey.getAccountId() == -1) {
                int defaultAccountId = UserProperties.get(cd, AccountUserProperty.DEFAULT_ACCOUNT);
                accountKey = UserPassportProperty.lookup(cd).getAccountKey(defaultAccountId);
            }
            return (accountKey != null && accountKey.isNgOmsAccount()) ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS;
        }
    }

    @NotNull
    public static List<String> split(@NotNull String value, char delimiter) {
        return split(value, delimiter, '\\');
    }

    /**
     * Splits on unescaped delimiters and removes the escape char in front of each escaped one.
     * With ',' and '\', a\,b,c gives [a,b] and [c]. The escape char acts only right before a
     * delimiter.
     */
    @NotNull
    public static List<String> split(@NotNull String value, char delimiter, char escapeSymbol) {
        boolean escaped = false;
        int start = 0;
        List<Span> spans = new ArrayList<>();
        List<Integer> escapeSymbolPositions = new ArrayList<>();
        for (int i = 0, n = value.length(); i < n; i++) {
            char symbol = value.charAt(i);
            if (symbol == delimiter) {
                // The escape char sits just before this delimiter, so its index i - 1 is recorded
                // for removal, and the delimiter stays inside the current span.
                if (escaped) {
                    escaped = false;
                    escapeSymbolPositions.add(i - 1);
                } else {
                    spans.add(new Span(start, i));
                    start = i + 1;
                }
            } else {
                // Any other char clears the flag unless it is the escape char itself, so an escape
                // affects only the very next char.
                escaped = symbol == escapeSymbol;
            }
        }
        // With no unescaped delimiter the input comes back whole, escape chars included: a\,b
        // stays a\,b. Empty input gives one empty string.
        if (spans.isEmpty()) {
            return Collections.singletonList(value);
        } else {
            // Closes the last span, so a trailing delimiter yields a final empty string: "a,"
            // gives "a" and "".
            spans.add(new Span(start, value.length()));
            Function<Span, String> mapper = escapeSymbolPositions.isEmpty() ?
                    span -> span.apply(value) :
                    span -> span.apply(value, escapeSymbolPositions);
            return spans.stream()
                    .map(mapper)
                    .collect(Collectors.toList());
        }
    }

    /**
     * Half-open range [start, finish) of one piece of the input, before escape chars are removed.
     */
    private static final class Span {
        private final int start;
        private final int finish;

        Span(int start, int finish) {
            this.start = start;
            this.finish = finish;
        }

        @NotNull
        String apply(@NotNull String value) {
            return value.substring(start, finish);
        }

        @NotNull
        String apply(@NotNull String value, @NotNull List<Integer> escapeSymbolPositions) {
            // Positions are recorded in ascending order, so if all of them lie past finish or
            // before start, none can fall inside and the plain substring is used.
            if (escapeSymbolPositions.get(0) > finish ||
                    escapeSymbolPositions.get(escapeSymbolPositions.size() - 1) < start) {
                return apply(value);
            } else {
                List<Integer> positions = escapeSymbolPositions.stream()
                        .filter(position -> position >= start && position <= finish)
                        .collect(Collectors.toList());
                if (positions.isEmpty()) {
                    return apply(value);
                } else {
                    int start = this.start;
                    StringBuilder builder = new StringBuilder();
                    for (int position : positions) {
                        // Copies the text up to each escape char and resumes one past it. In the
                        // a\,b,c example, span [0, 4) copies "a" and then ",b".
                        builder.append(value, start, position);
                        start = position + 1;
                    }
                    builder.append(value, start, finish);
                    return builder.toString();
                }
            }
        }
    }

    public static boolean isQuoteSizeEmpty(double quoteSize) {
        // Treats zero, including -0.0, and NaN as no size.
        return quoteSize == 0 || Double.isNaN(quoteSize);
    }

    /**
     * A null context gives false. Otherwise the platform DC type from the global parameters
     * decides, and when that type is null, the library type for the client's TDAML version decides
     * instead.
     */
    public static boolean isSchwabPlatform(ContextDescriptor cd) {
        if (cd == null) return false;
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        PlatformDcType platformDcType = globalParameters.getPlatformDc();
        if (platformDcType == null) {
            // Fall back to the library type from the client initial parameters
            ClientInitialParameters parameters = ClientInitialParametersHolder.getInstance().get();
            platformDcType = TdamlHelper.getActiveLibraryType(parameters.getTdamlVersion());
        }
        return platformDcType.isSchwab();
    }
}
