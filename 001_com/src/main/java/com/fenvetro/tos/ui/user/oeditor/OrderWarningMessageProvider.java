/*
 * Turns an order validation warning into the dialog content shown to the user. The constructor
 * loads the text for each warning code from the given warning source. createMessageData looks the
 * code up among the enum decorators; a matching decorator builds a richer message with extra input
 * components, and any other code gets a plain message with its text. A decorator may also return
 * null, so callers must accept a null result.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.enums.BreakpointDiscountReason;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.validation.OrderValidationResultResolver;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.OrderWarningSource;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the warning text map and context descriptor that the decorator constants read through the
 * provider reference passed to them.
 */
final class OrderWarningMessageProvider {

    /**
     * Fixed front-load disclosure text for the end-user variant; unlike the other messages, it is
     * not taken from the warning source's text map.
     */
    private static final String WARNING = LocalizerHook.getString_u("userbase.oeditor.OrderWarningMessageProvider.Warning",
        "The mutual fund you have selected to invest in has a front load sales charge, which means an additional sales charge will be assessed to the Net Asset Value (NAV) at the time of purchase. However, you may be eligible for a reduced front load sales charge (\"breakpoint discount\") on this purchase. A breakpoint discount is a reduction of the sales charge associated with Class A shares and may be offered to clients who already hold a position in that fund or fund family. For more information about breakpoint discounts, please read the Mutual Funds Breakpoint Discounts Disclosure Statement.\n\n" +
        "You may be entitled to a breakpoint discount if:\n" +
        "- You or any related party hold shares of this fund or any other fund in the same fund family in any accounts in EXAMPLE BROKERAGE?\n" +
        "- You or any related party hold shares of this fund or any other fund in the same fund family either at the fund or with another broker\n" +
        "- This purchase represents a repurchase of shares in this fund or another fund in the same fund family that was recently sold\n" +
        "- This purchase is being made under the provisions of a letter of intent\n\n" +
        "If any of the scenarios listed above pertains to you, please contact us.\n\n" +
        "If none of the scenarios pertain to you, your order will be submitted and the purchase will include the Front Load sales charge, please check this box and click Continue.");

    private static final String NOTIFY_ME = LocalizerHook.getString_u("userbase.oeditor.OrderWarningMessageProvider.NotifyMe",
        "None of the above scenarios apply to me.");

    private static final String DISABLE_WARNING = LocalizerHook.getString_u("userbase.oeditor.OrderWarningMessageProvider.DisableWarning",
        "Disable this warning till the end of your logon session");

    private static final String YES_LABEL = LocalizerHook.getString_u("userbase.oeditor.OrderWarningMessageProvider.Yes", "Yes");

    private static final String NO_LABEL = LocalizerHook.getString_u("userbase.oeditor.OrderWarningMessageProvider.No", "No");

    /**
     * Filled once in the constructor from the warning source; a code with no entry yields a null
     * message text.
     */
    private final Map<WarningCode, String>  warningTextMap;
    private final ContextDescriptor cd;

    OrderWarningMessageProvider(OrderWarningSource warningSource, ContextDescriptor cd) {
        this.cd = cd;
        warningTextMap = OrderValidationResultResolver.getWarningReason(warningSource);
    }

    /**
     * A code with a decorator is handled entirely by that decorator, even when it returns null;
     * every other code falls back to a message holding only the mapped text.
     */
    public WarningMessageData createMessageData(OrderWarning warning) {
        WarningCodeDecorator decorator = WarningCodeDecorator.parseWarningCode(warning.getWarningCode());
        if (decorator != null) {
            return decorator.createMessageData(this);
        } else {
            return new WarningMessageData(warningTextMap.get(warning.getWarningCode()));
        }
    }

    /**
     * Maps selected warning codes to custom message builders; each constant supplies its own
     * createMessageData.
     */
    private enum WarningCodeDecorator {

        /**
         * Its code is null, so parseWarningCode can never return it; it is reached only through
         * FRONT_END_LOAD_FUND outside the admin module.
         */
        FRONT_END_LOAD_FUND_END_USER(null) {
            @Override
            public WarningMessageData createMessageData(OrderWarningMessageProvider provider) {
                WarningMessageData warningMessageData = new WarningMessageData(WARNING, WarningMessageData.UserType.END_USER);
                GridBagConstraints gbc = new GridBagConstraints();
                // REMAINDER makes the checkbox the last cell of its row, so it spans the full
                // width below the text in row 1, and weightx 1.0 lets it take spare horizontal
                // space.
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.gridy = 1;
                gbc.weightx = 1.0f;
                gbc.weighty = 0;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(5, 5, 5, 5);
                warningMessageData.addComponent(WarningMessageData.ComponentType.CHECKBOX, NOTIFY_ME, gbc, "false", "true");
                return warningMessageData;
            }
        },

