/*
 * Base class for gadgets: a root panel with a border layout whose centre holds the subclass's
 * content. It also owns a configurable container, and the constructor binds the context descriptor
 * to that container. The minimum size and default height are computed from the current look and
 * feel at construction and again when the root panel's UI is updated. Subclasses override the calc
 * methods, the management-control getters and the menu getters to customise sizing and the
 * controls and menus offered.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class AbstractGadget implements LAFAware, ConfigurableLayout {
    /**
     * Set to the descriptor returned by ConfigurationPoint.bind, not the one passed in.
     */
    protected final ContextDescriptor cd;
    protected final GadgetType gadgetType;

    private static final float DEFAULT_MINIMUM_HEIGHT_FS = 9f;

    private final JPanel root;
    private final ConfigurableContainer configurableContainer;

    /**
     * Cached by updateSize; stays as last computed until the next UI update.
     */
    private int defaultHeight;

    protected AbstractGadget(ContextDescriptor cd, GadgetType gadgetType) {
        this.gadgetType = gadgetType;
        // Forwards the layout name and storeConfiguration calls to this gadget, so subclass
        // overrides of those methods take effect.
        this.configurableContainer = new ConfigurableContainer(new ConfigurableLayout() {
            @Override
            public String getLayoutName() {
                return AbstractGadget.this.getLayoutName();
            }

            @Override
            public void storeConfiguration(Preferences node) {
                AbstractGadget.this.storeConfiguration(node);
            }
        });
        this.cd = ConfigurationPoint.bind(cd, configurableContainer);
        // JPanel's constructor calls updateUI before root is assigned, so the null check skips
        // updateSize then; the explicit call below covers construction.
        this.root = UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public void updateUI() {
                super.updateUI();
                if (root != null)
                    updateSize();
            }
        }, "AbstractGadget.1");
        updateSize();
    }

    /**
     * Minimum size is set before the default height, and by default the height comes from the
     * root's preferred size.
     */
    protected void updateSize() {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(root);
        root.setMinimumSize(calcMinimumSize(laf));
        defaultHeight = calcDefaultHeight(laf);
    }

    protected void setContent(JComponent content) {
        root.add(content, BorderLayout.CENTER);
    }

    /**
     * The component set as the gadget's content, or null before one is set.
     */
    public JComponent getContent() {
        // Reads whatever component the border layout holds in its centre slot.
        return (JComponent) ((BorderLayout) root.getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    public ConfigurableContainer getConfigurableContainer() {
        return configurableContainer;
    }

    public JComponent getRootContainer() {
        return root;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public GadgetType getGadgetType() {
        return gadgetType;
    }

    public String getLayoutName() {
        return gadgetType.name();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // After the root is refreshed, the left and right management controls are refreshed too; a
        // null array from either getter is skipped by updateComponents.
        LAFAwareUtil.updateUIWhenNotInTree(root);
        if (root != null) {
            updateComponents(getLeftManagementControls());
            updateComponents(getRightManagementControls());
        }
    }

    protected Dimension calcMinimumSize(SeahorseLookAndFeel laf) {
        return calcMinimumSize(laf.getFontSizeResolver());
    }

    protected int calcDefaultHeight(SeahorseLookAndFeel laf) {
        return calcDefaultHeight(laf.getFontSizeResolver());
    }

    /**
     * Width is zero, so only the height is constrained: 9 font-size units converted to pixels by
     * the resolver.
     */
    protected Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(DEFAULT_MINIMUM_HEIGHT_FS));
    }

    /**
     * Ignores the resolver and returns the root's current preferred height, so it depends on
     * content already added.
     */
    protected int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return root.getPreferredSize().height;
    }

    /**
     * Uses the root's full preferred size, including the content currently placed in its centre.
     */
    public Dimension getMinDetachedSize() {
        return root.getPreferredSize();
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Null means no controls; updateComponents accepts that.
     */
    public Component[] getRightManagementControls() {
        return null;
    }

    public Component[] getLeftManagementControls() {
        return null;
    }

    /**
     * @return {@code true} if management controls in the left should be placed without
     * any separators or gaps; {@code false} otherwise
     */
    public boolean isLeftManagementControlsWithoutSeparators() {
        return false;
    }

    public List<Action> getMenuActions() {
        return Collections.emptyList();
    }

    public List<List<JMenuItem>> getMenuItems() {
        return Collections.emptyList();
    }

    private static void updateComponents(Component... components) {
        if (components != null) {
            for (Component c: components) {
                LAFAwareUtil.updateUIWhenNotInTree(c);
            }
        }
    }

}
