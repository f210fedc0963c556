/*
 * Shows one-time alerts when the current account gains or loses pattern-day-trader status, and
 * when it enters an EM_CALL restriction. The constructor stores this instance in the context under
 * KEY and creates an AccountAgent that reports each account change here. Every non-total account
 * change is run through both alerts. The alerts remember what they have already reported in two
 * preference nodes, one per alert. These nodes are null until loadConfiguration creates them, so
 * no alert fires before that, and storeConfiguration copies them back out.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class AccountAlertCentral implements AccountListener {

    public static final PropertyKey<AccountAlertCentral> KEY = new PropertyKey<>(AccountAlertCentral.class, false);

    private static final String FLAGGED_MESSAGE = LocalizerHook.getString_u("clientbase.centrals.accounts.PatternDayTraderAlert.FlaggedMessage",
            "Because you have done more than 3 day trades in 5 business days,\nyour account has been flagged as a \"pattern day trader\".");
    
    private static final String NOT_FLAGGED_MESSAGE = LocalizerHook.getString_u("clientbase.centrals.accounts.PatternDayTraderAlert.NotFlaggedMessage",
            "Your account is not flagged as a \"pattern day trader\" anymore.");

    private static final String MESSAGE = LocalizerHook.getString_u("clientbase.centrals.accounts.EmCallAlert.Message",
            "Because the net liq of your account has dropped below $25K and your account is flagged as\n" +
                    "a \"pattern day trader\", you may not do any more day trades until the account's net liq \n" +
                    "is over $25K. Until then, any opening trades you do must be held overnight.");

    private final ContextDescriptor cd;
    private final Consumer<String> onInfo;
    private final Consumer<String> onWarning;
    /**
     * Both alerts run in this order for every account change.
     */
    private final LocalAlert[] defaultAlerts = new LocalAlert[]{
            new AccountAlertCentral.PatternDayTraderAlert(),
            new AccountAlertCentral.EmCallAlert()
    };
    private Preferences patternDayTraderConfig;
    @NonNls
    private Preferences emCallConfig;

    public AccountAlertCentral(@NotNull ContextDescriptor cd,
                               @NotNull Consumer<String> onInfo, @NotNull Consumer<String> onWarning) {
        this.cd = cd;
        this.onInfo = onInfo;
        this.onWarning = onWarning;
        cd.bind(KEY);
        KEY.setValue(cd, this);

        AccountAgent accountAgent = new AccountAgent(cd);
        accountAgent.setListener(this);
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Id -1 stands for the total account.
        if (account.getAccountId() == -1) {// the total account is skipped
            return;
        }

        calculateDefaultAlerts(account);
    }

    private void calculateDefaultAlerts(Account account) {
        for (LocalAlert defaultAlert : defaultAlerts) {
            defaultAlert.calculate(account);
        }
    }

    /**
     * Alerts are raised only for the account that is currently selected in the context.
     */
    private boolean isCurrent(Account account) {
        return CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey());
    }

    public void storeConfiguration(Preferences node) {
        Preferences.Util.copyNodeContent(patternDayTraderConfig, node.node("PDT_NOTIFICATIONS"));
        Preferences.Util.copyNodeContent(emCallConfig, node.node("EMCALL_NOTIFICATIONS"));
    }

    public void loadConfiguration(Preferences node) {
        // Builds new LayoutPreferences nodes and fills them from the saved child nodes. This turns
        // both alerts on.
        Preferences.Util.copyNodeContent(node.node("PDT_NOTIFICATIONS"), patternDayTraderConfig = new LayoutPreferences());
        Preferences.Util.copyNodeContent(node.node("EMCALL_NOTIFICATIONS"), emCallConfig = new LayoutPreferences());
    }

    private interface LocalAlert {
        void calculate(Account account);
    }

    private class PatternDayTraderAlert implements LocalAlert {

        @Override
        public void calculate(Account account) {
            if (patternDayTraderConfig == null)
                return;

            // The check runs only while the net liq returned by getNetLiq(1) is under 25,000. At
            // or above that value, the stored flag is left unchanged.
            if (!isCurrent(account) || account.getNetLiq(1) >= 25_000)
                return;

            boolean isPDT = account.isPatternDayTrader();

            // Reports only when the status differs from the stored one. A missing entry parses as
            // false. For example, a stored "TRUE" with isPDT false gives true XOR false, so
            // "FALSE" is stored and the not-flagged message is sent once.
            if (isPDT ^ Boolean.parseBoolean(patternDayTraderConfig.get(account.getAccountCode(), null))) {
                patternDayTraderConfig.put(account.getAccountCode(), String.valueOf(isPDT).toUpperCase());
                onInfo.accept(isPDT ? FLAGGED_MESSAGE : NOT_FLAGGED_MESSAGE);
            }
        }
    }

    private class EmCallAlert implements LocalAlert {

        @Override
        public void calculate(Account account) {
            if (emCallConfig == null)
                return;

            if (!isCurrent(account))
                return;

            // Any stored value counts as already notified.
            boolean notified = emCallConfig.get(account.getAccountCode(), null) != null;
            boolean emCall = account.getOpenRestrictions().containsKey(AccountRestriction.EM_CALL);

            if (emCall && !notified) {
                emCallConfig.put(account.getAccountCode(), "TRUE");
                onWarning.accept(MESSAGE);
            } else if (!emCall && notified) {
                // Clearing the entry when the restriction ends lets the warning show again if
                // EM_CALL comes back.
                emCallConfig.remove(account.getAccountCode());
            }
        }
    }
}
