/*
 * Exports an account's margin results to spreadsheet files. It runs when a user picks "Dump
 * Account" with the mouse and chooses a save file. Each trading type that is valid for the account
 * gets a margin result from a TDAMarginWrapper, written to a file whose name carries the type
 * suffix. For a REAL account with any margining method left at DEFAULT, a second pass builds a
 * copy of the account with those methods switched to TDAML and writes extra files marked "_TOSML".
 * Every margin calculation and write is queued through Threads.invokeLater, so executeAction
 * returns before any file exists.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmationDialog;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;

import java.io.File;

import javax.swing.JMenuItem;

public final class DumpAccountActionItem extends AbstractActionItem {

    private final static Logging log = Logging.getLogging(DumpAccountActionItem.class);

    public static final String NAME = LocalizerHook.getString_u("userbase.adjust.DumpAccountActionItem.ItemName", "Dump Account");

    private final ContextDescriptor cd;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Creates an instance without storing it here, so the item exists only through whatever its
     * superclass does with cd.
     */
    public static void register(ContextDescriptor cd) {
        new DumpAccountActionItem(cd);
    }

    private DumpAccountActionItem(ContextDescriptor cd) {
        super(cd, PositionActionItem.DUMP_ACCOUNT, NAME);

        // The calculator is looked up once per context descriptor and reused by every dump this
        // item starts.
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.cd = cd;
    }

    @Override
    public void executeAction(ActionContext context) {
        // The action runs only when a mouse event started it; other triggers do nothing.
        if (context.getMouseEvent() == null)
            return;

        Account account = getAccount(context);
        if (account == null)
            return;

        FileChooserConfigurator configurator = new FilterFileChooserConfigurator("", true,
            new FileExtensionFilter[]{OrderConfirmationDialog.ORDER_ACCOUNT_DUMP_FILTER});
        File file = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.SAVE_UNIVERSAL, configurator);
        // Nothing is computed unless the dialog returned a chosen file.
        if (!FileChooserManager.isFileChoosed(file)) {
            return;
        }

        TDAMarginWrapper wrapper = getWrapper(context);
        // First pass: one file per trading type that the account summary accepts, all built from
        // the same wrapper and the same base path.
        for (final MLTradingType tradingType : MLTradingType.values()) {
            if (!tradingType.isValidAccount(account.getSummary())) {
                continue;
            }

            dumpAccount(tradingType, file.getAbsolutePath(), wrapper);
        }

        // if any margining method is default, also dump the TOSML results for those trading types
        if (account.getSummary().getFuturesMarginingMethod() == MarginingMethod.DEFAULT
            || account.getSummary().getForexMarginingMethod() == MarginingMethod.DEFAULT
            || account.getSummary().getMarginingMethod() == MarginingMethod.DEFAULT) {
            // The TDAML pass runs only for REAL accounts; any other type just logs a message and
            // writes nothing more.
            if (account.getSummary().getIdentity().getType() == AccountType.REAL) {
                // The builder starts from the current identity, so only the methods that were
                // DEFAULT are overridden; futures also gets full futures margining turned on.
                AccountIdentity.Builder identityBuilder = new AccountIdentity.Builder(account.getIdentity());

                boolean isTosmlSecurities = false;
                boolean isTosmlForex = false;
                boolean isTosmlFutures = false;

                if (account.getSummary().getFuturesMarginingMethod() == MarginingMethod.DEFAULT) {
                    identityBuilder.setFuturesMarginingMethod(MarginingMethod.TDAML);
                    identityBuilder.setTdamlFullFuturesMargining(true);
                    isTosmlFutures = true;
                }
                if (account.getSummary().getMarginingMethod() == MarginingMethod.DEFAULT) {
                    identityBuilder.setMarginingMethod(MarginingMethod.TDAML);
                    isTosmlSecurities = true;
                }
                if (account.getSummary().getForexMarginingMethod() == MarginingMethod.DEFAULT) {
                    identityBuilder.setForexMarginingMethod(MarginingMethod.TDAML);
                    isTosmlForex = true;
                }

                // The second wrapper is always built from the descriptor's currency converter and
                // margining context, never from a price slice, unlike getWrapper.
                Account newAccount = Account.update(account, identityBuilder.build());
                TDAMarginWrapper newWrapper = new TDAMarginWrapper(
                    CurrencyConverterProperty.getCurrencyConverter(cd),
                    MarginingContextProperty.getMarginingContext(cd),
                    newAccount);

                // Second-pass files carry a "_TOSML" suffix so they do not replace the first-pass
                // files.
                String tosmlFilePath = DumpAccountUtil.addSuffix(
                    OrderConfirmationDialog.addExtension(file.getAbsolutePath()), "_TOSML");

                // Only types whose method was switched from DEFAULT get a TOSML file; the other
                // valid types were already written in the first pass. For a chosen "dump.x", the
                // futures file becomes "dump_TOSML.x", and dumpAccount then adds the type suffix,
                // giving names like "dump_TOSML_futures.x".
                for (final MLTradingType tradingType : MLTradingType.values()) {
                    if (!tradingType.isValidAccount(newAccount.getSummary())) {
                        continue;
                    }
                    if (tradingType.equals(MLTradingType.FOREX) && isTosmlForex) {
                        // The TOSML path keeps this file apart from the first-pass file for this
                        // type.
                        dumpAccount(tradingType, tosmlFilePath, newWrapper);
                    } else if (tradingType.equals(MLTradingType.FUTURES) && isTosmlFutures) {
                        dumpAccount(tradingType, tosmlFilePath, newWrapper);
                    } else if (tradingType.equals(MLTradingType.SECURITIES) && isTosmlSecurities) {
                        dumpAccount(tradingType, tosmlFilePath, newWrapper);
                    }
                }
            } else {
                log.info("Under TOSML margining methods, Account Button only works on Orange Real Accounts");
            }
        }
    }

    /**
     * Queues both the margin calculation and the save, so they run later and not inside the menu
     * action. saveResult skips a null result and may ask before overwriting an existing file.
     */
    private void dumpAccount(MLTradingType tradingType, String filePath, TDAMarginWrapper wrapper) {
        Threads.invokeLater(() -> {
            MarginResult result = wrapper.getMarginResult(
                tradingType,
                coercedStrikeCalculator,
                true, true);

            DumpAccountUtil.saveResult(result, addAccountTypeSuffix(
                OrderConfirmationDialog.addExtension(filePath),
                tradingType));
        });
    }

    /**
     * Inserts the type suffix before the last dot, e.g. "dump.x" with FUTURES gives
     * "dump_futures.x"; any other enum value returns the path unchanged.
     */
    public static String addAccountTypeSuffix(String filePath, MLTradingType tradingType) {
        switch (tradingType) {
            case SECURITIES:
                return DumpAccountUtil.addSuffix(filePath, "_securities");
            case FUTURES:
                return DumpAccountUtil.addSuffix(filePath, "_futures");
            case FOREX:
                return DumpAccountUtil.addSuffix(filePath, "_forex");
        }
        return filePath;
    }

    /**
     * Puts "_TOSML_futures" before the last dot, the same name pattern the second pass builds for
     * futures.
     */
    public static String addTOSMLFuturesSuffix(String filePath) {
        return DumpAccountUtil.addSuffix(filePath, "_TOSML_futures");
    }

    /**
     * Returning null hides the item. In an analysis view the item also needs a price slice, and in
     * every case the account must be cleared by TDA.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        Account account = getAccount(context);
        context.getMouseEvent();

        if (AnalysisModel.KEY.getValue(context.getContextDescriptor()) != null) {
            if (context.getPriceSliceEntity() == null) {
                return null;
            }
        }

        if (!DumpAccountUtil.isAccountSuitable(account))
            return null;

        return createSimpleActionMenu(context);
    }

    /**
     * Prefers the wrapper of the first position margining in the price slice, so the dump matches
     * that slice's margin context. Without a slice or positions, it builds the account's own
     * wrapper from the descriptor's converter and context.
     */
    private TDAMarginWrapper getWrapper(ActionContext context) {
        if (context.getPriceSliceEntity() != null) {
            PriceSliceEntity pe = context.getPriceSliceEntity();

            if (!pe.getPositionMarginings().isEmpty()) {
                return pe.getPositionMarginings().get(0).getAccountMarginContext().getWrapper();
            }
        }

        return getAccount(context).getTDAMarginWrapper(
            CurrencyConverterProperty.getCurrencyConverter(cd),
            MarginingContextProperty.getMarginingContext(cd));
    }

    /**
     * An Account passed as the context data is used as is, without DumpAccountUtil's filter.
     * Otherwise the first account key in the context wins over the current-account key, and
     * DumpAccountUtil.getAccount may still return null.
     */
    private static Account getAccount(ActionContext context) {
        if (context.getData() instanceof Account) {
            return (Account) context.getData();
        }

        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(context.getContextDescriptor());
        if (!context.getAccountKeys().isEmpty())
            accountKey = context.getAccountKeys().get(0);

        Account account = DumpAccountUtil.getAccount(context.getContextDescriptor(), accountKey);

        return account;
    }
}
