package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Renders list items as text with an icon given by {@link #getRightIcon(Object)} (the default icon
 * when it gives none). Tells whether a mouse event hit the icon of the item under it.
 */
public class ListCellWithIconsRenderer<T> extends JPanel implements ListCellRenderer<T> {

    protected final JLabel label = new JLabel();
    private final Icon defaultIcon;

    /**
     * @param defaultIcon the icon of items without one of their own; may be null
     * @param iconTextGap the gap in pixels between icon and text
     */
    public ListCellWithIconsRenderer(Icon defaultIcon, int iconTextGap) {
        super(new BorderLayout());
        this.defaultIcon = defaultIcon;
        label.setIconTextGap(iconTextGap);
        label.setHorizontalTextPosition(JLabel.LEADING);
        add(label, BorderLayout.CENTER);
    }

    public void setHorizontalTextPosition(int textPosition) {
        label.setHorizontalTextPosition(textPosition);
    }

    /**
     * @return the icon of the item, or null for none
     */
    protected Icon getRightIcon(Object value) {
        return null;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        label.setForeground(getForeground());
        label.setFont(list.getFont());
        label.setText(value == null ? "" : value.toString());
        Icon icon = value == null ? null : getRightIcon(value);
        label.setIcon(icon != null ? icon : defaultIcon);
        setEnabled(list.isEnabled());
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
        return this;
    }

    /**
     * @return true if the event lies on the icon of the item under it
     */
    public boolean isRightIconArea(MouseEvent e, JList<?> list) {
        int index = getIndexOnPoint(list, e.getPoint());
        if (index < 0)
            return false;
        @SuppressWarnings("unchecked")
        T value = (T) list.getModel().getElementAt(index);
        Icon icon = getRightIcon(value);
        if (icon == null)
            return false;
        Rectangle cell = list.getCellBounds(index, index);
        @SuppressWarnings("unchecked")
        Component c = getListCellRendererComponent((JList<? extends T>) list, value, index, false, false);
        c.setBounds(0, 0, cell.width, cell.height);
        c.doLayout();
        Rectangle view = label.getBounds();
        Rectangle iconRect = new Rectangle();
        SwingUtilities.layoutCompoundLabel(label, label.getFontMetrics(label.getFont()), label.getText(), icon,
            label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
            label.getHorizontalTextPosition(), new Rectangle(0, 0, view.width, view.height), iconRect,
            new Rectangle(), label.getIconTextGap());
        iconRect.translate(cell.x + view.x, cell.y + view.y);
        return iconRect.contains(e.getPoint());
    }

    /**
     * @return the index of the item whose cell holds the point, or -1
     */
    public static int getIndexOnPoint(JList<?> list, Point p) {
        int index = list.locationToIndex(p);
        if (index < 0)
            return -1;
        Rectangle cell = list.getCellBounds(index, index);
        return cell != null && cell.contains(p) ? index : -1;
    }
}
