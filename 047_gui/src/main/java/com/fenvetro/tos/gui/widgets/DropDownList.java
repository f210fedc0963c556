package com.fenvetro.tos.gui.widgets;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Lists in drop-down panels stacked one under another, each found by its key. At most one of the
 * lists holds a selection: selecting in one clears the others.
 */
public class DropDownList<K> {

    private final JPanel content = new JPanel();
    private final Map<K, JList<Object>> lists = new LinkedHashMap<>();

    public DropDownList() {
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    }

    /**
     * @return the panel holding the drop-down panels
     */
    public JComponent getContent() {
        return content;
    }

    /**
     * Adds a drop-down panel with an empty list (of a {@link DefaultListModel}) for the key.
     */
    public DropDownPanel createDropDownPanel(K key, String header) {
        JList<Object> list = new JList<>(new DefaultListModel<>());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !list.isSelectionEmpty())
                unselectOtherLists(list);
        });
        lists.put(key, list);
        DropDownPanel panel = createDropDownPanel(header, list);
        panel.setExpanded(true);
        content.add(panel);
        return panel;
    }

    /**
     * Makes the drop-down panel around a list.
     */
    protected DropDownPanel createDropDownPanel(String header, JComponent content) {
        return new DropDownPanel(header, null, content);
    }

    /**
     * @return the list of the key, or null
     */
    @SuppressWarnings("unchecked")
    public <E> JList<E> getJList(K key) {
        return (JList<E>) (JList<?>) lists.get(key);
    }

    /**
     * @return the value selected in any of the lists, or null
     */
    public Object getSelectedValue() {
        for (JList<Object> list : lists.values()) {
            if (!list.isSelectionEmpty())
                return list.getSelectedValue();
        }
        return null;
    }

    /**
     * Clears the selection of every list but the given one.
     */
    public void unselectOtherLists(JList<?> keep) {
        for (JList<Object> list : lists.values()) {
            if (list != keep && !list.isSelectionEmpty())
                list.clearSelection();
        }
    }
}
