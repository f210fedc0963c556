/*
 * Applies UI updates from the current SeahorseLookAndFeel to each JComponent in a tree that
 * LAFUtil reports as needing one. Renderers and small trees are updated at once. Larger trees go
 * into two work lists, which a worker on the Swing event queue drains in runs of about 100 ms,
 * updating showing components before hidden ones. A change of look and feel drops all queued work.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/* Thread-unsafe */
final class LAFUpdater {
    public static final LAFUpdater INSTANCE = new LAFUpdater();

    /**
     * The list the worker is draining; its index counts entries already updated. nextWorkingList
     * is non-null only while this one is.
     */
    private UIUpdateTask currentWorkingList;
    /**
     * Collects requests that arrive while a run is in progress, and becomes the current list when
     * that run finishes.
     */
    private UIUpdateTask nextWorkingList;
    /**
     * True while a worker call is posted but has not started, so queueUpdateComponents posts at
     * most one call at a time.
     */
    private boolean workerInQueue;

    private LAFUpdater() {
    }

    private SeahorseLookAndFeel currentLaf;

    private static class UIUpdateTask {
        private final List<JComponent> list;
        private int index;

        public UIUpdateTask(List<JComponent> list) {
            this.list = list;
        }

        public void clear() {
            list.clear();
        }
    }
    
    private final Runnable worker = new Runnable() {
        @Override
        public void run() {
            workerInQueue = false;
            if (currentWorkingList == null)
                return;
            long time = System.currentTimeMillis();
            moveVisibleComponentToCurrentList();
            int size = currentWorkingList.list.size();
            // Swaps each showing component to the front of the unprocessed part and updates it
            // without checking the time, so every visible component is refreshed in this run.
            for (int i = currentWorkingList.index; i < size; i++) {
                JComponent c = currentWorkingList.list.get(i);
                if (c.isShowing()) {
                    if (i != currentWorkingList.index)
                        Collections.swap(currentWorkingList.list, currentWorkingList.index, i);
                    currentWorkingList.index++;
                    LAFUtil.updateUIIfNeeded(c, currentLaf);
                }
            }
            while (currentWorkingList.index < size) {
                JComponent c = currentWorkingList.list.get(currentWorkingList.index);
                LAFUtil.updateUIIfNeeded(c, currentLaf);
                currentWorkingList.index++;
                // After 100 ms with work still left, the run yields and posts itself again; index
                // keeps its place for the next call.
                if (System.currentTimeMillis() - time > 100 && currentWorkingList.index < size) {
                    queueUpdateComponents();
                    return;
                }
            }
            currentWorkingList.clear();
            // The next list is promoted with its own index, so the entries it already gave to the
            // current list are skipped.
            if (nextWorkingList != null) {
                currentWorkingList = nextWorkingList;
                nextWorkingList = null;
                queueUpdateComponents();
            } else
                currentWorkingList = null;
        }
    };

    /**
     * While the current list holds fewer than 30,000 entries, copies showing components from the
     * unprocessed part of the next list into it and moves the next list's index past them, so they
     * are updated in this run.
     */
    private void moveVisibleComponentToCurrentList() {
        if (nextWorkingList != null && currentWorkingList.list.size() < 30_000) {
            int nextSize = nextWorkingList.list.size();
            for (int i = nextWorkingList.index; i < nextSize; i++) {
                JComponent c = nextWorkingList.list.get(i);
                if (c.isShowing()) {
                    currentWorkingList.list.add(c);
                    if (i != nextWorkingList.index)
                        Collections.swap(nextWorkingList.list, nextWorkingList.index, i);
                    nextWorkingList.index++;
                }
            }
        }
    }

    private void clearQueue() {
        if (currentWorkingList != null) {
            if (nextWorkingList != null) {
                nextWorkingList.clear();
                nextWorkingList = null;
            }
            currentWorkingList.clear();
            currentWorkingList = null;
        }
    }

    public void updateComponentTreeUI(Component root) {
        if (root == null)
            return;
        SeahorseLookAndFeel laf = LAFUtil.getCurrent();
        // Work queued for another look and feel is dropped before collecting.
        if (currentLaf != laf) {
            clearQueue();
            currentLaf = laf;
        }
        List<JComponent> allRootComponents = collectComponents(root, laf);
        if (allRootComponents != null)
            if (updateImmediately(root, allRootComponents)) {
                for (JComponent c : allRootComponents)
                    LAFUtil.updateUIIfNeeded(c, laf);
            }
            else if (nextWorkingList != null) {
                nextWorkingList.list.addAll(allRootComponents);
            } else if (currentWorkingList != null) {
                nextWorkingList = new UIUpdateTask(allRootComponents);
            } else {
                currentWorkingList = new UIUpdateTask(allRootComponents);
                queueUpdateComponents();
            }
    }
    
    private static boolean updateImmediately(Component root, List<JComponent> allRootComponents) {
        // Fewer than 10 components to update are handled at once: 9 go straight through, while 10
        // are queued.
        return root instanceof ListCellRenderer || root instanceof TableCellRenderer || allRootComponents.size() < 10;
    }

    /**
     * Walks the tree breadth first, also visiting each component's popup menu and a JMenu's menu
     * components. Returns null rather than an empty list when nothing needs an update; 30,000 is
     * only a presize used for windows.
     */
    private List<JComponent> collectComponents(Component root, SeahorseLookAndFeel currentLaf) {
        Deque<Component> toCollect = new ArrayDeque<>();
        List<JComponent> componentList = null;
        for (toCollect.addLast(root); !toCollect.isEmpty(); ) {
            Component c = toCollect.removeFirst();
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                if (LAFUtil.shouldUpdateUI(jc, currentLaf) && notInQueue(jc)) {
                    if (componentList == null)
                        componentList = new ArrayList<>(root instanceof Window ? 30_000 : 50);
                    componentList.add(jc);
                }
                JPopupMenu jpm = jc.getComponentPopupMenu();
                if (jpm != null)
                    toCollect.addLast(jpm);
            }
            Component[] children = null;
            if (c instanceof JMenu)
                children = ((JMenu) c).getMenuComponents();
            else if (c instanceof Container)
                children = ((Container) c).getComponents();
            if (children != null)
                for (Component child : children)
                    toCollect.addLast(child);
        }
        return componentList;
    }
    
    private boolean notInQueue(JComponent jc) {
        // Searches both whole lists, including entries already updated in the current run, so the
        // cost grows with the queue length.
        return (currentWorkingList == null || !currentWorkingList.list.contains(jc)) &&
            (nextWorkingList == null || !nextWorkingList.list.contains(jc));
    }

    private void queueUpdateComponents() {
        if (!workerInQueue) {
            workerInQueue = true;
            SwingUtilities.invokeLater(worker);
        }
    }
}
