/*
 * Shows a vertical list of names on the left and, in the center, a CardLayout panel whose visible
 * card follows the list selection. Each add(name, comp) appends the name to the list model and
 * registers the component as a card under that same name, so each name is both a list entry and a
 * card key. When the selection is cleared, the first entry's card is shown if there is one.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.renderer.list.AdvancedListCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListCardPanel extends JPanel implements LAFAware, ListSelectionListener {

    /**
     * These sizes are static and shared by all instances; they are read when the border and the
     * list are built, so values recomputed later reach only panels created afterwards.
     */
    private static int LIST_WIDTH = UIMetrics.convertFSToPixels(14);
    private static int ITEM_H_GAP = UIMetrics.convertFSToPixels(0.4f);
    private static int ITEM_W_GAP = UIMetrics.getScaledSize(8);
    private static int BORDER_GAP = UIMetrics.convertFSToPixels(1);

    private final JPanel mainPanel;

    private final CardLayout cardLayout;
    private final DefaultListModel<String> listModel;
    private final JList<String> list;

    public ListCardPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(BORDER_GAP, BORDER_GAP, BORDER_GAP, BORDER_GAP));

        // main content panel
        mainPanel = UIName.set(new JPanel(cardLayout = new CardLayout()), "ListCardPanel.2");
        add(mainPanel, BorderLayout.CENTER);

        listModel = new DefaultListModel<>();
        list = createListComponent(listModel);
        list.addListSelectionListener(this);

        JScrollPane scrollPane = UIName.set(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ListCardPanel.4");
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.WEST);
    }

    private static JList<String> createListComponent(ListModel<String> model) {
        JList<String> list = UIName.set(new JList<>(model), "ListCardPanel.3");
        list.setCellRenderer(UIName.set(new AdvancedListCellRenderer(
            BorderFactory.createEmptyBorder(ITEM_H_GAP, ITEM_W_GAP, ITEM_H_GAP, ITEM_W_GAP)), "ListCardPanel.1"));
        // A fixed cell width keeps the list column at LIST_WIDTH however long the names are.
        list.setFixedCellWidth(LIST_WIDTH);
        return list;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (list.getSelectedValue() != null) {
            cardLayout.show(mainPanel, list.getSelectedValue());
        } else {
            if (list.getModel().getSize() > 0) {
                cardLayout.show(mainPanel, list.getModel().getElementAt(0));
            }
        }
    }

    /**
     * Overrides Container.add(String, Component), so tabs go into the card panel instead of this
     * BorderLayout panel; the constructor's add(Component, Object) calls use another overload and
     * are unaffected.
     */
    @Override
    public Component add(String name, Component comp) {
        listModel.addElement(name);
        mainPanel.add(comp, name);
        if (list.getComponentCount() == 1) {
            list.setSelectedIndex(0);
        }
        return comp;
    }

    /**
     * listModel.removeElement drops only the first entry with a matching name.
     */
    public void remove(String name, Component comp) {
        listModel.removeElement(name);
        mainPanel.remove(comp);
    }

    /**
     * The loop does not stop at a match, so with duplicate names the last one is selected; an
     * unknown name leaves the selection as it is.
     */
    void setCurrentTab(String name) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            String tabName = list.getModel().getElementAt(i);
            if (name.equals(tabName)) {
                list.setSelectedIndex(i);
            }
        }
    }

    /**
     * Recomputes the shared sizes for the new look and feel; components already built keep the
     * borders and width they were given.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LIST_WIDTH = UIMetrics.convertFSToPixels(14);
        ITEM_H_GAP = UIMetrics.convertFSToPixels(0.4f);
        ITEM_W_GAP = UIMetrics.getScaledSize(8);
        BORDER_GAP = UIMetrics.convertFSToPixels(1);
    }

}
