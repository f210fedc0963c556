/*
 * Supplies a time-sales table column header that is edited and drawn through combo boxes styled
 * with the table header's colors. Subclasses provide the list renderer, the tooltip text and
 * handlePopupClick, which receives the selected item. reRegisterListener wires the editor combo
 * box to a table: a mouse adapter and a popup listener share one AtomicBoolean flag. When the
 * popup closes, that flag decides whether editing simply stops or the selection goes to
 * handlePopupClick. The table is held only weakly, so a closing popup does nothing once the table
 * is gone.
 */
package com.fenvetro.tos.ui.user.tsales;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.tables.DefaultTableColumnWithEditableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class JComboEditableColumnHeader<T> extends DefaultTableColumnWithEditableHeader<TimeSalesTable> implements LAFAware {

    /**
     * Shared by every combo box this class creates. Both the dark and the bright variant give the
     * arrow button the header background, make its border transparent and take the text foreground
     * from the header, so the combo box blends into the column header.
     */
    private static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<>() {

        @Override
        public ComboBoxColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                // Read once, when the scheme object is built, so it reflects the look and feel
                // passed in at that moment.
                private final ComponentColorScheme headerColorScheme = laf.getColorScheme().getTableHeaderRendererColorScheme();

                @Override
                public ButtonColorScheme getButtonColorScheme() {
                    // A new wrapper is built on each call, around the parent's button scheme,
                    // overriding only the background.
                    return new DarkButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                        @Override
                        public Color getBackgroundColor() {
                            return headerColorScheme.getBackgroundColor();
                        }
                    };
                }

                public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                    // The focused and shadow colors both delegate to getBorderColor, so all three
                    // border states resolve to the palette's transparent color and no ring or
                    // shadow shows around the button.
                    return new DarkBorderColorScheme(colorPalette){

                        public Color getBorderColor() {
                            return colorPalette.getTransparent();
                        }

                        public Color getFocusedBorderColor() {
                            return getBorderColor();
                        }

                        public Color getBorderShadowColor() {
                            return getBorderColor();
                        }
                    };
                }

                public TextInputColorScheme getTextInputColorScheme() {
                    // Starts from the icon button scheme and overrides only the foreground, so the
                    // text color follows the header's foreground.
                    return new DarkComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                        public Color getTextInputForeground() {
                            return headerColorScheme.getForegroundColor();
                        }
                    };
                }
            };
        }

        @Override
        public ComboBoxColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            // Mirrors the dark variant, built on the bright base classes.
            return new BrightComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                private final ComponentColorScheme headerColorScheme = laf.getColorScheme().getTableHeaderRendererColorScheme();

                @Override
                public ButtonColorScheme getButtonColorScheme() {
                    return new BrightButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                        @Override
                        public Color getBackgroundColor() {
                            return headerColorScheme.getBackgroundColor();
                        }
                    };
                }

                public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                    return new BrightBorderColorScheme(colorPalette){

                        public Color getBorderColor() {
                            return colorPalette.getTransparent();
                        }

                        public Color getFocusedBorderColor() {
                            return getBorderColor();
                        }

                        public Color getBorderShadowColor() {
                            return getBorderColor();
                        }
                    };
                }

                public TextInputColorScheme getTextInputColorScheme() {
                    return new BrightComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                        public Color getTextInputForeground() {
                            return headerColorScheme.getForegroundColor();
                        }
                    };
                }
            };
        }
    };


    /**
     * These initializers call the overridable createComboBox, and through it the abstract
     * createComboBoxRenderer, before a subclass constructor body runs, so subclass fields are not
     * yet assigned at that point.
     */
    protected final JComboBox<T> editor = createComboBox();
    protected final JComboBox<T> renderer = createComboBox();

    /**
     * The table the editor listeners were last wired to, compared by identity in
     * reRegisterListener.
     */
    private TimeSalesTable currentEditedTable;

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Each combo box is refreshed on its own, so both pick up the new color schemes.
        LAFUtil.updateComponentTreeUI(editor);
        LAFUtil.updateComponentTreeUI(renderer);
    }

    protected JComboBox<T> createComboBox() {
        FlatComboBox<T> result = UIName.set(new FlatComboBox<>() {
            @Override
            public String getToolTipText() {
                // A tooltip appears only when the content is clipped: for example, a preferred
                // width of 120 against an actual width of 80 yields the subclass text, while 80
                // against 120 yields null and no tooltip.
                if (getPreferredSize().width > getWidth()) {
                    return getComboBoxToolTipText((T) getSelectedItem());
                }
                return null;
            }
        }, "JComboEditableColumnHeader.1");
        result.setColorSchemeGetter(COLOR_SCHEME_GETTER);
        // Not focusable, so clicking the header combo box does not take keyboard focus.
        result.setFocusable(false);
        result.setMaximumRowCount(10);
        result.setAlignmentX(Component.RIGHT_ALIGNMENT);
        result.setRenderer(createComboBoxRenderer());
        return result;
    }

    protected abstract ListCellRenderer<? super T> createComboBoxRenderer();
    protected abstract String getComboBoxToolTipText(T value);

    private void registerListener(TimeSalesTable table) {
        // A mouse press on the combo box or a cancelled popup sets this flag; the popup closing that follows
        // then only stops editing instead of handling the selected item.
        AtomicBoolean ignoreComboBoxPopupClosing = new AtomicBoolean(false);

        // Removes all mouse listeners, adds the new adapter, then re-adds the others except
        // adapters from an earlier registration. The new adapter thus comes first in registration
        // order, and only one adapter ever holds a flag.
        MouseListener[] mouseListeners = editor.getMouseListeners();
        for (MouseListener mouseListener : mouseListeners) {
            editor.removeMouseListener(mouseListener);
        }
        editor.addMouseListener(new ComboEditableColumnHeaderMouseAdapter(ignoreComboBoxPopupClosing));
        for (MouseListener mouseListener : mouseListeners) {
            if (!(mouseListener instanceof ComboEditableColumnHeaderMouseAdapter)) {
                editor.addMouseListener(mouseListener);
            }
        }

        // Only this class's popup listeners are removed, so a repeat registration replaces the old
        // listener instead of adding a second one that would handle the same close.
        PopupMenuListener[] popupMenuListeners = editor.getPopupMenuListeners();
        for (PopupMenuListener listener : popupMenuListeners) {
            if (listener instanceof JComboEditableColumnHeader.ComboEditableColumnHeaderPopupMenuListener) {
                editor.removePopupMenuListener(listener);
            }
        }
        // A weak reference keeps the listener from holding the table alive once it would otherwise
        // be collected.
        WeakReference<TimeSalesTable> reference = new WeakReference<>(table);
        editor.addPopupMenuListener(new ComboEditableColumnHeaderPopupMenuListener(ignoreComboBoxPopupClosing, reference, editor));
    }

    /**
     * Called only when the popup closed with no mouse press on the combo box or cancel since it
     * opened, and a non-null item is selected.
     */
    protected abstract void handlePopupClick(TimeSalesTable table, JComboBox<T> comboBox, Object selectedItem);

    private static class ComboEditableColumnHeaderMouseAdapter extends MouseAdapter {
        private final AtomicBoolean ignoreComboBoxPopupClosing;

        public ComboEditableColumnHeaderMouseAdapter(AtomicBoolean ignoreComboBoxPopupClosing) {
            this.ignoreComboBoxPopupClosing = ignoreComboBoxPopupClosing;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // A press on the combo box itself, such as one that closes an open popup, marks the
            // next close as not being a selection. Clicks on list items happen in the popup, not
            // on this component, so they leave the flag false.
            ignoreComboBoxPopupClosing.set(true);
        }
    }

    private class ComboEditableColumnHeaderPopupMenuListener implements PopupMenuListener {
        private final AtomicBoolean ignoreComboBoxPopupClosing;
        private final WeakReference<TimeSalesTable> reference;
        private final JComboBox<T> comboBox;

        private ComboEditableColumnHeaderPopupMenuListener(AtomicBoolean ignoreComboBoxPopupClosing,
                                                           WeakReference<TimeSalesTable> reference,
                                                           JComboBox<T> comboBox) {
            this.ignoreComboBoxPopupClosing = ignoreComboBoxPopupClosing;
            this.reference = reference;
            this.comboBox = comboBox;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Cleared on every opening, so the press that opened the popup does not suppress the
            // selection made afterwards.
            ignoreComboBoxPopupClosing.set(false);
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // If the table was collected, nothing is done, not even stopping the edit.
            TimeSalesTable table = reference.get();
            if (table == null) {
                return;
            }
            if (ignoreComboBoxPopupClosing.get()) {
                stopCellEditing(table);
                return;
            }
            Object selectedItem = comboBox.getSelectedItem();
            // An empty model or no selection ends editing without calling the subclass.
            if (selectedItem == null) {
                stopCellEditing(table);
                return;
            }

            handlePopupClick(table, comboBox, selectedItem);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // Marks the coming close as a dismissal rather than a choice.
            ignoreComboBoxPopupClosing.set(true);
        }
    }

    /**
     * Passing the same table again keeps the existing listeners. A different table replaces the
     * popup listener, so later selections go to the new table. A null table yields a null
     * reference, so closes are then ignored.
     */
    protected void reRegisterListener(TimeSalesTable table) {
        if (currentEditedTable != table) {
            registerListener(table);
            currentEditedTable = table;
        }
    }
}
