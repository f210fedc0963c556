/*
 * Keeps one process-wide flag recording whether the disclaimer was confirmed, together with the
 * dialog's text and button options. The flag is saved in a preferences sub-node named after
 * DIALOG_CONFIRM. loadConfiguration and configure copy that node into the static PREFERENCES
 * buffer and read the flag from it. storeConfiguration writes the flag into the buffer and copies
 * the buffer back out. Because the flag and the buffer are static, the static accessors and every
 * instance share the same state.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import org.jetbrains.annotations.NonNls;

/**
 * Holds whether Tasty Trade is confirmed to display. It is saved to preferences.
 */
public class TastyTradeConfirmationHolder implements ConfigurableLayout {
    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static TastyTradeConfirmationHolder instance;

    private static final Node<Boolean> DIALOG_CONFIRM = Node.ofBoolean("TASTY_TRADE_DISPLAY_IS_CONFIRMED");

    public static final String DISCLAIMER_TEXT = LocalizerHook.getString_u(
        "userbase.gadgets.tradertv.TastyTradeConfirmationHolder.DisclaimerText",
        "TD Ameritrade and tastytrade, Inc. are separate unaffiliated companies. TD Ameritrade is not responsible " +
            "for any third-party content or opinions presented. Tom Sosnoff is not a representative of TD Ameritrade.");

    public static final String CONTINUE_OPTION = LocalizerHook.getString_u(
        "userbase.gadgets.tradertv.TastyTradeConfirmationHolder.ContinueOption",
        "Continue");

    /**
     * Continue comes first and Cancel second, so the index of the chosen option tells which button
     * was pressed.
     */
    public static final String[] OPTIONS = {
        CONTINUE_OPTION,
        Buttons.CANCEL
    };

    /**
     * Holds the copied node content between the preferences branch and the flag.
     */
    private static final LayoutPreferences PREFERENCES = new LayoutPreferences();

    private static boolean isConfirmed;

    public static TastyTradeConfirmationHolder getInstance() {
        if (instance == null) {
            instance = new TastyTradeConfirmationHolder();
        }
        return instance;
    }

    /**
     * Loads layout configuration from a given preferences branch.
     */
    public void loadConfiguration(Preferences prefs) {
        // Uses the same sub-node name as storeConfiguration, so a store followed by a load
        // round-trips the flag.
        Preferences confirmationNode = prefs.node(DIALOG_CONFIRM.getName());
        Preferences.Util.copyNodeContent(confirmationNode, PREFERENCES);
        isConfirmed = PREFERENCES.get(DIALOG_CONFIRM);
    }

    /**
     * Stores layout configuration to a given preferences branch.
     */
    @Override
    public void storeConfiguration(Preferences prefs) {
        // The flag is written into the buffer before copying, so a value set through setConfirmed
        // is what gets saved.
        PREFERENCES.put(DIALOG_CONFIRM, isConfirmed);
        Preferences.Util.copyNodeContent(PREFERENCES, prefs.node(DIALOG_CONFIRM.getName()));
    }

    /**
     * Loads or re-loads layout configuration from a given preferences node.
     */
    @Override
    public void configure(Preferences provider) {
        loadConfiguration(provider);
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "TASTY_TRADE_DISCLAIMER";
    }

    public static boolean isConfirmed() {
        return isConfirmed;
    }

    /**
     * Changes only the in-memory flag; it reaches preferences on the next storeConfiguration.
     */
    public static void setConfirmed(boolean isConfirmed) {
        TastyTradeConfirmationHolder.isConfirmed = isConfirmed;
    }
}
