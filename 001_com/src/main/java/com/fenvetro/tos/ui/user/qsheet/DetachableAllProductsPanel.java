/*
 * Drop-down panel of the all-products sheet that can be detached. It watches its context for a
 * detachable component; once one is set, a detach label is added to the title. Detaching tags the
 * new context with the panel type before delegating, and it prefers the tab-aware path when the
 * parent layout holds a tab.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Container;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class DetachableAllProductsPanel extends ConfigurableDropDownPanel implements PropertyListener, DetachableComponent {
    /**
     * Context keys: the component that performs detaching, and the panel type recorded on a
     * detached context.
     */
    public static final PropertyKey<DetachableComponent> QSHEET_DETACHABLE_COMPONENT =
        new PropertyKey<>(DetachableComponent.class, false);
    public static final PropertyKey<AllProductsPanelType> QSHEET_DETACHED_PANEL_TYPE =
        new PropertyKey<>(AllProductsPanelType.class, false);
    /**
     * Client property on the title panel that marks the detach label as already added.
     */
    @NonNls private static final String FLAG_HAS_DETACH_LABEL = "TitlePanel.hasDetachLabel";

    private DetachableComponent detachableComponent;
    private final ContextDescriptor cd;
    private final AllProductsPanelType panelType;

    public DetachableAllProductsPanel(ContextDescriptor cd, AllProductsPanelType panelType, DefaultTitlePanel titleComponent,
           JComponent contentComponent, String titleText, @NonNls String configurationName) {
        super(cd, titleText, titleComponent, contentComponent, configurationName);

        this.cd = cd;
        this.panelType = panelType;

        cd.addAndFireListener(QSHEET_DETACHABLE_COMPONENT, this);
    }

    public DetachableAllProductsPanel(ContextDescriptor cd, AllProductsPanelType panelType,
            DefaultTitlePanel titleComponent, JComponent contentComponent) {
        // The title and configuration name default to those of the panel type.
        this(cd, panelType, titleComponent, contentComponent, panelType.getTitle(), panelType.getConfigurationName());
    }

    public static Container detachAllProductsPanel(ContextDescriptor parentCd, ContextDescriptor cd, DetachableComponent detachableComponent,
            AllProductsPanelType panelType) {
        cd.bind(QSHEET_DETACHED_PANEL_TYPE);
        QSHEET_DETACHED_PANEL_TYPE.setValue(cd, panelType);
        LayoutType layoutType = LayoutType.KEY.getValue(parentCd);
        // The tab-aware detach runs only when the component is a CompoundTab, the parent context
        // has a layout type, and that layout's key holds a tab; otherwise the plain detach runs.
        if (detachableComponent instanceof CompoundTab && layoutType != null) {
            ConfigurableTab configurableTab = layoutType.getKey().getValue(parentCd);
            if (configurableTab != null) {
                return ((CompoundTab) detachableComponent).detachComponent(cd, configurableTab);
            }
        }
        return detachableComponent.detachComponent(cd);
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // this.cd is the panel's own context and serves as the parent; the argument is the context
        // of the detached copy.
        return detachAllProductsPanel(this.cd, cd, detachableComponent, panelType);
    }

    @Override
    public DefaultTitlePanel getTitle() {
        return (DefaultTitlePanel) super.getTitle();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == QSHEET_DETACHABLE_COMPONENT) {
            detachableComponent = QSHEET_DETACHABLE_COMPONENT.getValue(cd);
            DefaultTitlePanel titlePanel = getTitle();
            // The flag stops repeated firings from adding a second label; clearing the component
            // later leaves an added label in place.
            if (detachableComponent != null && titlePanel.getClientProperty(FLAG_HAS_DETACH_LABEL) != Boolean.TRUE) {
                titlePanel.addToTheRight(TitlePanel.createDetachLabel(cd, this));
                titlePanel.putClientProperty(FLAG_HAS_DETACH_LABEL, Boolean.TRUE);
            }
        }
    }

    public interface DetachableComponentSettable {

        void setDetachableComponent(DetachableComponent component);
    }
}
