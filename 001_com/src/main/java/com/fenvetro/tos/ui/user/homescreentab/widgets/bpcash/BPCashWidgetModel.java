/*
 * Tracks the current account for a context and turns each metric into display text plus a negative
 * flag. An ActiveAccountAgent calls back on account change; the model then re-reads the current
 * account and notifies every registered listener. Values are not cached but computed on each
 * getValue call. A missing account or a missing formatted value yields the N/A text.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class BPCashWidgetModel {
    private static final String NA_VALUE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.bpcash.BPCashWidgetModel.NaValue", "N/A");
    // Negative amounts are formatted in parentheses
    private static final Pattern NEGATIVE_VALUE_PATTERN = Pattern.compile("\\(.+\\)");

    private final ContextDescriptor cd;

    private Account account;
    private final List<ChangeListener> changeListeners = new ArrayList<>();

    public BPCashWidgetModel(ContextDescriptor cd) {
        this.cd = cd;
        ActiveAccountAgent agent = new ActiveAccountAgent(cd);
        agent.setListener(() -> accountChanged(cd));
        // Initial read, so values exist before the first agent callback. Listeners added later are
        // not notified of it.
        accountChanged(cd);
    }

    private void accountChanged(ContextDescriptor cd) {
        account = AccountAgent.getCurrentAccount(cd);
        changeListeners.forEach(ChangeListener::stateChanged);
    }

    public BPCashValue getValue(AccountDisplayingRule metric) {
        // Without an account, the metric is never asked to format, and the text falls through to
        // N/A below.
        String text = isAccountReceived() ? metric.getFormattedValue(cd, account) : null;
        if (text == null) {
            text = NA_VALUE;
        }
        return new BPCashValue(text, isValueNegative(text));
    }

    private static boolean isValueNegative(String text) {
        // Whole-string match: "(1,250.00)" counts as negative, while "1,250.00", "-5" and "N/A" do
        // not.
        return NEGATIVE_VALUE_PATTERN.matcher(text).matches();
    }

    public boolean isAccountReceived() {
        return account != null;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public interface ChangeListener {
        void stateChanged();
    }
}
