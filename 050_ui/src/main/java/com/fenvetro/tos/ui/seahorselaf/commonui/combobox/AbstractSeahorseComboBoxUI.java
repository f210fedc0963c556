/*
 * Supplies a combo box look-and-feel delegate on top of BasicComboBoxUI. The background colour
 * follows a state provider: pressed, hover or normal button colours, or text-input colours when
 * the box is editable. The current value is drawn over that background on a transparent renderer.
 * installUI builds its listener helpers before the base install runs, because the base install
 * calls back into installDefaults, installListeners and configureEditor, which use them. A model
 * listener and a property listener keep the arrow button enabled only while the model has items
 * and the box is enabled, and reapply border, fonts, colours, sizes and renderer when those
 * properties change. Sizes come from a layout size scheme in font-size units, with the base
 * calculation passed in as a default when the scheme does not define every part.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.CenteredPointOfInterestProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterest;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.ListDataListenerAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.ManualClosePopupListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxUI;

public abstract class AbstractSeahorseComboBoxUI extends BasicComboBoxUI implements PointOfInterest {

    /**
     * Shared with subclasses; it provides the layout size schemes, the font-size converter and the
     * properties tracker used throughout.
     */
    protected final UIContext uiContext;

    /**
     * These three helpers are created in installUI and set to null in uninstallListeners, so they
     * exist only while the UI is installed.
     */
    protected RepaintOnFocusListener repaintOnFocusListener;
    protected ComboBoxHoverRepaintListener hoverAndRepaintListener;
    protected ComboBoxPopupMenuListener popupMenuListener;
    /**
     * Final and created once in the constructor, so the same instance can be removed from an old
     * model when the "model" property changes.
     */
    protected final ListDataListener modelListener;
    /**
     * Supplies the pressed and hover state read by getComboBoxBackground; a new one is made on
     * each installUI and it is cleared in uninstallUI.
     */
    protected ButtonStateProvider<JComboBox<?>> stateProvider;
    protected final FocusStateProvider<JComboBox<?>> focusProvider;

    protected PropertyChangeListener comboBoxPropertyChangeListener;

    protected AbstractSeahorseComboBoxUI(UIContext uiContext) {
        this.uiContext = uiContext;
        this.focusProvider = createFocusProvider();
        // Any change the model reports re-evaluates the arrow button; for example, a model emptied
        // to zero items disables it.
        this.modelListener = (ListDataListenerAdapter) e -> updateArrowButtonEnabled();
    }

    /**
     * Called from the constructor, so an override runs before subclass fields are assigned and
     * must not depend on them.
     */
    protected FocusStateProvider<JComboBox<?>> createFocusProvider() {
        return DefaultFocusProvider.getInstance();
    }

    @Override
    public void installUI(final JComponent c) {
        // The helpers must exist before super.installUI, which calls installListeners (using
        // popupMenuListener) and configureEditor (using repaintOnFocusListener);
        // applyEditableProperty below also needs hoverAndRepaintListener.
        repaintOnFocusListener = new RepaintOnFocusListener(c);
        hoverAndRepaintListener = new ComboBoxHoverRepaintListener((JComboBox<?>) c);
        this.stateProvider = new ComboBoxFocusStateProvider(hoverAndRepaintListener, arrowButton);
        this.popupMenuListener = new ComboBoxPopupMenuListener(this, (JComboBox<?>) c);
        super.installUI(c);
        // Update arrow button initially
        updateArrowButtonEnabled();
        // Apply arrow button tool tip
        applyArrowButtonToolTip();
        // Apply editable property
        applyEditableProperty();
        // Install properties tracker
        uiContext.getPropertiesTracker().install(c);
        // The same shared listener is also added to the arrow button and the editor in their
        // configure methods.
        c.addMouseListener(ManualClosePopupListener.INSTANCE);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The background goes first so the transparent current value drawn by paint lands on top
        // of it.
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        // Rounding and arc multiplier come from the button size scheme in both editable and
        // non-editable modes, while the colour comes from getComboBoxBackground.
        ButtonSizeScheme sizeScheme = resolveButtonSizeScheme();
         SeahorseDrawing.drawBackground(g, c,
                 getComboBoxBackground(),
                 uiContext.getFontSizeConverter(),
                 sizeScheme.getRounding(),
                 sizeScheme.getBorderArcMultiplier());
     }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // The renderer is wrapped here and again on every "renderer" property change, so a
        // renderer set later is handled the same way.
        wrapRendererIfNeeded();
        AwrySwingUtil.setForceFalseOpaque(comboBox);
        applyFontSettings(comboBox);
        updateRightGapNoArrowButton();
    }

    protected void updateBorder() {
        // Called from applyEditableProperty, so the border is rebuilt each time the editable flag
        // changes and createBorder may depend on it.
        SeahorseUIUtil.installBorder(comboBox, createBorder());
    }

    @Override
    public void uninstallUI(JComponent c) {
        AwrySwingUtil.uninstallDoNotCancelPopup(c);
        AwrySwingUtil.clearForceFalseOpaque(comboBox);
        uiContext.getPropertiesTracker().uninstall(c);
        // The popup menu listener is detached from the popup before the base uninstall runs.
        if (popup instanceof JPopupMenu && popupMenuListener != null) {
            ((JPopupMenu) popup).removePopupMenuListener(popupMenuListener);
        }
        super.uninstallUI(c);
        // Cleared after the base uninstall; the next installUI creates a fresh provider.
        this.stateProvider = null;
    }

    /**
     * The popup's mouse listener is removed first and added back only when enabled, so it is never
     * registered twice and a disabled arrow cannot open the popup through it; nothing happens
     * while no arrow button exists.
     */
    protected void updateArrowButtonEnabled() {
        if (arrowButton != null) {
            boolean enabled = isArrowButtonEnabled();
            arrowButton.setEnabled(enabled);
            MouseListener mouseListener = popup.getMouseListener();
            arrowButton.removeMouseListener(mouseListener);
            if (enabled) {
                arrowButton.addMouseListener(mouseListener);
            }
        }
    }

    protected boolean isArrowButtonEnabled() {
        ComboBoxModel<?> model = comboBox.getModel();
        // An enabled box with an empty model gives size 0, so the arrow stays disabled until an
        // item is added and modelListener fires.
        return model != null && model.getSize() > 0 && comboBox.isEnabled();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // Relies on installUI having created popupMenuListener before super.installUI reached this
        // method.
        this.popupMenuListener.installListeners();

        // Only the model present now gets the listener; later replacements are handled by the
        // "model" branch of the property listener.
        ComboBoxModel<?> model = comboBox.getModel();
        if (model != null) {
            model.addListDataListener(modelListener);
        }

        this.comboBoxPropertyChangeListener = createComboBoxPropertyChangeListener();
        // A subclass may return null from createComboBoxPropertyChangeListener to skip
        // registration.
        if (this.comboBoxPropertyChangeListener != null) {
            this.comboBox.addPropertyChangeListener(this.comboBoxPropertyChangeListener);
        }
    }

    /*
        Wraps a DefaultListCellRenderer into DefaultListCellRendererWrapper,
        keeping the UIResource marker if the original renderer had it
         */
    protected void wrapRendererIfNeeded() {
        ListCellRenderer<?> renderer = comboBox.getRenderer();
        if (renderer instanceof DefaultListCellRenderer) {
            if (renderer instanceof UIResource) {
                renderer = new DefaultListCellRendererWrapper.UIResource((DefaultListCellRenderer) renderer);
            } else {
                renderer = new DefaultListCellRendererWrapper((DefaultListCellRenderer) renderer);
            }
            comboBox.setRenderer((ListCellRenderer<Object>) renderer);
        }
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();

        this.popupMenuListener.uninstallListeners();

        // The helpers are nulled here, so a later install depends on installUI recreating them at
        // its start.
        hoverAndRepaintListener.uninstallListeners();
        hoverAndRepaintListener = null;
        repaintOnFocusListener = null;
        popupMenuListener = null;

        ComboBoxModel<?> model = comboBox.getModel();
        if (model != null) {
            model.removeListDataListener(modelListener);
        }

        // Removes the instance stored at install time.
        if (this.comboBoxPropertyChangeListener != null) {
            this.comboBox.removePropertyChangeListener(this.comboBoxPropertyChangeListener);
        }
    }

    @Override
    public void configureArrowButton() {
        super.configureArrowButton();
        arrowButton.addMouseListener(ManualClosePopupListener.INSTANCE);
        // The arrow button is kept out of the focus cycle, so clicking it does not take focus from
        // the combo box.
        arrowButton.setFocusable(false);
    }

    @Override
    public void unconfigureArrowButton() {
        super.unconfigureArrowButton();
        AwrySwingUtil.uninstallDoNotCancelPopup(arrowButton);
    }

    @Override
    protected void configureEditor() {
        super.configureEditor();
        if (editor instanceof JComponent) {
            editor.addMouseListener(ManualClosePopupListener.INSTANCE);
        }
        // The same repaintOnFocusListener instance is attached through the editor and removed the
        // same way in unconfigureEditor, so it must not be replaced between the two calls.
        ControlsUtil.addFocusListenerRecoursively(this.editor, this.repaintOnFocusListener);
    }

    @Override
    protected void unconfigureEditor() {
        super.unconfigureEditor();
        if (editor instanceof JComponent) {
            AwrySwingUtil.uninstallDoNotCancelPopup((JComponent) editor);
        }
        ControlsUtil.removeFocusListenerRecoursively(this.editor, this.repaintOnFocusListener);
    }

    /**
     * Paints only the current value; the background is painted separately in update(),
     * so the renderer component gets a transparent background
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        // Refreshed on every paint from the combo box's actual focus.
        hasFocus = comboBox.hasFocus();
        // In editable mode nothing is painted here, because the editor component shows the value
        // itself.
        if (!comboBox.isEditable()) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus);
        }
    }

    /**
     * Returns combo box background depending on its state
     */
    protected Color getComboBoxBackground() {
        ComboBoxColorScheme colorScheme = resolveColorScheme(comboBox);
        if (!comboBox.isEditable()) {
            ButtonColorScheme buttonColorScheme = colorScheme.getButtonColorScheme();
            // Pressed wins over hover; with ComboBoxFocusStateProvider an open popup counts as
            // pressed, so the box keeps the pressed colour while the list is shown.
            if (stateProvider.isPressed(comboBox)) {
                return buttonColorScheme.getBackgroundColor(ComponentState.PRESSED, false);
            } else if (stateProvider.isHover(comboBox)) {
                return buttonColorScheme.getBackgroundColor(ComponentState.HOVER, false);
            } else {
                return buttonColorScheme.getBackgroundColor(); // normal background
            }
        } else {
            // Editable boxes use the text input background regardless of hover or press.
            return colorScheme.getTextInputColorScheme().getTextInputBackground();
        }
    }

    protected Color getComboBoxDisabledBackground() {
        ComboBoxColorScheme colorScheme = resolveColorScheme(comboBox);
        if (comboBox.isEditable()) {
            return colorScheme.getTextInputColorScheme().getTextInputDisabledBackground();
        } else {
            return colorScheme.getButtonColorScheme().getBackgroundColor(ComponentState.DISABLED, false);
        }
    }

    protected Color getComboBoxForeground() {
        TextInputColorScheme colorScheme = resolveColorScheme(comboBox).getTextInputColorScheme();
        if (!comboBox.isEnabled()) {
            // The disabled foreground applies in both editable and non-editable modes, since the
            // text input scheme is read in either case.
            return colorScheme.getTextInputDisabledForeground();
        }
        return colorScheme.getTextInputForeground();
    }

    @Override
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        ListCellRenderer<Object> renderer = comboBox.getRenderer();
        // The selection highlight is requested only when the box has focus and the popup is
        // closed; while the list is open the value is drawn unselected.
        boolean isSelected = hasFocus && !isPopupVisible(comboBox);
        // Index -1 is the Swing convention for the value shown in the combo box itself rather than
        // a list row.
        Component c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, isSelected, false);

        // A fully transparent background, plus non-opaque for JComponent renderers, lets the
        // background from paintBackground show through.
        c.setBackground(SeahorseUIUtil.wrapColorIfNeeded(new Color(0, 0, 0, 0)));
        if (c instanceof JComponent) {
            ((JComponent)c).setOpaque(false);
        }
        // The scheme foreground replaces whatever colour the renderer chose.
        c.setForeground(SeahorseUIUtil.wrapColorIfNeeded(getComboBoxForeground()));

        // Panels are validated before painting so their children are laid out.
        boolean shouldValidate = c instanceof JPanel;
        currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y, bounds.width, bounds.height, shouldValidate);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        // When the layout size scheme has a maximum dimension, it is converted from font-size
        // units to pixels; the base maximum is computed only when the scheme leaves part of it
        // undefined, and is then passed as the default. Otherwise the base result is returned.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(maxDim)) { // Avoid expensive init of default value if not needed
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getMaximumSize(c);
                }
                return FontSizeDimensionUtil.toDimension(maxDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return super.getMaximumSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Same scheme pattern as getMaximumSize, with getMinimumSizeImpl supplying the default.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                 Dimension defaultDimension;
                // Avoid expensive init of default value if not needed
                if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = getMinimumSizeImpl(c);
                }
                return FontSizeDimensionUtil.toDimension(minDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return getMinimumSizeImpl(c);
    }

    protected Dimension getMinimumSizeImpl(JComponent c) {
        // Uses the inherited cache flag and cached size; a copy is returned so callers cannot
        // alter the cache.
        if (!this.isMinimumSizeDirty) {
            return new Dimension(this.cachedMinimumSize);
        }

        // With display 100 by 20, insets of 2 on every side, an arrow preferred width of 16 and a
        // gap of 2, the result is 100 + 4 + 16 + 4 = 124 wide by 20 + 4 = 24 tall.
        Dimension size = getDisplaySize();
        Insets insets = getInsets();

        //calculate the width of the button
       int buttonWidth;
       if (this.arrowButton != null) {
            buttonWidth = this.arrowButton.getPreferredSize().width + getButtonGap() * 2;
        } else {
            // Without an arrow button only the right gap is reserved, which is 0 unless a subclass
            // overrides it.
            buttonWidth = getRightGapNoArrowButton();
        }

        //adjust the size based on the button width
        size.height += insets.top + insets.bottom;
        size.width += insets.left + insets.right + buttonWidth;

        this.cachedMinimumSize.setSize(size.width, size.height);
        this.isMinimumSizeDirty = false;

        return size;
    }

    /**
     * Does the same thing as super-method, but instead of returning raw dimension returns dimension
     * calculated by specified size scheme
     */
    @Override
    protected Dimension getDisplaySize() {
        return getCustomSizeSchemeDimension(super.getDisplaySize());
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Same scheme pattern as getMaximumSize, with getPreferredSizeImpl supplying the default.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(prefDim)) { // Avoid expensive init of default value if not needed
                    defaultDimension = null;
                } else {
                    defaultDimension = getPreferredSizeImpl(c);
                }
                return FontSizeDimensionUtil.toDimension(prefDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return getPreferredSizeImpl(c);
    }

    protected Dimension getPreferredSizeImpl(JComponent c) {
        // The base preferred size passed through the subclass size adjustment.
        return getCustomSizeSchemeDimension(super.getPreferredSize(c));
    }

    @Override
    protected Dimension getDefaultSize() {
        return getCustomSizeSchemeDimension(super.getDefaultSize());
    }

    /**
     * A null width in the scheme keeps defaultWidth; otherwise the font-size width is converted to
     * pixels.
     */
    protected int getWidthFromSizeScheme(TextInputSizeScheme editorSizeScheme, int defaultWidth) {
        Float customFsWidth = editorSizeScheme.getWidth();
        if (customFsWidth != null) {
            return uiContext.getFontSizeConverter().convertFontSizeToPixels(customFsWidth);
        }
        return defaultWidth;
    }

    /**
     * The taller of the arrow button height and the editor height, both in font-size units, is
     * converted once; for example, arrow 1.5 and editor 2.0 convert 2.0. A null arrow height
     * leaves the editor height alone.
     */
    protected int getHeightFromSizeScheme(TextInputSizeScheme editorSizeScheme, ButtonSizeScheme arrowButtonSizeScheme) {
        Float arrowHeight = arrowButtonSizeScheme.getButtonHeight();
        float editorheight = editorSizeScheme.getHeight();
        float maxFsHeight = arrowHeight != null? Math.max(arrowHeight, editorheight) : editorheight;
        return uiContext.getFontSizeConverter().convertFontSizeToPixels(maxFsHeight);
    }

    @Override
    protected Rectangle rectangleForCurrentValue() {
        // With width 120, insets 2 on every side, arrow width 16 and gap 2, width becomes 118;
        // left-to-right gives x 2 and width 118 - 20 = 98, ending at 100, where layoutContainer
        // places the arrow at 120 - 2 - 16 - 2 = 100.
        int width = this.comboBox.getWidth();
        int height = this.comboBox.getHeight();

        Insets insets = getInsets();
        int buttonSize;
        if (this.arrowButton != null) {
            buttonSize = this.arrowButton.getWidth();
            width -= getButtonGap();
        } else {
            buttonSize = getRightGapNoArrowButton();
        }
        if (this.comboBox.getComponentOrientation().isLeftToRight()) {
            return new Rectangle(insets.left, insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
        } else {
            // Right-to-left puts the arrow on the left, so the value area starts after it and its gap.
            return new Rectangle(insets.left + buttonSize + (this.comboBox.getWidth() - width), insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
        }
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Positions the arrow button and editor to match rectangleForCurrentValue.
        return new SeahorseComboBoxLayoutManager();
    }

    @Override
    public Point getPointOfInterest() {
        return CenteredPointOfInterestProvider.INSTANCE.getPointOfInterest(arrowButton);
    }

    @Override
    protected FocusListener createFocusListener() {
        // The base focus listener is wrapped, with the combo box passed along.
        return new SeahorseComboBoxFocusListener(super.createFocusListener(), comboBox);
    }

    protected PropertyChangeListener createComboBoxPropertyChangeListener() {
        // Each recognised property name triggers one reapply and other names are ignored;
        // "textFieldTextValid" reapplies the colour scheme just as a scheme change does.
        return (evt) -> {
            String prop = evt.getPropertyName();
            if ("editable".equals(prop)) {
                applyEditableProperty();
            } else if ("model".equals(prop)) {
                // The shared modelListener moves from the old model to the new one, then the arrow
                // is rechecked against the new model's size.
                if (evt.getOldValue() != null && evt.getOldValue() instanceof ListModel) {
                    ((ListModel<?>) evt.getOldValue()).removeListDataListener(modelListener);
                }
                if (evt.getNewValue() != null && evt.getNewValue() instanceof ListModel) {
                    ((ListModel<?>) evt.getNewValue()).addListDataListener(modelListener);
                }
                updateArrowButtonEnabled();
            } else if ("fontScheme".equals(prop)) {
                applyFontSettings(comboBox);
            } else if ("colorSchemeGetter".equals(prop) || "textFieldTextValid".equals(prop)) {
                applyColorScheme();
            } else if ("sizeSchemeGetter".equals(prop)) {
                applySizeScheme();
            } else if ("arrowButtonToolTip".equals(prop)) {
                applyArrowButtonToolTip();
            } else if ("enabled".equals(prop)) {
                // Enabled changes rerun the arrow check, since isArrowButtonEnabled also requires
                // the box to be enabled.
                updateArrowButtonEnabled();
            } else if ("renderer".equals(prop)) {
                wrapRendererIfNeeded();
            }
        };
    }

    protected void applySizeScheme() {
        // The base uninstall and install of components run the unconfigure and configure hooks and
        // rebuild the arrow button and editor, so they pick up the new size scheme.
        uninstallComponents();
        installComponents();
    }

    /**
     * Width reserved on the right of the value area when there is no arrow button; used by
     * getMinimumSizeImpl and rectangleForCurrentValue.
     */
    protected int getRightGapNoArrowButton() {
        return 0;
    }

    protected void updateRightGapNoArrowButton() {
    }


    protected void applyEditableProperty() {
        // hoverAndRepaintListener must exist here, so this cannot run before installUI creates it
        // or after uninstallListeners clears it.
        hoverAndRepaintListener.addOrRemoveListeners();
        updateBorder();
    }

    protected void applyArrowButtonToolTip() {}

    @Override
    protected Dimension getSizeForComponent(Component comp) {
        // Measures the renderer component by its own preferred size.
        return comp.getPreferredSize();
    }

    protected float getDefaultArrowButtonGap() {
        return 0.1f;
    }

    protected abstract Border createBorder();
    protected abstract void applyFontSettings(JComponent comboBox);
    protected abstract void applyColorScheme();
    protected abstract ComboBoxColorScheme resolveColorScheme(JComponent c);
    protected abstract ButtonSizeScheme resolveButtonSizeScheme();
    /**
     * Used as the space around the arrow button in layout and in the size and value-area
     * calculations.
     */
    protected abstract int getButtonGap();
    /**
     * Applied to the display, preferred and default sizes.
     */
    protected abstract Dimension getCustomSizeSchemeDimension(Dimension dim);
    protected abstract void holdArrowButtonPressed(boolean pressed);

    /**
     * Places the arrow inside the insets, shortened by the gap at top and bottom and offset by the
     * gap on its outer side, and gives the editor the same rectangle used to paint the current
     * value.
     */
    protected class SeahorseComboBoxLayoutManager extends ComboBoxLayoutManager {

        /**
         * Refilled by getInsets(Insets) on each layout instead of allocating new insets.
         */
        protected Insets cachedInsets;

        protected SeahorseComboBoxLayoutManager() {
            super();
        }

        @Override
        public void layoutContainer(Container parent) {
            JComponent cb = (JComponent) parent;

            int width = cb.getWidth();
            int height = cb.getHeight();

            if (AbstractSeahorseComboBoxUI.this.arrowButton != null) {
                int buttonGap = getButtonGap();
                cachedInsets = cb.getInsets(cachedInsets);
                // Example: height 24, insets 2, gap 2. The button is 24 - 4 - 4 = 16 tall at y =
                // 4, with its outer edge gap + inset from the border (right edge, or left in RTL).
                int buttonHeight = height - (cachedInsets.top + cachedInsets.bottom) - buttonGap * 2;
                int buttonWidth = AbstractSeahorseComboBoxUI.this.arrowButton.getPreferredSize().width;
                int buttonX = cb.getComponentOrientation().isLeftToRight()
                        ? width - (cachedInsets.right + buttonWidth) - buttonGap
                        : cachedInsets.left + buttonGap;
                AbstractSeahorseComboBoxUI.this.arrowButton.setBounds(buttonX,
                                                        cachedInsets.top + buttonGap, buttonWidth, buttonHeight);
            }

            if (AbstractSeahorseComboBoxUI.this.editor != null) {
                // The editor occupies exactly the area that paint would use for the current value.
                AbstractSeahorseComboBoxUI.this.editor.setBounds(rectangleForCurrentValue());
            }
        }
    }
}
