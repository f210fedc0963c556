package com.fenvetro.tos.ui.controls.panel.withseparators;

import com.fenvetro.tos.ui.controls.common.CompactComponent;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A panel that wraps each added component together with a separator (a very thin line),
 * while keeping the separator visibility the same as the visibility of its component.
 * Separators are placed on the leading or on the trailing side of the components.
 * With leading separators the separator of the first visible component can be hidden;
 * with trailing separators an extra separator can be shown before the first visible component.
 * <br>
 * See also {@link HideableSeparator} class.
 */
public class PanelWithSeparators extends CustomPanel implements AncestorListener {
    private final PanelWithSeparatorsHelper helper;

    private final String decoratorPanelConstraint;
    protected final boolean addFirstExtraSeparator;
    private final boolean hideFirstSeparator;
    /**
     * Maps each wrapped component to its wrapper. Entries must be added and removed together with
     * the children.
     */
    protected final Map<Component, DecoratorPanel> componentToDecoratorPanelMap;

    private enum SeparatorsAlign {
        LEADING,
        TRAILING
    }

    public PanelWithSeparators(LayoutManager layout, boolean showFirstSeparator, boolean showLastSeparator,
                               PanelWithSeparatorsHelper helper) {
        super(layout);
        this.helper = helper;

        // Asking for a last separator switches to trailing separators. Otherwise separators are
        // leading.
        SeparatorsAlign separatorsAlign = showLastSeparator ? SeparatorsAlign.TRAILING : SeparatorsAlign.LEADING;
        // side of the decorator panel where the separator of the wrapped component is placed
        decoratorPanelConstraint = separatorsAlign == SeparatorsAlign.TRAILING ? helper.getTrailingConstraint() : helper.getLeadingConstraint();
        // with trailing separators the first separator needs an extra leading separator
        addFirstExtraSeparator = showFirstSeparator && separatorsAlign == SeparatorsAlign.TRAILING;
        // with leading separators the first separator is hidden unless it should be shown
        hideFirstSeparator = !showFirstSeparator && separatorsAlign == SeparatorsAlign.LEADING;
        // map containing all decorator panels for fast access
        componentToDecoratorPanelMap = new HashMap<>();

        // Recomputes all separators when the panel joins or shows in a hierarchy.
        addAncestorListener(this);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        updateAllSeparatorsVisibility();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // nothing
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // nothing
    }

    /**
     * Every child is wrapped, so getComponents() returns only DecoratorPanels, which the casts in
     * this class depend on. Adding the same component twice replaces its map entry.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        DecoratorPanel decoratorPanel = new DecoratorPanel(comp);
        componentToDecoratorPanelMap.put(comp, decoratorPanel);
        // The constraints and index apply to the wrapper, not to comp.
        super.addImpl(decoratorPanel, constraints, index);
        updateAllSeparatorsVisibility();
    }

    @Override
    public void remove(int index) {
        DecoratorPanel decoratorPanel = (DecoratorPanel) getComponent(index);
        if (decoratorPanel != null) {
            // Detaches the listener so that the removed component no longer triggers updates here.
            decoratorPanel.removeComponentListener();
            decoratorPanel.removeComponentFromMap();
        }
        super.remove(index);
        updateAllSeparatorsVisibility();
    }

    @Override
    public void removeAll() {
        // Detaches every listener and clears the map before the children go. No visibility update
        // is needed afterwards, because no wrappers remain.
        for (Component decoratorPanel : getComponents()) {
            ((DecoratorPanel) decoratorPanel).removeComponentListener();
        }
        componentToDecoratorPanelMap.clear();
        super.removeAll();
    }

    @Override
    public void remove(Component comp) {
        // Callers pass the wrapped component, and the lookup finds its wrapper. Any other
        // component is passed through to the plain removal.
        DecoratorPanel decoratorPanel = componentToDecoratorPanelMap.remove(comp);
        if (decoratorPanel != null) {
            decoratorPanel.removeComponentListener();
            super.remove(decoratorPanel);
        } else {
            super.remove(comp);
        }
        updateAllSeparatorsVisibility();
    }

    /**
     * Every wrapper is refreshed, because a single show or hide can change which component is the
     * first visible one.
     */
    private void updateAllSeparatorsVisibility() {
        for (Component panel : getComponents()) {
            ((DecoratorPanel) panel).updateSeparatorVisibility();
        }
    }

    // This class wraps the given component together with its separator.
    class DecoratorPanel extends JPanel implements CompactComponent {
        private final Component component;
        private final SeparatorVisibilityListener listener;

