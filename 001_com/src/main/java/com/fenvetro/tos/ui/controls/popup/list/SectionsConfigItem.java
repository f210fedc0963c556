/*
 * Builds one row of a sections configuration popup: an optional leading checkbox or lock icon, a
 * stretching name label, and an optional trailing close button or lock icon. Gaps and height are
 * given in font-size units and turned into pixels through the current Seahorse look and feel, with
 * fixed fallbacks when none is found. Colors come from the getters in SectionsConfigItemGetters.
 * Mouse listeners switch between the normal and hover getter sets for draggable items. Selecting
 * the row hides its children and draws a line border. The enabled flag is read from the model
 * once, in the constructor.
 */
package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.ImageUtil;
import com.fenvetro.tos.widgets.MouseTransparentLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JRootPane;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SectionsConfigItem<T> extends AbstractSectionsConfigItem<T> {

    /**
     * Row height in font-size units; getPixelsSize converts it, and DEFAULT_HEIGHT is used when no
     * look and feel is found.
     */
    private static final float FS_HEIGHT = 2.2f;
    /**
     * Selection border thickness in font-size units; without a look and feel the border is 1
     * pixel.
     */
    private static final float FS_BORDER_THINKNESS = 0.1f;
    /**
     * Computed once when the class loads, from the size of a Font built with no attributes. If
     * that size is 12, then 12 * 2.2 = 26.4, which truncates to 26.
     */
    private static final int DEFAULT_HEIGHT = getDefaultHeight();

    /**
     * Always present, and always placed second in the layout.
     */
    @NotNull
    private final CustomLabel label;
    /**
     * Leading lock icon, set only when switching is supported but the item is not switchable. A
     * trailing lock icon is not kept here, so hover recoloring never reaches it.
     */
    @Nullable
    private final CustomLabel switchLockIcon;
    /**
     * Set only when removing is supported and the item is removable.
     */
    @Nullable
    private final IconButton closeButton;
    /**
     * Set only when the item is switchable, so at most one of this and switchLockIcon is non-null.
     */
    @Nullable
    private final Component checkbox;

    /**
     * The layout, color getter and preferred size are set before any child is added, so
     * createPreferredSize keeps the width the empty panel reports.
     */
    public SectionsConfigItem(AbstractSectionsConfigPanel<T> parent, PopupMenuItemModel<T> model) {
        super(parent, model);
        setLayout(new MigLayout(createLayoutConstraint()));
        setColorSchemeGetter(SectionsConfigItemGetters.DEFAULT_COLOR_SCHEME_GETTER);
        setPreferredSize(createPreferredSize());

        // Captured once; the closures and getter choices below keep using this value.
        boolean enabled = model.isEnabled();

        // Leading slot: a checkbox when switchable, a lock icon when not, and nothing at all when
        // switching is unsupported. The gap constraint puts the icon-text gap on its right side.
        if (model.isSwitchingSupported()) {
            Component component;
            if (model.isSwitchable()) {
                switchLockIcon = null;
                checkbox = createCheckBox();
                component = checkbox;
            } else {
                switchLockIcon = createLockIcon(enabled);
                checkbox = null;
                component = switchLockIcon;
            }
            add(component, getIconTextGapConstraint());
        } else {
            switchLockIcon = null;
            checkbox = null;
        }

        // "grow, push" makes the label take all the width the two side slots leave.
        label = createLabel(enabled);
        add(label, "grow, push");

        // Trailing slot follows the same pattern: a close button, a lock icon that only shows
        // removal is blocked, or nothing.
        if (model.isRemovingSupported()) {
            if (model.isRemovable()) {
                closeButton = createCloseButton(enabled);
                add(closeButton);
            } else {
                closeButton = null;
                add(createLockIcon(enabled));
            }
        } else {
            closeButton = null;
        }

        setOpaque(false);
        setEnabled(enabled);

        // Must run after the checkbox field is assigned, because the listener setup reads it.
        addMouseListeners(parent, enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (switchLockIcon != null) {
            switchLockIcon.setEnabled(enabled);
        }
        if (closeButton != null) {
            closeButton.setEnabled(enabled);
        }
        if (checkbox != null) {
            checkbox.setEnabled(enabled);
        }
    }

    /**
     * Hover colors are applied only for draggable models. The enabled argument picks which of the
     * two getter sets to use.
     */
    private void addMouseListeners(Component parent, boolean enabled) {
        TransparentMouseListenerAdapter mouseListenerAdapter = new TransparentMouseListenerAdapter(this, parent) {
            // Remembers whether the pointer is inside the row, so mouseReleased can restore the
            // right colors after a drag ends.
            private boolean entered;

            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                entered = true;
                if (getModel().isDraggable()) {
                    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) { // no hover while the left button is held
                        setHoverColorGetters(enabled);
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                entered = false;
                if (getModel().isDraggable()) {
                    setNormalColorGetters(enabled);
                }
            }

            // After a drag, shows hover colors if the pointer ended inside the row and normal
            // colors if it ended outside.
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                if (getModel().isDraggable()) {
                    if (entered) {
                        setHoverColorGetters(enabled);
                    } else {
                        setNormalColorGetters(enabled);
                    }
                }
            }
        };

        // The checkbox gets its own mouse events, so this adapter re-applies hover while the
        // pointer is over it. Its exit handler resets to normal colors even for models that are
        // not draggable.
        MouseAdapter checkboxMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (getModel().isDraggable()) {
                    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) { // no hover while the left button is held
                        setHoverColorGetters(enabled);
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setNormalColorGetters(enabled);
            }
        };

        // Registered for both click and motion events on the row panel itself.
        addMouseListener(mouseListenerAdapter);
        addMouseMotionListener(mouseListenerAdapter);
        if (checkbox != null) {
            checkbox.addMouseListener(checkboxMouseAdapter);
        }
    }

    /**
     * Keeps the current preferred width and replaces only the height with FS_HEIGHT converted to
     * pixels.
     */
    private Dimension createPreferredSize() {
        Dimension prefSize = getPreferredSize();
        int newPrefHeight = getPixelsSize(FS_HEIGHT, DEFAULT_HEIGHT);
        return new Dimension(prefSize.width, newPrefHeight);
    }

    /**
     * The button's preferred width is shrunk to its icon width, and its border is zero, so it
     * takes no more space than the glyph.
     */
    private IconButton createCloseButton(boolean enabled) {
        IconButton button = UIName.set(new IconButton(IconFontCharacter.BIG_CLOSE),
                "SectionsConfigItem.3");
        button.setColorSchemeGetter(enabled ? SectionsConfigItemGetters.CLOSE_BUTTON_COLOR_GETTER_ENABLED :
                SectionsConfigItemGetters.CLOSE_BUTTON_COLOR_GETTER_DISABLED);
        button.setSizeSchemeGetter(SectionsConfigItemGetters.CLOSE_BUTTON_SIZE_SCHEME_GETTER);
        button.setPreferredSize(new Dimension(button.getIcon().getIconWidth(), button.getPreferredSize().height));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Focus moves to the root pane first, then removeItem runs, so focus does not stay
                // on this button.
                traverseFocus();
                removeItem();
            }

            private void traverseFocus() {
                JRootPane rootPane = getRootPane();
                if (rootPane != null) {
                    rootPane.requestFocus();
                }
            }
        });
        button.setBorder(new SeahorseEmptyBorder(0f));
        return button;
    }

    /**
     * A mouse-transparent label showing the model's menu name; draggable items get a custom hand
     * cursor over the label.
     */
    private CustomLabel createLabel(boolean enabled) {
        CustomLabel label = UIName.set(new MouseTransparentLabel(getModel().getMenuName()), "SectionsConfigItem.2");
        label.setColorSchemeGetter(enabled ? SectionsConfigItemGetters.LABEL_COLOR_SCHEME_GETTER_ENABLED :
                SectionsConfigItemGetters.LABEL_COLOR_SCHEME_GETTER_DISABLED);
        if (getModel().isDraggable()) {
            label.setCursor(createCursor("cursorHandOverDraggable"));
        }
        return label;
    }

    /**
     * Returns the look and feel's pixel size for a font-size value, or defaultValue when no
     * Seahorse look and feel is current.
     */
    private int getPixelsSize(float fontSizeValue, int defaultValue) {
        SeahorseLookAndFeel seahorseLookAndFeel = LAFUtil.getCurrent(this);
        if (seahorseLookAndFeel != null) {
            return seahorseLookAndFeel.getFontSizeResolver().convertFontSizeToPixels(fontSizeValue);
        }
        return defaultValue;
    }

    /**
     * The MigLayout component gap is 0 on the left and the menu item icon-text gap on the right.
     * With a gap of 6 pixels this returns "gap 0 6px"; without a look and feel it returns "gap 0
     * 0px".
     */
    private String getIconTextGapConstraint() {
        int iconGap = 0;
        SeahorseLookAndFeel seahorseLookAndFeel = LAFUtil.getCurrent(this);
        if (seahorseLookAndFeel != null) {
            float fsGap = LAFUtil.resolve(
                    seahorseLookAndFeel, SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER).getMenuItemIconTextGap();
            iconGap = seahorseLookAndFeel.getFontSizeResolver().convertFontSizeToPixels(fsGap);
        }
        return String.format("gap 0 %1$dpx", iconGap);
    }

    @NonNls
    private String createLayoutConstraint() {
        int gap = 0;
        SeahorseLookAndFeel seahorseLookAndFeel = LAFUtil.getCurrent(this);
        if (seahorseLookAndFeel != null) {
            float fsGap = LAFUtil.resolve(
                    seahorseLookAndFeel, SeahorseLabelDefaults.FLAT_LABEL_SIZE_SCHEME_GETTER).getLabelLeftGap();
            gap = seahorseLookAndFeel.getFontSizeResolver().convertFontSizeToPixels(fsGap);
        }
        return "fill, ins 0 " + gap + " 0 " + gap + ", gap 0";
    }

    @Override
    public void setSelected(boolean isSelected) {
        // while selected, hide all content and show only the border
        for (Component comp : getComponents()) {
            comp.setVisible(!isSelected);
        }
        // Resets to normal colors so a hover highlight does not survive selection or deselection.
        setNormalColorGetters(isEnabled());
        setBorder(isSelected ? new LineBorder(getSelectedBorderColor(), getPixelsSize(FS_BORDER_THINKNESS, 1)) : null);
    }

    /**
     * Falls back to the row's foreground color when no Seahorse look and feel is current.
     */
    private Color getSelectedBorderColor() {
        SeahorseLookAndFeel seahorseLookAndFeel = LAFUtil.getCurrent(this);
        if (seahorseLookAndFeel != null) {
            return LAFUtil.resolve(seahorseLookAndFeel, SectionsConfigItemGetters.BORDER_COLOR_SCHEME_GETTER);
        }
        return getForeground();
    }

    private void setNormalColorGetters(boolean enabled) {
        setColorGetters(SectionsConfigItemGetters.DEFAULT_COLOR_SCHEME_GETTER,
                enabled ? SectionsConfigItemGetters.LABEL_COLOR_SCHEME_GETTER_ENABLED :
                        SectionsConfigItemGetters.LABEL_COLOR_SCHEME_GETTER_DISABLED,
                enabled ? SectionsConfigItemGetters.ICON_COLOR_SCHEME_GETTER_ENABLED :
                        SectionsConfigItemGetters.ICON_COLOR_SCHEME_GETTER_DISABLED,
                enabled ? SectionsConfigItemGetters.CLOSE_BUTTON_COLOR_GETTER_ENABLED :
                        SectionsConfigItemGetters.CLOSE_BUTTON_COLOR_GETTER_DISABLED);
    }

    /**
     * The icon slot also gets the hover label getter, so a leading lock icon turns the same color
     * as the label on hover.
     */
    private void setHoverColorGetters(boolean enabled) {
        setColorGetters(SectionsConfigItemGetters.HOVER_COLOR_SCHEME_GETTER,
                enabled ? SectionsConfigItemGetters.HOVER_LABEL_COLOR_GETTER_ENABLED :
                        SectionsConfigItemGetters.HOVER_LABEL_COLOR_GETTER_DISABLED,
                enabled ? SectionsConfigItemGetters.HOVER_LABEL_COLOR_GETTER_ENABLED :
                        SectionsConfigItemGetters.HOVER_LABEL_COLOR_GETTER_DISABLED,
                enabled ? SectionsConfigItemGetters.HOVER_CLOSE_BTN_COLOR_GETTER_ENABLED :
                        SectionsConfigItemGetters.HOVER_CLOSE_BTN_COLOR_GETTER_DISABLED);
    }

    /**
     * Only the panel, label, leading lock icon and close button are recolored; the checkbox keeps
     * its own colors.
     */
    private void setColorGetters(ResourceGetter<ComponentColorScheme> panelGetter,
            ResourceGetter<ComponentColorScheme> labelGetter,
            ResourceGetter<ComponentColorScheme> iconGetter,
            ResourceGetter<ButtonColorScheme> closeButtonGetter) {
        setColorSchemeGetter(panelGetter);
        label.setColorSchemeGetter(labelGetter);
        if (switchLockIcon != null) {
            switchLockIcon.setColorSchemeGetter(iconGetter);
        }
        if (closeButton != null) {
            closeButton.setColorSchemeGetter(closeButtonGetter);
        }
    }

    /**
     * Static and public. The hotspot is the image's top-left corner, and the cursor name is fixed
     * regardless of the key.
     */
    public static Cursor createCursor(@NonNls String cursorIconKey) {
        Image cursorImage = ImageUtil.iconToImage(cursorIconKey);
        @NonNls String name = "AllProductsSetupMenuItemCursor";
        return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), name);
    }

    private Component createCheckBox() {
        JCheckBox checkBox = UIName.set(new JCheckBox(), "SectionsConfigItem.4");
        // The listener writes user clicks back to the model. The setSelected call below fires no
        // ActionEvent, so the initial sync from the model does not write back.
        checkBox.addActionListener(e -> getModel().setSwitchedOn(checkBox.isSelected()));
        checkBox.setSelected(getModel().isSwitchedOn());
        return checkBox;
    }

    private CustomLabel createLockIcon(boolean enabled) {
        CustomLabel label = UIName.set(new CustomLabel(SeahorseIconsCache.getIcon(IconFontCharacter.LOCK, false)), "SectionsConfigItem.1");
        label.setColorSchemeGetter(enabled ? SectionsConfigItemGetters.ICON_COLOR_SCHEME_GETTER_ENABLED :
                SectionsConfigItemGetters.ICON_COLOR_SCHEME_GETTER_DISABLED);
        setWidthFromCheckBox(label);
        return label;
    }

    /**
     * The checkbox made here is only measured and never added to the row.
     */
    private void setWidthFromCheckBox(Component target) {
        // give the target the width of a checkbox so that lock icons and checkboxes line up
        Component checkBox = createCheckBox();
        int newWidth = checkBox.getPreferredSize().width;
        target.setPreferredSize(new Dimension(newWidth, target.getPreferredSize().height));
    }

    /**
     * Used only for the static DEFAULT_HEIGHT, before any look and feel lookup is possible.
     */
    private static int getDefaultHeight() {
        return (int) (new Font(null).getSize() * FS_HEIGHT);
    }
}