        FRONT_END_LOAD_FUND(WarningCode.FRONT_END_LOAD_FUND) {
            @Override
            public WarningMessageData createMessageData(OrderWarningMessageProvider provider) {
                // Outside the admin module the end-user variant is shown, with the fixed
                // disclosure and a single checkbox, instead of the per-reason questions below.
                if (!CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
                    return FRONT_END_LOAD_FUND_END_USER.createMessageData(provider);
                }
                return createMessageDataLocal(provider);
            }

            private WarningMessageData createMessageDataLocal(OrderWarningMessageProvider provider) {
                // Captured by the input processor but filled only after the components are added
                // below, so lookups see the ids only when processInput runs after this method
                // returns; before that, every reason would read as unanswered.
                final Map<BreakpointDiscountReason, Integer> reasonsVsComponentIds = new HashMap<BreakpointDiscountReason, Integer>();
                WarningMessageData warningMessageData =
                    new WarningMessageData(provider.warningTextMap.get(code), WarningMessageData.UserType.ALL, new WarningMessageData.InputProcessor() {
                        @Override
                        public WarningMessageDialogInput processInput(Map<Integer, String> input) {
                            StringBuilder sb = new StringBuilder();
                            appendAnswer(BreakpointDiscountReason.HOLDING_IN_TDA, input, sb);
                            appendAnswer(BreakpointDiscountReason.HOLDING_DIRECTLY_OR_WITH_ANOTHER_BROKER, input, sb);
                            appendAnswer(BreakpointDiscountReason.REPURCHASE, input, sb);
                            appendAnswer(BreakpointDiscountReason.LETTER_OF_INTENT_PROVISIONS, input, sb);
                            return new WarningMessageDialogInput().setBreakpointDiscountAudit(sb.toString());
                        }

                        private void appendAnswer(BreakpointDiscountReason reason, Map<Integer, String> componentInputs, StringBuilder sb) {
                            // A reason with no entry in the dialog input is recorded as the No
                            // label; any value present is recorded as the Yes label followed by
                            // that value.
                            String input = componentInputs.get(reasonsVsComponentIds.get(reason));
                            sb.append(reason.name()).append(":");
                            if (input != null) {
                                // Backslashes are doubled before semicolons are escaped, so the
                                // backslash added before a semicolon is not doubled again; for
                                // example "a;b\c" becomes "a\;b\\c", and the unescaped ";"
                                // appended after each reason stays the only separator.
                                input = input.replace("\\", "\\\\");
                                input = input.replace(";", "\\;");
                                sb.append(OrderWarningMessageProvider.YES_LABEL + ":").append(input);
                            } else {
                                sb.append(OrderWarningMessageProvider.NO_LABEL);
                            }
                            sb.append(";");
                        }
                    });
                // One constraints object serves all four questions; gridy is left unset, unlike
                // the single-checkbox variants.
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.weightx = 1.0f;
                gbc.insets = new Insets(5, 5, 5, 5);
                // The id returned by addComponent is stored per reason so that processInput can
                // find that question's answer in the input map.
                reasonsVsComponentIds.put(BreakpointDiscountReason.HOLDING_IN_TDA, warningMessageData.addComponent(
                    WarningMessageData.ComponentType.NO_YES_RADIO_BUTTONS, BreakpointDiscountReason.HOLDING_IN_TDA.getQuestion(), gbc, "false", "true"));
                reasonsVsComponentIds.put(BreakpointDiscountReason.HOLDING_DIRECTLY_OR_WITH_ANOTHER_BROKER, warningMessageData.addComponent(
                    WarningMessageData.ComponentType.NO_YES_RADIO_BUTTONS, BreakpointDiscountReason.HOLDING_DIRECTLY_OR_WITH_ANOTHER_BROKER.getQuestion(), gbc,
                    "false", "true"));
                reasonsVsComponentIds.put(BreakpointDiscountReason.REPURCHASE, warningMessageData.addComponent(
                    WarningMessageData.ComponentType.NO_YES_RADIO_BUTTONS, BreakpointDiscountReason.REPURCHASE.getQuestion(), gbc, "false", "true"));
                reasonsVsComponentIds.put(BreakpointDiscountReason.LETTER_OF_INTENT_PROVISIONS, warningMessageData.addComponent(
                    WarningMessageData.ComponentType.NO_YES_RADIO_BUTTONS, BreakpointDiscountReason.LETTER_OF_INTENT_PROVISIONS.getQuestion(), gbc, "false",
                    "true"));
                return warningMessageData;
            }
        },

        CANCEL_WORKING_ORDER(WarningCode.CANCEL_WORKING_ORDER) {
            @Override
            public WarningMessageData createMessageData(OrderWarningMessageProvider provider) {
                // Returns null, so no message is produced, when the show-warning setting is off
                // for this context or the user may edit position effect.
                if (!OrderConfirmationDialog.SHOW_WARNING_DIALOG_KEY.getValue(provider.cd)) {
                    return null;
                }
                if (FeaturePermissionUtil.isEditPositionEffectAllowed(provider.cd)) {
                    return null;
                }
                WarningMessageData warningMessageData = new WarningMessageData(provider.warningTextMap.get(code), WarningMessageData.UserType.END_USER);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.gridy = 1;
                gbc.weightx = 1.0f;
                gbc.weighty = 0;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(5, 5, 5, 5);
                // A property-backed checkbox that lets the user turn this warning off for the rest
                // of the logon session, which in turn feeds the setting checked above.
                warningMessageData.addComponent(WarningMessageData.ComponentType.PROP_CHECKBOX, DISABLE_WARNING, gbc, "false");
                return warningMessageData;
            }
        };

        /**
         * Null only for FRONT_END_LOAD_FUND_END_USER; parseWarningCode matches on it by identity.
         */
        protected final WarningCode code;

        WarningCodeDecorator(@Nullable WarningCode code) {
            this.code = code;
        }

        public abstract WarningMessageData createMessageData(OrderWarningMessageProvider provider);

        /**
         * Returns null for a null code or for a code that no constant carries; it scans every
         * constant in declaration order.
         */
        public static WarningCodeDecorator parseWarningCode(WarningCode constraintExternalName) {
            if (constraintExternalName != null) {
                for (WarningCodeDecorator decorator : values()) {
                    if (decorator.code == constraintExternalName) {
                        return decorator;
                    }
                }
            }
            return null;
        }
    }

}
