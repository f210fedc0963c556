// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript studies of a chart area.
package com.fenvetro.toschart.thinkscript;

import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.AnchorKeyProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.menu.ThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * The thinkScript studies of a chart area and their context menu items.
 */
public class ThinkscriptMixin<L> implements SubgraphMixin<ThinkscriptIndicatorModel, L>,
    ContextMenuProvider<ThinkscriptIndicatorModel, L> {
    private final ThinkscriptSettings settings;
    private final PaletteColorConverter colorConverter;
    private final ChartContext context;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ScriptsStorage scriptsStorage;
    private final AnchorKeyProvider anchorKeyProvider;
    private final DefaultZeroLevelValueProvider zeroLevelValueProvider;
    private final ThinkscriptContextMenuCreator<L> menuCreator;

    public ThinkscriptMixin(ThinkscriptSettings settings, PaletteColorConverter colorConverter, ChartContext context,
                            ThinkscriptDescriptionStorage descriptionStorage, ScriptsStorage scriptsStorage,
                            AnchorKeyProvider anchorKeyProvider, DefaultZeroLevelValueProvider zeroLevelValueProvider,
                            ThinkscriptContextMenuCreator<L> menuCreator) {
        this.settings = settings;
        this.colorConverter = colorConverter;
        this.context = context;
        this.descriptionStorage = descriptionStorage;
        this.scriptsStorage = scriptsStorage;
        this.anchorKeyProvider = anchorKeyProvider;
        this.zeroLevelValueProvider = zeroLevelValueProvider;
        this.menuCreator = menuCreator;
    }

    /**
     * The thinkScript items of the menu creator.
     */
    @Override
    public List<JMenuItem> getMenuItems(ThinkscriptIndicatorModel subgraphModel, MouseEvent event) {
        return menuCreator.createMenuItems(subgraphModel, event);
    }

    public ThinkscriptSettings getSettings() {
        return settings;
    }

    public PaletteColorConverter getColorConverter() {
        return colorConverter;
    }

    public ChartContext getContext() {
        return context;
    }

    public ThinkscriptDescriptionStorage getDescriptionStorage() {
        return descriptionStorage;
    }

    public ScriptsStorage getScriptsStorage() {
        return scriptsStorage;
    }

    public AnchorKeyProvider getAnchorKeyProvider() {
        return anchorKeyProvider;
    }

    public DefaultZeroLevelValueProvider getZeroLevelValueProvider() {
        return zeroLevelValueProvider;
    }
}
