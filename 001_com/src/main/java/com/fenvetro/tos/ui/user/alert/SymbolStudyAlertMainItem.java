/*
 * Builds a study alert submenu for the symbol found in an action context. Each recent expression
 * from MostRecentExpressions becomes an entry created by a SymbolStudyAlertActionItem for that
 * expression. The entry is relabelled with a user-friendly form of the request, shortened to
 * MAX_LENGTH. The submenu is returned only when the context has a quote entity and every entry
 * could be built.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * This ActionItem offers a submenu of recently used study alert expressions.
 */
public class SymbolStudyAlertMainItem extends AbstractActionItem {

    /**
     * There is only this one instance, because the constructor is private.
     */
    public static final ActionItem ITEM = new SymbolStudyAlertMainItem();

    public static final Icon STUDY_ALERT_ICON = UIManager.getIcon("StudyAlertIconRegular");

    private static final int MAX_LENGTH = 50;

    private SymbolStudyAlertMainItem() {
        super(AlertField.THINKSCRIPT.toString());
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Without a quote entity there is nothing to alert on, so no menu is offered.
        FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(action_context);
        if (fqe == null) {
            return null;
        }

        JMenu mi = UIName.set(new JMenu(name), "SymbolStudyAlertMainItem.1");
        mi.setIcon(STUDY_ALERT_ICON);
        List<JMenuItem> subItems = new ArrayList<>();
        for (String expression : MostRecentExpressions.getEntries()) {
            SymbolStudyAlertActionItem item = new SymbolStudyAlertActionItem(expression);
            JMenuItem menuItem = item.createActionMenu(action_context);
            // A single entry that yields no menu item drops the whole submenu, not just that
            // entry.
            if (menuItem == null) {
                return null;
            }
            menuItem.setText(getExpressionItemText(ScriptBodyUtils.getUserFriendlyRequestString(expression)));
            if (menuItem != null) {
                subItems.add(menuItem);
            }
        }
        // An empty list of recent expressions also yields no menu.
        if (subItems.isEmpty()) {
            return null;
        }
        for (JMenuItem item : subItems) {
            mi.add(item);
        }
        return mi;
    }

    /**
     * Caps the label at MAX_LENGTH, 50, through Utilities.limitedString, so long expressions do
     * not widen the menu.
     */
    public static String getExpressionItemText(String expression) {
        return Utilities.limitedString(expression, MAX_LENGTH);
    }
}