        /**
         * Create the decorator panel that will contain the component and the separator.
         * Additionally, if the separator is a trailing separator and the first separator should be visible,
         * an extra separator is added to the leading side.
         *
         * @param component The component wrapped by the decorator panel.
         */
        public DecoratorPanel(Component component) {
            super(new BorderLayout());
            this.component = component;
            add(component, BorderLayout.CENTER);
            JComponent separator = helper.createSeparator();
            // The separator goes on the leading or trailing side chosen in the constructor.
            add(separator, decoratorPanelConstraint);

            JComponent firstExtraSeparator = null;
            if (addFirstExtraSeparator) {
                firstExtraSeparator = helper.createSeparator();
                add(firstExtraSeparator, helper.getLeadingConstraint());
            }

            // hideFirstSeparator needs leading separators and addFirstExtraSeparator needs
            // trailing ones, so at most one of them is true.
            listener = hideFirstSeparator ? new HidingFirstSeparatorListener(component, separator)
                    : addFirstExtraSeparator ? new TwoSeparatorsVisibilityListener(component, separator, firstExtraSeparator)
                    : new SeparatorVisibilityListener(component, separator);
            // The listener watches the wrapped component, not the wrapper, so setVisible on the
            // original component drives the separators.
            component.addComponentListener(listener);
        }

        void removeComponentListener() {
            component.removeComponentListener(listener);
        }

        void removeComponentFromMap() {
            componentToDecoratorPanelMap.remove(component);
        }

        boolean isInternalComponentVisible() {
            return component.isVisible();
        }

        void updateSeparatorVisibility() {
            listener.updateSeparatorVisibility();
        }

        @Override
        public void setCompact(boolean compact) {
            // Only forwards compact mode; wrapped components that are not CompactComponent ignore
            // it.
            if (component instanceof CompactComponent) {
                ((CompactComponent) component).setCompact(compact);
            }
        }
    }

    /**
     * Keeps a separator visible exactly when its component is visible. Any show or hide recomputes
     * the whole panel.
     */
    private class SeparatorVisibilityListener extends ComponentAdapter {
        protected final Component component;
        private final JComponent mainSeparator;

        SeparatorVisibilityListener(Component component, JComponent mainSeparator) {
            this.component = component;
            this.mainSeparator = mainSeparator;
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            PanelWithSeparators.this.updateAllSeparatorsVisibility();
        }

        @Override
        public void componentShown(ComponentEvent e) {
            PanelWithSeparators.this.updateAllSeparatorsVisibility();
        }

        void updateSeparatorVisibility() {
            mainSeparator.setVisible(isSeparatorVisible());
        }

        protected boolean isSeparatorVisible() {
            return component.isVisible();
        }

        /**
         * Compares the first visible wrapper with this component's wrapper by identity.
         */
        protected boolean isFirstVisiblePanel() {
            Component firstVisiblePanel = getFirstVisiblePanel();
            return firstVisiblePanel == PanelWithSeparators.this.componentToDecoratorPanelMap.get(component);
        }

        /**
         * Returns the first child in container order whose wrapped component is visible, or null
         * if none is.
         */
        private Component getFirstVisiblePanel() {
            for (Component panel : PanelWithSeparators.this.getComponents()) {
                if (((DecoratorPanel) panel).isInternalComponentVisible()) {
                    return panel;
                }
            }
            return null;
        }
    }

    private class TwoSeparatorsVisibilityListener extends SeparatorVisibilityListener {
        private final JComponent firstExtraSeparator;

        TwoSeparatorsVisibilityListener(Component component, JComponent mainSeparator, JComponent firstExtraSeparator) {
            super(component, mainSeparator);
            this.firstExtraSeparator = firstExtraSeparator;
        }

        @Override
        protected void updateSeparatorVisibility() {
            super.updateSeparatorVisibility();
            if (firstExtraSeparator != null) {
                // The extra leading separator appears only on the first visible component, so the
                // row starts with a line.
                firstExtraSeparator.setVisible(isSeparatorVisible() && isFirstVisiblePanel());
            }
        }
    }

    private class HidingFirstSeparatorListener extends SeparatorVisibilityListener {
        HidingFirstSeparatorListener(Component component, JComponent separator) {
            super(component, separator);
        }

        @Override
        protected boolean isSeparatorVisible() {
            // The leading separator of the first visible component stays hidden.
            return super.isSeparatorVisible() && !isFirstVisiblePanel();
        }
    }

    /**
     * A panel with a horizontal layout that adds a vertical separator
     * to each component added to the panel.
     */
    public static class HorizontalLayoutPanel extends PanelWithSeparators {

        public HorizontalLayoutPanel(LayoutManager layout, boolean firstSeparator, boolean lastSeparator) {
            super(layout, firstSeparator, lastSeparator, new PanelWithSeparatorsHelper(SwingConstants.VERTICAL));
        }

        public HorizontalLayoutPanel(boolean firstSeparator, boolean lastSeparator) {
            // Default is a left-aligned single-line flow with no gaps.
            this(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0), firstSeparator, lastSeparator);
        }

        public HorizontalLayoutPanel() {
            this(false, false);
        }
    }

    /**
     * A panel with VerticalLineLayout that adds a horizontal separator
     * to each component added to the panel.
     */
    public static class VerticalLayout extends PanelWithSeparators {
        public VerticalLayout(boolean firstSeparator, boolean lastSeparator) {
            super(new VerticalLineLayout(), firstSeparator, lastSeparator, new PanelWithSeparatorsHelper(SwingConstants.HORIZONTAL));
        }

        public VerticalLayout() {
            this(false, false);
        }
    }
}
