/*
 * Lets the user pick and order the columns of a quote table, and reach the formula behind a
 * script-based column. Each of the selected and configurable lists gets its own cell renderer,
 * built with the context descriptor, plus mouse listeners. A left click on a row's right icon
 * opens the formula editor for custom columns, or a read-only script view for other configurable
 * thinkscript columns. A press on the inputs area of a selected row opens that row's input popup.
 * Adding a custom column whose formula is not yet defined first opens the editor, and the column
 * is added only once a definition exists.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.gui.widgets.ListCellWithIconsRenderer;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.ItemContainer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.model.Utils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

public class CustomColumnListConfigurator extends ColumnListConfigurator {
    protected final ContextDescriptor cd;
    protected final Component relativeToComponent;
    /**
     * The two renderers differ only in the boolean passed to CustomColumnCellRenderer: true for
     * the selected list and false for the configurable list.
     */
    private final CustomColumnCellRenderer selectedRenderer;
    private final CustomColumnCellRenderer configurableRenderer;

    public CustomColumnListConfigurator(ContextDescriptor cd, Frame parent, String title, Component relativeToComponent) {
        super(parent, title);
        this.cd = cd;
        this.relativeToComponent = relativeToComponent;
        this.selectedRenderer = new CustomColumnCellRenderer(true, cd);
        this.configurableRenderer = new CustomColumnCellRenderer(false, cd);
        // Whenever the context reports COLUMNS_UPDATED, the category list reloads its values, so
        // edits saved from the formula dialog show up while this configurator is open.
        cd.addListener(CustomQuoteConfiguration.COLUMNS_UPDATED, key -> listWithCategories.updateValues());
    }

    @Override
    protected void setupSelectedList(JList selected_list) {
        selected_list.setCellRenderer(selectedRenderer);
        // Only the selected list gets the inputs listener, so the input popup can open from that
        // list alone; both lists share the icon-click listener.
        selected_list.addMouseListener(mouseListener);
        selected_list.addMouseListener(inputMouseListener);
    }

    @Override
    protected void setupConfigurableList(JList configurable_list) {
        configurable_list.setCellRenderer(configurableRenderer);
        configurable_list.addMouseListener(mouseListener);
    }

    /**
     * Shared by both lists. The renderer is cast to ListCellWithIconsRenderer to hit-test the
     * right icon area, and the clicked row's model element is unwrapped from its ItemContainer to
     * a ConfiguredEntityColumn. Columns that are neither custom nor ConfigurableThinkscript ignore
     * the click.
     */
    private final MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            @SuppressWarnings("rawtypes")
            JList configurable_list = (JList)e.getSource();
            @SuppressWarnings("rawtypes")
            ListCellWithIconsRenderer renderer = (ListCellWithIconsRenderer)configurable_list.getCellRenderer();
            if (Utils.isLeftButtonEvent(e) && renderer.isRightIconArea(e, configurable_list)) {
                int index = ListCellWithIconsRenderer.getIndexOnPoint(configurable_list, e.getPoint());
                ItemContainer<?> value = (ItemContainer<?>) configurable_list.getModel().getElementAt(index);

                ConfiguredEntityColumn<?> item = (ConfiguredEntityColumn<?>) value.item;

                // The custom test runs first, so a column matching both tests opens the editor
                // rather than the read-only view.
                if (ThinkScriptColumnsHelper.isCustom(item.column)) {
                    edit(cd, item.column, relativeToComponent);
                } else if (item.column instanceof ConfigurableThinkscript) {
                    view(cd, item.column, relativeToComponent, ((ConfigurableThinkscript) item.column).isPublicScript());
                }
            }
        }
    };

    private final MouseListener inputMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            JList selected_list = (JList)e.getSource();
            CustomColumnCellRenderer renderer = (CustomColumnCellRenderer)selected_list.getCellRenderer();
            // Acts on mousePressed with a click count of 1, so the popup opens on the first press
            // and a second click of a double click does not open it again.
            if (Utils.isLeftButtonEvent(e) && renderer.isInputsArea(e) && e.getClickCount() == 1) {
                int index = ListCellWithIconsRenderer.getIndexOnPoint(selected_list, e.getPoint());
                renderer.openPopup(index, selected_list);
            }
        }
    };

    /**
     * Maps the column to its custom quote key and opens the formula dialog for that key.
     */
    public static void edit(ContextDescriptor cd, EntityColumn<?> column, Component relativeTo) {
        CustomQuoteKey key = ThinkScriptColumnsHelper.getCustomQuoteIndex(column);
        CustomQuoteFormulaDialog.edit(cd, relativeTo, key);
    }

    /**
     * Builds the request shown in the read-only dialog. A ConfigurableThinkscript column already
     * carries a formula-plus-period string, which is parsed directly. Any other column becomes a
     * call to its name, e.g. a column named "X" gives "X()" with period DAY. A public script
     * replaces DAY with its own aggregation period when PublicScriptAgent finds it. A non-public
     * one gets the reference keyword added instead.
     */
    public static void view(ContextDescriptor cd, EntityColumn<?> entityColumn, Component relativeTo, boolean isPublicScript) {
        ThinkScriptRequest request;
        if(entityColumn instanceof ConfigurableThinkscript) {
            String formula = ((ConfigurableThinkscript) entityColumn).getFormulaAndAggregationPeriod();
            request = ThinkScriptRequest.parse(formula);
        } else {
            String formula = entityColumn.getName() + "()";
            ChartAggregationPeriod period = ChartAggregationPeriod.DAY;
            if(isPublicScript) {
                PublicScript ps = PublicScriptAgent.getPublicScript(cd, entityColumn.getName(), PublicScript.ScriptType.CUSTOM_COLUMN);
                if (ps != null) {
                    period = ps.getAggregationPeriod();
                }
            }
            else {
                formula = FullQuoteBetaAgent.addReferenceKeyword(formula);
            }
            // The formula and period are serialized and parsed back, so both branches produce a
            // request in the same parsed form.
            request = ThinkScriptRequest.parse(ThinkScriptRequest.toString(formula,period));
        }
        new PredefinedScriptDialog(cd, DetachedFrame.lookup(cd), relativeTo, entityColumn.getName(),
            request, isPublicScript);
    }

    @Override
    protected boolean canAdd(ConfiguredEntityColumn item) {
        if (ThinkScriptColumnsHelper.isCustom(item.column)){
            CustomQuoteKey key = ThinkScriptColumnsHelper.getCustomQuoteIndex(item.column);
            if(!CustomQuoteKey.isDefined(cd, key)) {
                edit(cd, item.column, relativeToComponent);
                if(!CustomQuoteKey.isDefined(cd, key)) {
                    return false;
                } else {
                    Util.trueRepaint(configurable);
                    Util.trueRepaint(currentList);
                }
            }
        }

        return true;
    }

    @Override
    protected void onItemSelected(ConfiguredEntityColumn item) {
        reloadItemsList();
    }

    @Override
    protected void addItem(int desiredIndex, ConfiguredEntityColumn item) {
        if (!canAdd(item))
            return;

        @SuppressWarnings("unchecked")
        ConfiguredEntityColumn<?> copy = item.createCopy();
        int index = getAddIndex(desiredIndex, copy);
        items.add(index, copy);
        items.remove(getReplace(copy));
        onItemSelected(copy);
    }
}
