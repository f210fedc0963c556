package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Basic class for game gadgets providing convenient methods for actionPerformed event processing in menu system;
 * for understanding details of menu processing see {@link AbstractGameGadget#getActionsMap()};
 */
public abstract class AbstractGameGadget extends AbstractGadget implements ActionListener {

    /**
     * The type is passed to AbstractGadget unchanged.
     */
    public AbstractGameGadget(ContextDescriptor cd, GadgetType type) {
        super(cd, type);
    }

    protected JMenuItem createMenuItem(String name) {
        // The action command is the visible, localized label, so actionPerformed finds the
        // runnable under that same string. Items created with equal labels share one action.
        JMenuItem menuItem = UIName.set(new JMenuItem(name), "AbstractGameGadget.2");
        menuItem.addActionListener(this);
        menuItem.setActionCommand(name);
        return menuItem;
    }
    
    protected JCheckBoxMenuItem createCheckBoxMenuItem(String name, boolean selected) {
        JCheckBoxMenuItem checkBoxMenuItem = UIName.set(new JCheckBoxMenuItem(name), "AbstractGameGadget.1");
        checkBoxMenuItem.setSelected(selected);
        checkBoxMenuItem.addActionListener(this);
        checkBoxMenuItem.setActionCommand(name);
        return checkBoxMenuItem;
    }
    
    /** Name for new game action in menus */
    protected static final String LEVEL_NEW = LocalizerHook.getString_u("usergames.gadgets.AbstractGameGadget.LevelNew",  //$NON-NLS-1$
        "New"); //$NON-NLS-1$
    /** Name for new beginner level game action in menus */
    protected static final String LEVEL_BEGINNER = LocalizerHook.getString_u("usergames.gadgets.AbstractGameGadget.LevelBeginner",  //$NON-NLS-1$
        "Beginner"); //$NON-NLS-1$
     /** Name for new intermediate level game action in menus */
    protected static final String LEVEL_INTERMEDIATE = LocalizerHook.getString_u("usergames.gadgets.AbstractGameGadget.LevelIntermediate",  //$NON-NLS-1$
        "Intermediate"); //$NON-NLS-1$
    /** Name for new expert level game action in menus */
    protected static final String LEVEL_EXPERT = LocalizerHook.getString_u("usergames.gadgets.AbstractGameGadget.LevelExpert",  //$NON-NLS-1$
        "Expert"); //$NON-NLS-1$
     /** Name for new custom level game action in menus */
    protected static final String LEVEL_CUSTOM = LocalizerHook.getString_u("usergames.gadgets.AbstractGameGadget.LevelCustom",  //$NON-NLS-1$
        "Custom..."); //$NON-NLS-1$

    protected JRadioButtonMenuItem createRadioButtonMenuItem(String name, ButtonGroup group, boolean selected) {
        JRadioButtonMenuItem menuItem = UIName.set(new JRadioButtonMenuItem(name), "AbstractGameGadget.3");
        // Added to the group before selecting. Selecting true then clears any item already
        // selected in the group, and false leaves the group's selection alone.
        group.add(menuItem);
        menuItem.addActionListener(this);
        menuItem.setSelected(selected);
        menuItem.setActionCommand(name);
        return menuItem;
    }

    /**
     * This method should return the map of menu actions for convenience of games menu construction. 
     * The returned map describes Runnables that should be actually executed for each menu item. Keys in this map 
     * should be the same as action names that are set when menu items are constructed.
     * @return The map from action names to corresponding Runnables to be executed.
     */
    protected abstract Map<String, Runnable> getActionsMap();
    
    /**
     * From ActionListener interface. Gadgets should not implement this method but define getActionsMap instead.
     * @param e ActionEvent that's been received
     */
    public void actionPerformed(ActionEvent e) {
        // The command equals the name passed to a create method. Commands with no key in the map
        // are ignored silently.
        String action = e.getActionCommand();
        // Called on every event, so a subclass may build a fresh map each time.
        Map<String, Runnable> map = getActionsMap();
        Runnable runnable = map.get(action);
        if (runnable != null) {
            // An ActionRunnable gets the event, for example to reach the source item. Its
            // no-argument run is never used here.
            if (runnable instanceof ActionRunnable) {
                ((ActionRunnable)runnable).run(e);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Basic implementation of Runnable interface helping to define more complex Runnables that can manipulate 
     * with action event object that has been fired before they are actually run.
     *
     */
    protected abstract class ActionRunnable implements Runnable {
        /**
         * Receives the event whose command selected this runnable.
         */
        public abstract void run(ActionEvent e);
        
        public void run() {
        };
    }
}
