/*
 * Keeps a combo box from committing a choice made with the keys until the user confirms it. A key
 * press records the item selected before the first key and mutes view notifications while the key
 * is held, and the renderer keeps drawing that recorded item in the closed box. On release with
 * the popup closed, Enter keeps the new choice and any other key restores the recorded item.
 * Losing focus or canceling the popup also restores it.
 */
package com.fenvetro.tos.ui.user.ieditor.impl;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.user.ieditor.OrderWizardViewListener;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// combo box that rolls back keyboard selection when focus is lost or the popup is canceled
public class TightOnSelectionComboBox<E> extends CustomComboBox<E> {

    /**
     * True only between keyPressed and keyReleased; while set, view listeners get no dataChanged
     * and the closed box shows the recorded item.
     */
    private boolean ignoreStateChange;
    /**
     * Selection from before the current keyboard sequence; null means there is nothing to roll
     * back. Only the first key press sets it, so repeated keys keep the oldest value.
     */
    private E initialComboBoxItem;
    /**
     * A SwingConstants value applied to the default renderer when that renderer is a JLabel.
     */
    private final int horizontalAlignment;

    public TightOnSelectionComboBox() {
        this(SwingConstants.LEFT);
    }

    public TightOnSelectionComboBox(int horizontalAlignment) {
        super();
        this.horizontalAlignment = horizontalAlignment;
        initRenderer();
        initKeyListener();
        initFocusListener();
        initPopupListener();
    }

    /**
     * Action events raised while a key is held are dropped, so the listener hears only selections
     * made after release, such as an Enter commit or a rollback.
     */
    public void addViewListener(OrderWizardViewListener<E> viewListener) {
        addActionListener(e -> {
            if (!ignoreStateChange) {
                viewListener.dataChanged((E) getSelectedItem());
            }
        });
    }

    /**
     * An index below zero is the closed box's own display rather than a popup row, so only that
     * cell shows the recorded item; popup rows draw their real values.
     */
    protected E getValueToDraw(E value, int index) {
        return (ignoreStateChange &&
            (initialComboBoxItem != null) &&
            (index < 0)) ? initialComboBoxItem : value;
    }

    private void initRenderer() {
        setRenderer(new ListCellRenderer<E>() {

            // Read once, before setRenderer installs this renderer, so calls are passed to the
            // previous renderer and never come back to this one.
            private final ListCellRenderer<? super E> defaultRenderer = TightOnSelectionComboBox.this.getRenderer();

            {
                if (defaultRenderer instanceof JLabel) {
                    ((JLabel)defaultRenderer).setHorizontalAlignment(horizontalAlignment);
                }
            }

            @Override
            public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                value = getValueToDraw(value, index);
                return defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    private void initKeyListener() {
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (initialComboBoxItem == null) {
                    initialComboBoxItem = (E) getSelectedItem();
                }
                ignoreStateChange = true;
            }

            @Override
            public void keyReleased(KeyEvent e) {
                ignoreStateChange = false;

                // While the popup is open the recorded item is kept, so a later popup cancel or
                // focus loss can still restore it.
                if (isPopupVisible()) {
                    return; // ignore all actions when popup is visible
                }
                // With the popup closed, Enter takes the keyboard choice and any other key rolls
                // it back; clearing the capture stops a later focus loss from rolling it back.
                setSelectedItem((e.getKeyCode() != KeyEvent.VK_ENTER) && (initialComboBoxItem != null) ?
                    initialComboBoxItem : getSelectedItem());
                initialComboBoxItem = null;
                repaint();
            }
        });
    }

    private void initFocusListener() {
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // nothing
            }

            public void focusLost(FocusEvent e) {
                rollbackIfNecessary();
            }
        });
    }

    private void initPopupListener() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

            public void popupMenuCanceled(PopupMenuEvent e) {
                rollbackIfNecessary();
            }
        });
    }

    /**
     * Shared by focus loss and popup cancel; with nothing recorded there is nothing to undo.
     */
    private void rollbackIfNecessary() {
        if (initialComboBoxItem == null) {
            return;
        }
        setSelectedItem(initialComboBoxItem);
        initialComboBoxItem = null;
    }

}
