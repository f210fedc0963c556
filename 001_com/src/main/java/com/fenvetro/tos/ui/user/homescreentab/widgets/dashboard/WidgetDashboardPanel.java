/*
 * Stacks the widget grid under a plus button in a layered pane, with the grid on layer 0 filling
 * the panel and the button on layer 1 pinned to its bottom-right corner. The grid's availability
 * callback is the button's setVisible, so the button shows only when extend can run, and clicking
 * it calls extend. The button is also registered in the context under PLUS_BUTTON_KEY, and
 * configuration load and store pass straight to the grid.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Function;

import javax.swing.JLayeredPane;

class WidgetDashboardPanel extends JLayeredPane {

    private static final String ADD_WIDGET = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.WidgetDashboardPanel.AddWidget",
            "Add widget");

    private static final Integer CONTENT_LAYER = 0;
    private static final Integer PLUS_BUTTON_LAYER = 1;

    private final WidgetDashboardGrid grid;
    private final CustomButton plusButton = createPlusButton();

    public WidgetDashboardPanel(ContextDescriptor cd) {
        cd.bind(WidgetUtils.PLUS_BUTTON_KEY);
        WidgetUtils.PLUS_BUTTON_KEY.setValue(cd, plusButton);
        // plusButton is set by a field initializer, so it already exists when the grid's
        // constructor first pushes availability through setVisible.
        grid = UIName.set(new WidgetDashboardGrid(cd, plusButton::setVisible), "WidgetDashboardPanel.1");
        add(grid, CONTENT_LAYER);
        add(plusButton, PLUS_BUTTON_LAYER);
    }

    private CustomButton createPlusButton() {
        CustomButton plusButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.PLUS)), "WidgetDashboardPanel.2");
        plusButton.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(2, 2));
        plusButton.setToolTipText(ADD_WIDGET);
        plusButton.setFocusable(false);
        // The lambda reads the grid field on each click, after the constructor has assigned it;
        // the field is still null while this method runs.
        plusButton.addActionListener(e -> grid.extend());
        return plusButton;
    }

    /**
     * A hidden button gets empty bounds. A visible one takes its preferred size flush with the
     * grid's bottom-right corner; for example, a 24x24 button on an 800x600 panel lands at 776,
     * 576.
     */
    @Override
    public void doLayout() {
        grid.setBounds(0, 0, getWidth(), getHeight());
        if (plusButton.isVisible()) {
            Dimension buttonSize = plusButton.getPreferredSize();
            plusButton.setBounds(grid.getX() + grid.getWidth() - buttonSize.width,
                    grid.getY() + grid.getHeight() - buttonSize.height,
                    buttonSize.width, buttonSize.height);
        } else {
            plusButton.setBounds(0, 0, 0, 0);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return getLayoutSize(Component::getPreferredSize);
    }

    @Override
    public Dimension getMaximumSize() {
        return getLayoutSize(Component::getMaximumSize);
    }

    @Override
    public Dimension getMinimumSize() {
        return getLayoutSize(Component::getMinimumSize);
    }

    /**
     * All three sizes come from the grid, and a hidden panel reports 0 x 0 so it takes no space.
     */
    private Dimension getLayoutSize(Function<Component, Dimension> visibleSizeGetter) {
        if (isVisible()) {
            return visibleSizeGetter.apply(grid);
        } else {
            return new Dimension(0, 0);
        }
    }

    public void loadConfiguration(Preferences node) {
        grid.loadConfiguration(node);
    }

    public void storeConfiguration(Preferences node) {
        grid.storeConfiguration(node);
    }
}
