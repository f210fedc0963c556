/*
 * Base for menu actions on alerts, built on the order action machinery. It declares the alert
 * action keys and shared singleton items, and builds the parent with a name, an optional cursor,
 * an editor key and a symbol key. It also supplies helpers that subclasses use to decide
 * availability and enablement. Each helper returns false in on-demand mode before looking at the
 * alert. Otherwise it reads the alert from the composite through getAlert and converts it to
 * AlertData.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.alert.AlertReplaceActionItem;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderComposeAlertActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Cursor;

public abstract class AlertActionItem extends OrderActionItem {
    /**
     * Each key pairs an identifier with the alert group and a number; relocateAlertActions reuses
     * these keys to move the actions into the order group.
     */
    public static final ActionKey EDIT_ALERT_NOTES = new ActionKey("EDIT_ALERT_NOTES", ActionGroup.ALERT, 161);
    public static final ActionKey EDIT_NOTIFY_WITH = new ActionKey("EDIT_NOTIFY_WITH", ActionGroup.ALERT, 162);
    public static final ActionKey CANCEL_ALERT = new ActionKey("CANCEL_ALERT", ActionGroup.ALERT, 151);
    public static final ActionKey REPLACE_ALERT = new ActionKey("REPLACE_ALERT", ActionGroup.ALERT, 152);
    public static final ActionKey COMPOSE_ALERT = new ActionKey("COMPOSE_ALERT", ActionGroup.ALERT, 318);
    public static final ActionKey COMPOSE_DUPLICATE_ALERT = new ActionKey("COMPOSE_DUPLICATE_ALERT", ActionGroup.ALERT,
        319);
    /**
     * The key's identifier is SHARE_ALERT_TEMPLATE, not the field name SHARE_ALERT.
     */
    public static final ActionKey SHARE_ALERT = new ActionKey("SHARE_ALERT_TEMPLATE", ActionGroup.ALERT, 705);

    public static final ActionItem SHARE_ALERT_ACTION = new AlertShareActionItem();

    /**
     * Singleton items shared by callers, created during this class's static initialization.
     */
    public static final AlertActionItem REPLACE_ALERT_ACTION = new AlertReplaceActionItem();
    public static final AlertActionItem COMPOSE_ALERT_ACTION = new OrderComposeAlertActionItem();
    public static final AlertActionItem EDIT_ALERT_NOTES_ACTION = new AlertNotesActionItem();
    public static final AlertActionItem EDIT_NOTIFY_WITH_ACTION = new AlertNotifyWithActionItem();

    protected AlertActionItem(String name, PropertyKey<OrderEditor> editorKey, ActionKey symbolKey) {
        // The casts are needed because setName and setCursor return a more general builder type,
        // while setEditorKey is reached through Builder.
        super(((Builder)builder().setName(name)).setEditorKey(editorKey).setSymbolKey(symbolKey));
    }

    protected AlertActionItem(String name, Cursor cursor, PropertyKey<OrderEditor> editorKey, ActionKey symbolKey) {
        super(((Builder)((Builder)builder().setName(name)).setCursor(cursor)).setEditorKey(editorKey).
            setSymbolKey(symbolKey));
    }

    /**
     * Moves the alert actions into the order group for the given context. The weight starts at 100
     * and is pre-incremented, so replace gets 101 and cancel gets 102. The rest use fixed weights:
     * notes and notify-with get 200 and 201, compose gets 300 and share gets 705.
     */
    public static void relocateAlertActions(ContextDescriptor cd) {
        int weight = 100;
        ActionRegistry.relocateAction(cd, REPLACE_ALERT, ActionGroup.ORDER, ++weight);
        ActionRegistry.relocateAction(cd, CANCEL_ALERT, ActionGroup.ORDER, ++weight);
        ActionRegistry.relocateAction(cd, EDIT_ALERT_NOTES, ActionGroup.ORDER, 200);
        ActionRegistry.relocateAction(cd, EDIT_NOTIFY_WITH, ActionGroup.ORDER, 201);
        ActionRegistry.relocateAction(cd, COMPOSE_ALERT, ActionGroup.ORDER, 300);
        ActionRegistry.relocateAction(cd, SHARE_ALERT, ActionGroup.ORDER, 705);
    }

    /**
     * In on-demand mode this returns false without consulting the subclass; otherwise the result
     * of isAvailableFor decides.
     */
    protected boolean checkAvailability(ActionContext actionContext, Composite<?> proxy) {
        if (OnDemandModeProperty.KEY.isOnDemand(actionContext.getContextDescriptor())) {
            return false;
        }
        return isAvailableFor(actionContext, proxy);
    }

    /**
     * True only when the composite yields an alert and that alert reports itself active; on-demand
     * mode or a missing alert gives false.
     */
    protected static boolean isAlertActive(ActionContext actionContext, Composite<?> proxy) {
        AlertData alert = checkOnDemandAndGetAlert(actionContext, proxy);
        if (alert == null) {
            return false;
        } else {
            return alert.isActive();
        }
    }

    /**
     * Editing is refused for last-off-close fields, for the less-or-greater operator, for
     * market-percentage fields, and for portfolio alerts spanning more than one account. A
     * portfolio alert with a single account passes on. Every other alert is decided by the
     * context's AlertCentral for the field's alert type.
     */
    protected static boolean isAlertEditingAllowed(ActionContext actionContext, Composite<?> proxy) {
        AlertData alert = checkOnDemandAndGetAlert(actionContext, proxy);
        if (alert == null) {
            return false;
        } else if (alert.getField() == AlertField.LAST_OFF_CLOSE
            || alert.getOperator() == ConditionOperator.LESS_OR_GREATER
            || alert.getField().isMarketPercentageField()) {
            return false;
        } else if (alert.isPortfolio() && alert.getAccountKeys().size() > 1) {
            return false;
        } else {
            return AlertCentral.lookup(actionContext.getContextDescriptor()).isAllowed(alert.getField().getAlertType());
        }
    }

    /**
     * Shared by both checks. It returns null in on-demand mode or when the composite holds no
     * alert, and callers treat null as not allowed.
     */
    private static AlertData checkOnDemandAndGetAlert(ActionContext actionContext, Composite<?> proxy) {
        if (OnDemandModeProperty.KEY.isOnDemand(actionContext.getContextDescriptor())) {
            return null;
        }
        final OrderDataNode node = getAlert(proxy);
        if (node == null) {
            return null;
        }

        return node.convertAsAlert();
    }
}
