/*
 * Static drag and drop helpers: recursively removing drop targets from tables in a component tree,
 * giving a component a fresh drop target with one listener, and building a flavor for objects
 * passed by reference within the JVM.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.logging.Logging;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.jetbrains.annotations.NonNls;

/**
 * Drag and Drop facilities
 */
public class DnDUtil {

    @NonNls
    private static final Logging LOG = Logging.getLogging(DnDUtil.class);

    private DnDUtil() {}

    /**
     * Clears drop targets of all tables in the component hierarchy.
     */
    public static void clearTableDropTargets(JComponent c) {
        // After clearing a table, recursion still continues into its children; only JComponent
        // children are visited.
        if (c instanceof JTable) {
            c.setDropTarget(null);
        }
        Component[] components = c.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                clearTableDropTargets((JComponent) component);
            }
        }
    }

    public static void addDropTargetAndListener(Component component, DropTargetListener listener) {
        // A fresh DropTarget per call replaces whatever target the component had, so earlier
        // listeners stop receiving its events.
        DropTarget currentListDropTarget = new DropTarget();
        component.setDropTarget(currentListDropTarget);
        try {
            currentListDropTarget.addDropTargetListener(listener);
        } catch (TooManyListenersException e) {
            LOG.warn("", e); // will not occur, since we set new DropTarget while adding listener
        }
    }

    public static DataFlavor createLocalObjectFlavor() {
        try {
            // A local-object MIME type without a class parameter; the checked
            // ClassNotFoundException from the constructor is rethrown unchecked.
            return new DataFlavor("application/x-java-jvm-local-objectref"); // NON-NLS
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e); // must never happen
        }
    }

}
