/*
 * Turns position updates into paged table rows, grouped by asset type, underlying symbol or
 * sector, with a summed total row always appended last. The groupBy field is shared state: it
 * selects the column set, the grouping routine, the first column's width and the filter used when
 * a row is clicked. A positions update rebuilds the rows and then fits the first column. Sector
 * rows are ordered through the GICS agent's data, and the agent's listener reloads the column
 * list.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure.table.PortfolioEntity;
import com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure.table.PortfolioEntityColumn;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.TableBulletPaginator;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentAcceptor;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class TableView extends JPanel implements PortfolioDataListener {
    /**
     * Name of the appended total row; clicking that row passes this name on like any other row.
     */
    private static final String TOTAL_POSITION = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.TableView.TotalPosition", "Total");

    /**
     * Comma-separated names that must match the keys registered in PortfolioEntityColumn; only the
     * first column changes with the grouping.
     */
    private static final String BY_SYMBOL_COLUMNS = "SymbolColumn, NetLiqColumn, PlOpenColumn";
    private static final String BY_INDUSTRY_COLUMNS = "SectorColumn, NetLiqColumn, PlOpenColumn";
    private static final String BY_TYPE_COLUMNS = "AssetTypeColumn, NetLiqColumn, PlOpenColumn";

    private final TosColumnList columnList;
    private final GICSListAgent gicsAgent;
    private final ContextDescriptor cd;
    /**
     * Starts as ASSET_TYPE, so the asset-type columns are used until setGroupBy is called.
     */
    private PortfolioStructureModel.GroupBy groupBy = PortfolioStructureModel.GroupBy.ASSET_TYPE;
    private final TableBulletPaginator<PortfolioEntity> paginator;
    private final Comparator<PortfolioEntity> minIndustryComparator;

    public TableView(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;
        columnList = TosColumnListFactory.createColumnList();
        gicsAgent = new GICSListAgent(cd);
        // Reloads the column list for the grouping current when the agent notifies, so columns
        // follow GICS updates.
        gicsAgent.setAndFireListener(agent -> columnList.loadColumnList(PortfolioEntityColumn.getColumns(),
                getColumnListString()));
        // Sorts sector rows by the minimum industry of the GICS list named after the row. If the
        // GICS util or the list is missing, the key is 0. For example, rows with keys 20 and 10
        // come out as 10 then 20, and an unresolved sector keyed 0 comes before both.
        minIndustryComparator = Comparator.comparingInt(list -> Optional.ofNullable(gicsAgent.getGICSUtil())
                .map(util -> util.getGICSList(list.getName()))
                .map(GICSList::getMinIndustry)
                .orElse(0));

        // Starts with an empty entity list; rows arrive later through the paginator.
        TosNodeTableModel<PortfolioEntity> model = new TosNodeTableModel<>(cd, new ArrayEntityList(), columnList);

        TosNodeTable<PortfolioEntity> table = UIName.set(new TosNodeTable<PortfolioEntity>(cd, ActionGroup.ACCOUNT,
                model) {
            @Override
            protected void onMouseClicked(PortfolioEntity entity, EntityColumn<PortfolioEntity> column) {
                // Opens positions filtered by the current grouping and the clicked row's name.
                PortfolioStructureUtil.goToPositions(cd, groupBy, entity.getName());
            }
        }, "TableView.2");
        table.setShowVerticalLines(false);

        // Both scroll bars are off; the bullet paginator below pages the rows instead.
        JScrollPane scroller = UIName.set(new JScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "TableView.1");

        add(scroller, BorderLayout.CENTER);

        paginator = new TableBulletPaginator<>(table, scroller);

        add(paginator.getSwitcher(), BorderLayout.SOUTH);
    }

    /**
     * The first column is fitted after the rows are replaced, so the width matches the current
     * grouping.
     */
    private void rebuildTable(List<Position> positions) {
        paginator.setEntities(createEntityList(positions));
        fitFirstColumn();
    }

    /**
     * Only the columns change here; the rows keep the old grouping until the next positionsUpdated
     * call.
     */
    public void setGroupBy(PortfolioStructureModel.GroupBy groupBy) {
        this.groupBy = groupBy;
        columnList.loadColumnList(PortfolioEntityColumn.getColumns(), getColumnListString());
    }

    @Override
    public void positionsUpdated(List<Position> positions) {
        rebuildTable(positions);
    }

    private String getColumnListString() {
        switch (groupBy) {
        case SYMBOL:
            return BY_SYMBOL_COLUMNS;
        case ASSET_TYPE:
            return BY_TYPE_COLUMNS;
        case SECTOR:
            return BY_INDUSTRY_COLUMNS;
        default:
            // Reached only if GroupBy gains a constant not handled above.
            throw new RuntimeException("Unknown GroupBy type: " + groupBy);
        }
    }

    private List<PortfolioEntity> createEntityList(Collection<Position> positions) {
        switch (groupBy) {
        case SYMBOL:
            return addTotal(groupBySymbols(positions));
        case ASSET_TYPE:
            return addTotal(groupByType(positions));
        case SECTOR:
            return addTotal(groupByIndustry(positions));
        default:
            throw new RuntimeException("Unknown GroupBy type: " + groupBy);
        }
    }

    /**
     * Each position becomes a row named by its underlying symbol, and rows with the same name are
     * summed. The reducing identity has a null name, so add takes the real name. For example, two
     * positions with net liq 100 and 50 give one row of 150. Flat positions are kept here, and
     * rows are sorted by name.
     */
    private Collection<PortfolioEntity> groupBySymbols(Collection<Position> positions) {
        return positions.stream()
                .map(position -> toPortfolioEntity(position, position.getUnderlyingSymbol()))
                .collect(Collectors.groupingBy(PortfolioEntity::getName,
                        Collectors.reducing(new PortfolioEntity(), PortfolioEntity::add)))
                .values()
                .stream()
                .sorted(Comparator.comparing(PortfolioEntity::getName))
                .collect(Collectors.toList());
    }

    private Collection<PortfolioEntity> groupByIndustry(Collection<Position> positions) {
        // Flat positions are dropped, and the rest are summed per industry name.
        Map<String, PortfolioEntity> map = positions.stream()
                .filter(position -> !position.isFlat())
                .map(this::toPortfolioEntity)
                .collect(Collectors.groupingBy(PortfolioEntity::getName,
                        Collectors.reducing(new PortfolioEntity(), PortfolioEntity::add)));
        List<PortfolioEntity> entities = new ArrayList<>(map.size());
        // The OTHER and FOREX rows are pulled out so they skip the sort and are appended last,
        // Other before Forex.
        PortfolioEntity other = map.remove(PortfolioStructureUtil.OTHER);
        PortfolioEntity forex = map.remove(PortfolioStructureUtil.FOREX);

        entities.addAll(map.values());
        entities.sort(minIndustryComparator);

        if (other != null) {
            entities.add(other);
        }
        if (forex != null) {
            entities.add(forex);
        }
        return entities;
    }

    private PortfolioEntity toPortfolioEntity(Position position) {
        Instrument instrument = position.getUnderlyingInstrument();
        // The industry name is resolved from the underlying instrument, so options group with
        // their underlying.
        String industry = PortfolioStructureUtil.getIndustry(cd, instrument, instrument.getIndustry());
        return toPortfolioEntity(position, industry);
    }

    private PortfolioEntity toPortfolioEntity(Position position, String name) {
        // The net liq value goes into the entity's quantity field, which the NetLiq column
        // displays.
        return new PortfolioEntity(name, PortfolioStructureUtil.getNetLiq(cd, position),
                PortfolioStructureUtil.getPlOpen(cd, position));
    }

    /**
     * Each position goes into the first matching bucket, tested in the order equities, futures,
     * forex, and anything else goes into others. EnumMap iterates in declaration order, so rows
     * appear as Equities, Futures, Others, Forex. Types with no positions get no row.
     */
    private Collection<PortfolioEntity> groupByType(Collection<Position> positions) {
        Map<AssetType, PortfolioEntity> assets = new EnumMap<>(AssetType.class);
        positions.forEach(position -> {
            if (InstrumentAcceptor.EQUITIES.getValue(cd).accept(null, position)) {
                addPositionToAssets(assets, AssetType.EQUITIES, position);
            } else if (InstrumentAcceptor.FUTURE.getValue(cd).accept(null, position)) {
                addPositionToAssets(assets, AssetType.FUTURES, position);
            } else if (InstrumentAcceptor.FOREX.getValue(cd).accept(null, position)) {
                addPositionToAssets(assets, AssetType.FOREX, position);
            } else {
                addPositionToAssets(assets, AssetType.OTHERS, position);
            }
        });
        return assets.values();
    }

    private void addPositionToAssets(Map<AssetType, PortfolioEntity> types, AssetType asset, Position position) {
        // Creates a zeroed, named row the first time a type is seen, then adds this position's
        // values into it in place.
        types.computeIfAbsent(asset,
                p -> new PortfolioEntity(asset.getName()))
                .appendValues(PortfolioStructureUtil.getNetLiq(cd, position),
                        PortfolioStructureUtil.getPlOpen(cd, position));
    }

    /**
     * Because the identity carries the total's name and add keeps a non-null left name, the total
     * keeps its name. Empty input yields a single total row of zeros.
     */
    private static List<PortfolioEntity> addTotal(Collection<PortfolioEntity> entities) {
        // create total entity, it should be last one
        PortfolioEntity totalEntity = entities.stream()
                .reduce(new PortfolioEntity(TOTAL_POSITION), PortfolioEntity::add);
        // add total entity to the end
        List<PortfolioEntity> result = new ArrayList<>(entities);
        result.add(totalEntity);
        return result;
    }

    private void fitFirstColumn() {
        // Symbol grouping keeps the width from the column list; the other groupings get a width
        // derived from the look-and-feel's font size.
        if (groupBy != PortfolioStructureModel.GroupBy.SYMBOL) {
            columnList.setColumnWidth(0,
                    LAFUtil.getCurrent(this).getFontSizeResolver().convertFontSizeToPixels(6f));
        }
    }

    /**
     * Declaration order sets the row order in groupByType, because rows come from an EnumMap.
     */
    public enum AssetType {
        EQUITIES(LocalizerHook.getString_u(
                "userbase.homescreentab.widgets.portfoliostructure.TableView.Equities",
                "Equities and Equity Options")),
        FUTURES(LocalizerHook.getString_u(
                "userbase.homescreentab.widgets.portfoliostructure.TableView.Futures",
                "Futures and Future Options")),
        OTHERS(LocalizerHook.getString_u(
                "userbase.homescreentab.widgets.portfoliostructure.TableView.Others", "Others")),
        FOREX(LocalizerHook.getString_u("userbase.homescreentab.widgets.portfoliostructure.TableView.Forex",
                "Forex"));
        private final String guiName;

        AssetType(String guiName) {
            this.guiName = guiName;
        }

        public String getName() {
            return guiName;
        }

    }

}
