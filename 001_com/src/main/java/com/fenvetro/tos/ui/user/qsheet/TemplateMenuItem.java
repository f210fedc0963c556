/*
 * A Swing menu item that carries an order template, an optional starting order and a GUI name, and
 * forwards its own clicks to a MenuCommand listener. It registers itself as its action listener at
 * construction; setMenuCommand later supplies the target and may disable the item. A main method
 * also writes the unscaled option menu built by TemplateMenuBuilder, recursively, into a
 * properties file of item names and encoded legs.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.orders.template.OrderTemplateLeg;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

/**
 * A menu item that is associated with single option strategy.
 * It can be determined by {@link OrderTemplate} or by swing menu path (item name).
 * It also maintains starting point {@link OrderData} for all option legs.
 *
 * @see OrderTemplate
 */
public class TemplateMenuItem extends JMenuItem implements ActionListener {
    /**
     * Stays null until setMenuCommand is called, and clicks are ignored while it is null.
     */
    private SymbolOrderActionItem.MenuCommand listener;
    private final String gui_name;
    private final OrderTemplate template;
    private final OrderData order;

    @NonNls
    private static final String DUMP_PREFIX = "tosmobile.oeditor.templates."; //$NON-NLS-1$

    /**
     * Creates new templated menu item. Note that <code>order</code> can be <code>null</code>.
     * @param name swing name of the menu item
     * @param gui_name "gui friendly" name that is shown to the end-user
     */
    public TemplateMenuItem(String name, String gui_name, OrderTemplate template, OrderData order) {
        // The first argument becomes the displayed text; gui_name is only kept for getGUIName.
        super(name);
        this.gui_name = gui_name;
        this.template = template;
        this.order = order;
        addActionListener(this);
    }

    public String getGUIName() {
        return gui_name;
    }

    public OrderTemplate getTemplate() {
        return template;
    }

    public OrderData getOrder() {
        return order;
    }

    // ======================================== statics ========================================

    public static void main(String[] args) throws IOException {
        @NonNls
        PrintWriter out = new PrintWriter(new FileWriter("templatemenu.properties")); //$NON-NLS-1$
        out.println("# Generated at " + new Date()); //$NON-NLS-1$

        out.println("# Legs template format  ::= <call_anchor_leg> | <put_anchor_leg>"); //$NON-NLS-1$
        out.println("# <call/put_anchor_leg> ::= <quantity> <option_type> <strike_steps> <exp_steps>"); //$NON-NLS-1$
        out.println();

        // With a null listener no command is attached, so the dump only reads the menu's
        // structure.
        dumpMenuContents(out, "menu", TemplateMenuBuilder.createOptionMenuPopup(null)); //$NON-NLS-1$

        out.close();
    }

    /**
     * Writes a key listing child keys name.0, name.1 and so on, then one entry per child.
     * Separators are skipped before numbering, so indices count only real entries: children item,
     * separator, submenu give name.0 and name.1. Submenus recurse with their key as the new name;
     * any other component is reported to standard error and written nowhere.
     */
    private static void dumpMenuContents(@NonNls PrintWriter out, @NonNls String name, JPopupMenu menu) {
        out.print(DUMP_PREFIX + name + ".items="); //$NON-NLS-1$
        Component[] components = menu.getComponents();

        List<Component> list = new ArrayList<>();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JPopupMenu.Separator)
                continue;
            list.add(components[i]);
        }

        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                out.print(", "); //$NON-NLS-1$
            out.print(name + "." + i); //$NON-NLS-1$
        }
        out.println();

        for (int i = 0; i < list.size(); i++) {
            Component component = list.get(i);
            if (component instanceof JMenu)
                dumpMenu(out, name + "." + i, (JMenu) component); //$NON-NLS-1$
            else if (component instanceof TemplateMenuItem)
                dumpItem(out, name + "." + i, (TemplateMenuItem) component); //$NON-NLS-1$
            else
                System.err.println("Unrecognized component: " + component); //$NON-NLS-1$
        }
    }

    /**
     * Records the submenu's title before its children, under the same key prefix.
     */
    private static void dumpMenu(@NonNls PrintWriter out, String name, JMenu menu) {
        out.println(DUMP_PREFIX + name + ".name=" + menu.getText()); //$NON-NLS-1$
        dumpMenuContents(out, name, menu.getPopupMenu());
    }

    private static void dumpItem(@NonNls PrintWriter out, String name, TemplateMenuItem item) {
        @NonNls
        String prefix = DUMP_PREFIX + name + "."; //$NON-NLS-1$
        out.println(prefix + "name=" + item.getText()); //$NON-NLS-1$
        OrderTemplate t = item.getTemplate();
        // Each leg line holds the call-anchored and the put-anchored variant of leg i, separated
        // by " | ".
        int n = t.getLegCount();
        out.println(prefix + "legs=" + n); //$NON-NLS-1$
        for (int i = 0; i < n; i++)
            out.println(prefix + "leg." + i + "=" + encode(t.getCallLeg(i)) + " | " + encode(t.getPutLeg(i))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String encode(OrderTemplateLeg otl) {
        // Four fields, each right-aligned to two characters: quantity truncated to int, option
        // type code, strike steps, month steps.
        return format2((int)otl.getQuantity()) + " " + format2(otl.getOptionType().getCode()) + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                format2(otl.getStrikeSteps()) + " " + format2(otl.getMonthSteps()); //$NON-NLS-1$
    }

    /**
     * Left-pads with spaces to width 2: 5 becomes " 5", while -1 or 123 stay as they are.
     */
    private static String format2(int i) {
        String s = Integer.toString(i);
        while (s.length() < 2)
            s = " " + s; //$NON-NLS-1$
        return s;
    }

    // ======================================== ActionListener implementation ========================================

    public JMenuItem setMenuCommand(SymbolOrderActionItem.MenuCommand listener) {
        // Only ever disables: an item already disabled stays so even if the new listener's command
        // is enabled, and a null listener leaves the enabled state alone. Callers must therefore
        // call setEnabled before this, not after.
        this.listener = listener;
        if (listener != null && !listener.isCommandEnabled()) {
            setEnabled(false);
        }
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (listener != null) {
            // Hands over this item so the listener can read its template, order and GUI name.
            listener.onMenuCommandAction(this, e);
        }
    }
}
