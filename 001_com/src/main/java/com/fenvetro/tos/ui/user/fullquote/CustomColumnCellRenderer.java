/*
 * Renders column entries in the column customizer. Each entry is drawn as a label with an icon for
 * its script kind and, when inputs are enabled, a button over the right third for columns that
 * implement ColumnWithCustomInputs. While rendering, the renderer remembers which column sits at
 * each list index. openPopup later uses that to find the column's popup, and isInputsArea
 * hit-tests the right third of a cell. Tooltips show the button text over that area and the label
 * text elsewhere.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.gui.widgets.ListCellWithIconsRenderer;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ItemContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

public class CustomColumnCellRenderer extends ListCellWithIconsRenderer<ItemContainer<ConfiguredEntityColumn<?>>> {

    /**
     * When false the button is never shown and no index is recorded, so openPopup finds nothing.
     */
    private final boolean withInputs;
    private final ContextDescriptor cd;
    private final ConfigButton configButton = new ConfigButton();

    /**
     * Filled by list index while cells render, so openPopup only finds columns for indexes that
     * have been rendered.
     */
    private final Map<Integer, ColumnWithCustomInputs> columns = new HashMap<>();

    protected CustomColumnCellRenderer(boolean withInputs,
        ContextDescriptor cd)
    {
        super(null, 1);
        this.cd = cd;
        this.withInputs = withInputs;
        setHorizontalTextPosition(SwingConstants.RIGHT);
        // The button sits at the east edge of the reused renderer panel.
        add(configButton, BorderLayout.EAST);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends ItemContainer<ConfiguredEntityColumn<?>>> list,
        ItemContainer<ConfiguredEntityColumn<?>> value, int index, boolean isSelected, boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // The one renderer component is reused for every cell, so the button is hidden first and
        // shown again only for columns with inputs.
        configButton.setVisible(false);
        if (withInputs) {
            ConfiguredEntityColumn<?> configuredColumn = value.item;
            if (configuredColumn.column instanceof ColumnWithCustomInputs) {
                ColumnWithCustomInputs column = ((ColumnWithCustomInputs) configuredColumn.column);

                configButton.setText(column.getCustomizationLabel());
                // Width is a third of the list width, e.g. a 300 px list gives 100 px; the height
                // keeps the button's current height.
                configButton.setPreferredSize(new Dimension(list.getWidth() / 3, configButton.getHeight()));
                configButton.setFont(list.getFont());
                configButton.setForeground(getForeground());
                configButton.setVisible(true);
                columns.put(index, column);
            }

        }
        return this;
    }

    public String getToolTipText(MouseEvent me) {
        if (isInputsArea(me)) {
            return configButton.getText() + " ";
        } else {
            return label.getText() + " ";
        }
    }

    /**
     * For events on the list, it maps the point to a cell. The result is false when inputs are
     * off, the point is on no cell (index -1 gives a null area), or the point is outside the
     * cell's right third, and otherwise true only if that item's column takes inputs. Events on
     * another component test only whether the x lies within the visible button.
     */
    boolean isInputsArea(MouseEvent e) {
        if (e.getComponent() instanceof JList) {
            JList<?> list = (JList<?>) e.getComponent();
            int index = list.locationToIndex(e.getPoint());
            Rectangle area = getInputsArea(index, list);
            if (!withInputs || area == null || !area.contains(e.getPoint())) {
                return false;
            }
            ItemContainer<?> value = (ItemContainer<?>) list.getModel().getElementAt(index);
            return ((ConfiguredEntityColumn<?>) value.item).column instanceof ColumnWithCustomInputs;
        }
        return configButton.isVisible() && configButton.contains(e.getX() - configButton.getX(), 0);
    }

    public void openPopup(int index, JList<?> list) {
        // Nothing happens if no column is recorded for the index or its popup is already open. The
        // popup's active area is set to the inputs rectangle before it is shown.
        Optional.ofNullable(columns.get(index)).map(col -> col.getPopup(cd))
            .filter(popup -> !popup.isOpen()).ifPresent(popup -> {
                PointOfInterestResolver.overrideActiveArea(list, getInputsArea(index, list));
                SeahorsePopupUtil.popup(popup, list);
            });
    }

    /**
     * Right third of the cell: bounds x=0, width=300 give x=200, width=100, with the cell's y and
     * height.
     */
    private static Rectangle getInputsArea(int index, JList<?> selectedList) {
        if (index == -1) {
            return null;
        }

        Rectangle cb = selectedList.getCellBounds(index, index);
        int x = cb.x + 2 * cb.width / 3;
        return new Rectangle(x, cb.y, cb.width / 3, cb.height);
    }

    @Override
    protected Icon getRightIcon(Object o) {
        ItemContainer<?> value = (ItemContainer<?>) o;
        EntityColumn<?> column = ((ConfiguredEntityColumn<?>) value.item).column;
        if (ThinkScriptColumnsHelper.isCustom(column))
            return TosIconFactory.getUserScriptIcon();
        else if (column instanceof ConfigurableThinkscript) {
            if (!((ConfigurableThinkscript) column).isPublicScript()) {
                return TosIconFactory.getPredefinedScriptIcon();
            } else {
                PublicScript publicScript = PublicScriptAgent.getPublicScript(cd,
                    ((ConfigurableThinkscript) column).getScriptName(), PublicScript.ScriptType.CUSTOM_COLUMN);
                if (publicScript != null) {
                    return publicScript.isShowSource() ?
                        TosIconFactory.getPredefinedScriptIcon() :
                        TosIconFactory.getClosedSourceScriptIcon();
                }
            }
        }
        return null;
    }

    /**
     * Toggle button whose UI comes from the look-and-feel's flat drop-down UI.
     */
    private static class ConfigButton extends FlatToggleButton implements SeahorseComponent {

        @Override
        public ComponentUI createUI(SeahorseLookAndFeel laf) {
            return laf.getUiSingletons().getFlatDropDownUI();
        }
    }

}
