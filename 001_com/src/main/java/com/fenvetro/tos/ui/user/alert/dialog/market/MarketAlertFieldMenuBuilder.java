/*
 * Builds a popup menu for choosing the alert field of an OrderDataNode. The menu holds one item
 * per standard field from OrderEditingHelper, then a thinkScript submenu with the node's current
 * expression, the recent expressions and an Edit item. Each item changes the node and then runs
 * the caller's notifier; Edit runs it only when the script wizard is confirmed. editAlert and
 * applyChange open AlertScriptWizard on a separate node and copy the confirmed result back field
 * by field. The static helpers can also be used to build other menus.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.AlertScriptPanel;
import com.fenvetro.tos.ui.user.alert.AlertScriptWizard;
import com.fenvetro.tos.ui.user.alert.LastSoundTagKey;
import com.fenvetro.tos.ui.user.alert.MostRecentExpressions;
import com.fenvetro.tos.ui.user.alert.SymbolStudyAlertMainItem;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class MarketAlertFieldMenuBuilder {
    private static final String EDIT = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertFieldMenuBuilder.Edit", "Edit...");
    private final OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
    private final ContextDescriptor cd;
    private final Component owner;

    public MarketAlertFieldMenuBuilder(ContextDescriptor cd, Component owner) {
        this.cd = cd;
        this.owner = owner;
    }

    public JMenu build(OrderDataNode node, Runnable notifier) {
        // The helper is looked up per node, so the list of offered alert types follows the node
        // passed in.
        OrderEditingHelper editingHelper = provider.getHelper(node);

        // standard alert fields
        JMenu jMenu = UIName.set(new JMenu(), "MarketAlertFieldMenuBuilder.2");
        List<AlertField> alertTypes = editingHelper.getAlertTypes();
        // A null type list yields no standard items. THINKSCRIPT is skipped here because it gets
        // its own submenu below.
        if (alertTypes != null) {
            for (AlertField type : alertTypes) {
                if (type == AlertField.THINKSCRIPT) {
                    continue;
                }

                JMenuItem menuItem = UIName.set(new JMenuItem(type.getLocalizedShortGuiName()), "MarketAlertFieldMenuBuilder.5");
                // Each listener captures its own loop value of type, so every item sets its own
                // field.
                menuItem.addActionListener(e -> {
                    setAlertField(node, type);
                    notifier.run();
                });
                jMenu.add(menuItem);
            }
        }

        // studies
        JMenu customItem = createStudyItem(jMenu.getPopupMenu());

        // recent expressions
        List<String> recent = MostRecentExpressions.getEntries();
        // The node's current expression is shown first, selected and followed by a separator, only
        // when the recent list lacks it. For example, with recent = [A, B] and current expression
        // C, the menu shows C (selected), a separator, A, B.
        if (node.getAlertExpressionAndAP() != null && !recent.contains(node.getAlertExpressionAndAP())) {
            JRadioButtonMenuItem menuItem = createExpressionItem(node, node.getAlertExpressionAndAP(), notifier);
            menuItem.setSelected(true);
            customItem.add(menuItem);
            customItem.addSeparator();
        }
        for (String expression : recent) {
            JRadioButtonMenuItem menuItem = createExpressionItem(node, expression, notifier);
            // Selection compares the recent entry with the node's user-friendly expression, not
            // the raw one used in the check above.
            menuItem.setSelected(expression.equals(node.getAlertExpressionAndAPUserFriendly()));
            customItem.add(menuItem);
        }

        // edit item
        JMenuItem edit = addEditItem(customItem);
        edit.addActionListener(e -> {
            if (editAlert(cd, node, Buttons.OKAY, owner)) {
                notifier.run();
            }
        });
        return jMenu;
    }

    /**
     * Adds the thinkScript submenu, with the study-alert icon, to the given popup and returns it
     * so the caller can fill it.
     */
    public static JMenu createStudyItem(JPopupMenu menu) {
        JMenu customItem = UIName.set(new JMenu(AlertField.THINKSCRIPT.getLocalizedShortGuiName()), "MarketAlertFieldMenuBuilder.3");
        customItem.setIcon(SymbolStudyAlertMainItem.STUDY_ALERT_ICON);
        menu.add(customItem);
        return customItem;
    }

    /**
     * Puts a separator before Edit, so Edit always closes the submenu.
     */
    public static JMenuItem addEditItem(JMenu customItem) {
        customItem.addSeparator();
        JMenuItem edit = UIName.set(new JMenuItem(EDIT), "MarketAlertFieldMenuBuilder.4");
        customItem.add(edit);
        return edit;
    }

    public static boolean editAlert(ContextDescriptor cd, OrderDataNode node, String okText, Component c) {
        // The request is parsed from the node's user-friendly expression after
        // AlertScriptWizard.applyDefault.
        ThinkScriptRequest request = ThinkScriptRequest.parse(AlertScriptWizard.applyDefault(node.getAlertExpressionAndAPUserFriendly()));
        // The wizard works on a separate node already set to THINKSCRIPT. The caller's node
        // changes only in applyChange, after the dialog is confirmed.
        OrderDataNode thinkscriptNode = new OrderDataNode(node);
        thinkscriptNode.setAlertField(AlertField.THINKSCRIPT);
        // Checked only when assertions are enabled; otherwise a null request fails with
        // NullPointerException on setSymbol.
        assert request != null;
        AlertScriptWizard.Config config = new AlertScriptWizard.Config(request.setSymbol(node.convertAsAlert().getCompositeSymbol()), thinkscriptNode);
        config.isPriceModeEditable = true;
        AlertScriptWizard.Config result = AlertScriptWizard.showConfigDialog(cd, config, okText,
            AlertScriptPanel.TITLE_ALERTS, ThinkScriptEditorConfigurationProvider.WindowType.STUDY_ALERTS, c, true);
        // A null result means the dialog was not confirmed: the node stays unchanged and the
        // caller skips its notifier.
        if (result == null) {
             return false;
        }

        applyChange(cd, node, result);
        // Stores the chosen sound tag under LastSoundTagKey for this context.
        LastSoundTagKey.KEY.setValue(cd, node.getSoundTag());
        if (result.getReferencedScripts() != null) {
            WizardCharting.showUserDefinedWarningIfNeeded(cd, WizardCharting.ALERT, result.getReferencedScripts(), c);
        }
        return true;
    }

    private static void applyChange(ContextDescriptor cd, OrderDataNode node, AlertScriptWizard.Config result) {
        // The chosen price type is also saved as the FX_PRICE_TYPE layout value for this context.
        AlertLayout.FX_PRICE_TYPE.setValue(cd, result.getRequest().getPriceType());
        node.setAlertField(AlertField.THINKSCRIPT);
        // The expression is stored without its symbol, because the symbol comes from the node
        // itself.
        node.setAlertExpressionAndAP(result.getRequest().toStringWithoutSymbol());

        // Copies each trigger, price, sound and timing setting from the wizard's node onto the
        // caller's node.
        OrderDataNode resultNode = result.getOrderDataNode();
        node.setAlertOperator(resultNode.getAlertOperator());
        node.setPrice(resultNode.getPrice());
        node.setPriceFixed(resultNode.isPriceFixed());
        node.setAlertOffsetMode(resultNode.getAlertOffsetMode());
        node.setAlertOffset(resultNode.getAlertOffset());
        node.setSoundTag(resultNode.getSoundTag());
        node.setAlertRepeat(resultNode.isAlertRepeat());
        node.setAlertSilent(resultNode.isAlertSilent());
        node.setTriggerTime(resultNode.getTriggerTime());
        node.setExpirationTime(resultNode.getExpirationTime());
        node.setExpirationRemindTime(resultNode.getExpirationRemindTime());
    }

    private JRadioButtonMenuItem createExpressionItem(OrderDataNode node, String expression, Runnable notifier) {
        JRadioButtonMenuItem menuItem = UIName.set(new JRadioButtonMenuItem(SymbolStudyAlertMainItem.getExpressionItemText(ScriptBodyUtils.getUserFriendlyRequestString(expression))), "MarketAlertFieldMenuBuilder.1");
        menuItem.addActionListener(e -> {
            node.setAlertExpressionAndAP(expression);
            // The expression is set before the field is switched, so setAlertField already sees
            // the new expression.
            setAlertField(node, AlertField.THINKSCRIPT);
            notifier.run();
        });
        return menuItem;
    }

    private static void setAlertField(OrderDataNode node, AlertField value) {
        node.setAlertField(value);
        // A boolean operator suits only THINKSCRIPT. Picking any other field while the operator is
        // boolean resets it to GREATER_OR_EQUAL, while a non-boolean operator is kept.
        if (node.getAlertOperator().isBoolean() && (value != AlertField.THINKSCRIPT)) {
            node.setAlertOperator(ConditionOperator.GREATER_OR_EQUAL);
        }
    }
}
