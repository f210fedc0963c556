/*
 * A collapsible panel that shows regional quotes for one symbol held in the context's
 * MarketDepthSubscription. It builds a quote table over a filtered entity list. That list comes
 * from a full-quote agent bound to the regional item the subscription stores for the symbol. The
 * panel's title holds a description label and a close button. The panel listens to its own
 * filtered list, so the description is recomputed on every change. The close button only
 * unsubscribes the symbol; the owning gadget removes the panel and calls shutdown, which stops the
 * model and detaches the panel's context.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.RegionalQuoteFilter;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RegionalQuotesDropDown extends ConfigurableDropDownPanel implements EntityListListener<FullQuoteEntity>, ActionListener {
    private static final String CUSTOMIZE =
            LocalizerHook.getString_u("userbase.gadgets.RegionalQuotesDropDown.Customize", "Customize Market Depth");

    /**
     * Child context handed in by the gadget; it is used for every subscription lookup and is
     * detached from its parent in shutdown.
     */
    private final ContextDescriptor cd;
    /**
     * Full symbol including its namespace; it is the key passed to the subscription, while text
     * shown to the user drops the default namespace.
     */
    private final String symbol;
    private final BaseQuoteTable table;
    private final TosNodeTableModel<FullQuoteEntity> model;
    private final JLabel description;
    private final JButton remove;
    /**
     * Chooses which default column list string the customize dialog receives; see getColumnList.
     */
    private final boolean isDetached;

    public RegionalQuotesDropDown(ContextDescriptor cd, String label, String symbol, TosColumnList columnList, boolean isDetached, @NonNls String configurationName) {
        super(cd, label, configurationName);
        this.cd = cd;
        this.symbol = symbol;
        this.isDetached = isDetached;

        SimpleFullQuoteEntityAgent agent = new SimpleFullQuoteEntityAgent(cd);
        // The subscription is used here without a null check, so it must already be set in the
        // context when the panel is built.
        agent.setRegionalItem(MarketDepthSubscription.KEY.getValue(cd).getRegionalItem(symbol));
        // The table sees only entities that pass the shared regional filter; getDescription and
        // the listener added at the end of the constructor read this same filtered list, not the
        // agent's raw list.
        model = new TosNodeTableModel<>(cd, new FilteredEntityList<>(agent.getEntityList(), RegionalQuoteFilter.SHARED_FILTER), columnList);
        ArrowColumn.setStandardArrowHeader(model);

        JPopupMenu headerMenu = UIName.set(new JPopupMenu(), "RegionalQuotesDropDown.5");

        table = UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, model), "RegionalQuotesDropDown.6");
        // Right-clicking the header opens headerMenu, which gets the customize item and the
        // reset-sorting item further down.
        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(headerMenu));

        JPanel content = UIName.set(new JPanel(new BorderLayout()), "RegionalQuotesDropDown.2");
        content.add(table.getTableHeader(), BorderLayout.NORTH);
        content.add(table, BorderLayout.CENTER);
        setContent(content);

        JMenuItem customize = ColumnListConfigurator.createCustomizeItem(headerMenu);
        customize.addActionListener(e -> {
            // prevent enabling EPR columns on regional quotes table
            Set<String> configurableColumns = new HashSet<>(FullQuotePanel.getConfigurableColumns(cd));
            configurableColumns.remove(FullQuoteColumn.EPR_LOWER.getName());
            configurableColumns.remove(FullQuoteColumn.EPR_UPPER.getName());
            // Joins the remaining names with commas for configureColumns; the order comes from a
            // HashSet, so it is not fixed.
            String configurableString = String.join(",", configurableColumns);
            // The columnList passed in is the gadget's shared list, so a change made through one
            // panel applies to every panel that shares it.
            FullQuotePanel.configureColumns(cd, table.getTableHeader(), CUSTOMIZE, getColumnList(), configurableString, columnList);
        });
        headerMenu.add(FullQuotePanel.createResetSortingMenuItem(table));

        // description
        description = UIName.set(new FlatLabel(getDescription()), "RegionalQuotesDropDown.4");

        // button
        remove = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE)), "RegionalQuotesDropDown.3");
        // actionPerformed reacts only when the event source is this button.
        remove.addActionListener(this);
        setTitle(UIName.set(new DefaultTitlePanel(new Component[]{description}, new Component[]{remove}), "RegionalQuotesDropDown.1"));
        // Registered last, after description exists, because entityListChanged writes to that
        // label.
        model.getEntityList().addEntityListListener(this);
    }

    @Override
    public void entityListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
        // need to refresh description
        description.setText(getDescription());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The panel is not removed here; it leaves the gadget's map only when a later
        // regionalQuotesUpdated call no longer lists the symbol.
        if (event.getSource() == remove) {
            unsubscribe();
        }
    }

    public void unsubscribe() {
        MarketDepthSubscription subscription = MarketDepthSubscription.KEY.getValue(cd);
        // When no subscription is set in the context, nothing happens.
        if (subscription != null)
            subscription.unsubscribe(Collections.singleton(symbol));
    }

    /**
     * Reads only the first entity of the filtered list. An empty list gives the symbol without its
     * default namespace. A non-composite quote gives the formatted instrument, or the plain symbol
     * when it has no instrument. A composite quote gives the template order's spread string, or
     * the plain symbol when there is no template order.
     */
    public String getDescription() {
        EntityList<FullQuoteEntity> entity_list = model.getEntityList();
        FullQuoteEntity fqe = entity_list == null || entity_list.isEmpty() ? null : entity_list.get(0);
        String visibleSymbol = FutureUtil.dropDefaultNamespace(symbol);
        if (fqe == null)
            return visibleSymbol;
        FullQuote fq = fqe.getFullQuote();
        if (!fq.isComposite()) {
            Instrument instrument = fq.getInstrument();
            return instrument == null ? visibleSymbol : formatInstrument(instrument);
        }

        return fqe.getTemplateOrder() == null ? visibleSymbol : fqe.getTemplateOrder().getSpreadDataString();
    }

    /**
     * Options get a description built by the DEFAULT_HIDE_NS formatter; every other instrument
     * returns its own description.
     */
    private static String formatInstrument(@NotNull Instrument instrument) {
        if (instrument.isOption()) {
            return InstrumentFormatters.DEFAULT_HIDE_NS.appendInstrumentDescription(new StringBuilder(), instrument).toString();
        }
        return instrument.getDescription();
    }

    /**
     * The model is shut down first, then the context is detached; the gadget calls this when the
     * symbol drops out of the subscription.
     */
    public void shutdown() {
        model.shutdown();
        cd.detachFromParent();
    }

    /**
     * Mirrors the gadget's own choice between the detached and main default column strings.
     */
    private String getColumnList() {
        return isDetached ? RegionalQuotesGadget.DETACHED_COLUMN_LIST : RegionalQuotesGadget.MAIN_COLUMN_LIST;
    }
}
