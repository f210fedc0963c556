/*
 * Panel that lists market-data quote sources with their access status (realtime, delayed or
 * partial), worked out from the user's passport permissions. The constructor builds one drop-down
 * table per sub-source of LEVEL1. Every entity starts as DELAYED, and every entity list is
 * recorded in entityLists. The panel then subscribes to the passport property. Each notification
 * recomputes all statuses, writes them into the recorded lists and fires a change only for lists
 * whose entities changed. Complex sources show a header row with a combined status above a content
 * table of their own sub-sources.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.DropDownTable;
import com.fenvetro.tos.ui.user.actaccnt.gadget.QuoteAccessStatus;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class MarketDataPanel extends JPanel implements PropertyListener {

	private static final String MARKET_DATA = LocalizerHook.getString_u("userbase.actaccnt.MarketDataPanel.MarketData", "MARKET DATA");
	/**
	 * Column ids passed to TosColumnListFactory to pick the quote-source and status columns from
	 * QuoteAccessColumn; one column list is shared by all the tables.
	 */
	private static final String COLUMN_LIST = "QUOTE_SOURCE,STATUS";

	public MarketDataPanel(ContextDescriptor cd) {
		this.cd = cd;
		setLayout(new BorderLayout());
		setBorder(new SeahorseEmptyBorder(0f, 1f, 1f, 1f));
		add(UIName.set(new JLabel(MARKET_DATA), "MarketDataPanel.3"), BorderLayout.NORTH);
		JComponent panel = createMainPanel(cd);
		add(panel, BorderLayout.CENTER);
		// Registered last, once every entity list exists, because propertyFired walks entityLists
		// to apply the statuses.
		addAndFirePropertyListeners(cd);
	}

	private JComponent createMainPanel(ContextDescriptor cd) {
		TosColumnList columnList = createColumnList();

		JPanel panelList = (JPanel)UIName.set(new PanelList(), "MarketDataPanel.2");
		List<QuoteSource> subSources = prepareSubSourcesInDisplayOrder();
		for (QuoteSource source : subSources) {
			panelList.add(createDropDown(cd, source, columnList));
		}
		return panelList;
	}

	private JComponent createDropDown(ContextDescriptor cd, QuoteSource source, TosColumnList columnList) {
		JComponent dropDown;
		// A complex source gets a header row plus a table of its sub-sources; a simple one gets
		// only the header row.
		if (source.isComplex()) {
			dropDown = createComplexDropDown(cd, source, columnList);
		} else {
			dropDown = createSimpleDropDown(cd, source, columnList);
		}
		return dropDown;
	}

	private static TosColumnList createColumnList() {
		return TosColumnListFactory.createColumnList(QuoteAccessColumn.getColumns(), COLUMN_LIST);
	}

	private static List<QuoteSource> prepareSubSourcesInDisplayOrder() {
		List<QuoteSource> subSources = new ArrayList<QuoteSource>(QuoteSource.LEVEL1.getSubSources());
		// LEVEL1's sub-sources are shown in the reverse of the order getSubSources returns.
		Collections.reverse(subSources);
		return subSources;
	}

	private JComponent createSimpleDropDown(ContextDescriptor cd, QuoteSource source, TosColumnList columnList) {
		TosNodeTable<QuoteAccessEntity> sourceTable = createGeneralTable(cd, columnList, source);
		// A simple source has no sub-source table, so its content is an empty table and the
		// drop-down is put in static mode.
		DropDownTable dropDownPanel = createDropDown(sourceTable, (JTable)UIName.set(new CustomTableImpl(), "MarketDataPanel.4"));
		dropDownPanel.setStaticMode(true);
		return dropDownPanel;
	}

	private JComponent createComplexDropDown(ContextDescriptor cd, QuoteSource source, TosColumnList columnList) {
		TosNodeTable<QuoteAccessEntity> sourceTable = createGeneralTable(cd, columnList, source);
		TosNodeTable<QuoteAccessEntity> subTable = createSubTable(cd, columnList, source);
		return createDropDown(sourceTable, subTable);
	}

	private TosNodeTable<QuoteAccessEntity> createGeneralTable(ContextDescriptor cd, TosColumnList columnList, QuoteSource source) {
		EntityList<QuoteAccessEntity> list = fillGeneralList(source);
		return createTableFromList(cd, columnList, list);
	}

	private TosNodeTable<QuoteAccessEntity> createSubTable(ContextDescriptor cd, TosColumnList columnList, QuoteSource source) {
		EntityList<QuoteAccessEntity> subList = fillSubList(source);
		return createTableFromList(cd, columnList, subList);
	}

	private EntityList<QuoteAccessEntity> fillGeneralList(QuoteSource source) {
		EntityList<QuoteAccessEntity> list = createList();
		// The header list holds one entity for the source itself; for complex sources its status
		// becomes the combined status.
		list.add(createDefaultEntity(source));
		return list;
	}

	private static TosNodeTable<QuoteAccessEntity> createTableFromList(ContextDescriptor cd, TosColumnList columnList, EntityList<QuoteAccessEntity> list) {
		TosNodeTableModel<QuoteAccessEntity> sourceTableModel = new TosNodeTableModel<QuoteAccessEntity>(cd, list, columnList);
		// Each table gets its own model over the given list, so a change event on one list reaches
		// only the table built on it.
		TosNodeTable<QuoteAccessEntity> sourceTable = UIName.set(new TosNodeTable<QuoteAccessEntity>(cd, null, sourceTableModel), "MarketDataPanel.5");
		setupTable(sourceTable);
		return sourceTable;
	}

	private EntityList<QuoteAccessEntity> fillSubList(QuoteSource source) {
		EntityList<QuoteAccessEntity> subList = createList();
		List<QuoteSource> subSources = new ArrayList<QuoteSource>(source.getSubSources());
		// Sub-sources are reversed here as well, in the same way as the top level.
		Collections.reverse(subSources);
		for (QuoteSource subSource : subSources) {
			subList.add(createDefaultEntity(subSource));
		}
		return subList;
	}

	private AbstractEntityList<QuoteAccessEntity> createList() {
		ArrayEntityList<QuoteAccessEntity> list = new ArrayEntityList<QuoteAccessEntity>();
		// Recording each list here is what lets changeEntities update it later; every list this
		// panel displays is created through this method.
		entityLists.add(list);
		return list;
	}

	private static QuoteAccessEntity createDefaultEntity(QuoteSource source) {
		// Entities stay DELAYED until a passport notification supplies their real status.
		return new QuoteAccessEntity(source, QuoteAccessStatus.DELAYED);
	}

	private static DropDownTable createDropDown(TosNodeTable<QuoteAccessEntity> sourceTable, JTable content) {
		DropDownTable dd = UIName.set(new DropDownTable(), "MarketDataPanel.1");
		dd.setHeaderTable(sourceTable);
		dd.setContentTable(content);
		return dd;
	}

	private static void setupTable(JTable table) {
		table.setRowSelectionAllowed(false);
		table.setShowGrid(false);
		table.setRowMargin(0);
	}

	private void addAndFirePropertyListeners(ContextDescriptor cd) {
		cd.addAndFireListener(UserPassportProperty.KEY, this);
	}

	public void propertyFired(PropertyKey<?> key) {
		// Only passport changes matter here; any other key is ignored.
		if (key == UserPassportProperty.KEY) {
			UserPassport passport = UserPassportProperty.lookup(cd);
			updateTable(passport);
		}
	}

	private void updateTable(UserPassport passport) {
		Map<QuoteSource, QuoteAccessStatus> statuses = prepareStatuses(passport);
		changeEntities(statuses);
	}

	private static Map<QuoteSource, QuoteAccessStatus> prepareStatuses(UserPassport passport) {
		Map<QuoteSource, QuoteAccessStatus> statuses = new EnumMap<QuoteSource, QuoteAccessStatus>(QuoteSource.class);

		// Covers the same sources createMainPanel displays: each LEVEL1 sub-source and, for
		// complex ones, one level of their sub-sources, so every displayed entity finds its status
		// in the map.
		for (QuoteSource source : QuoteSource.LEVEL1.getSubSources()) {
			if (source.isComplex()) {
				Map<QuoteSource, QuoteAccessStatus> accessStatusMap = generateSubStatuses(passport, source);
				statuses.putAll(accessStatusMap);

				QuoteAccessStatus generalMode = generateGeneralStatus(accessStatusMap);
				statuses.put(source, generalMode);
			} else {
				// A simple source is REALTIME exactly when the passport grants its
				// QuotePermission; there is no partial state for it.
				boolean allowed = passport.isAllowed(QuotePermission.get(source));
				statuses.put(source, allowed ? QuoteAccessStatus.REALTIME : QuoteAccessStatus.DELAYED);
			}
		}

		return statuses;
	}

	private static Map<QuoteSource, QuoteAccessStatus> generateSubStatuses(UserPassport passport, QuoteSource source) {
		Map<QuoteSource, QuoteAccessStatus> statuses = new EnumMap<QuoteSource, QuoteAccessStatus>(QuoteSource.class);
		for (QuoteSource subSource : source.getSubSources()) {
			boolean allowed = passport.isAllowed(QuotePermission.get(subSource));
			statuses.put(subSource, allowed ? QuoteAccessStatus.REALTIME : QuoteAccessStatus.DELAYED);
		}
		return statuses;
	}

	/**
	 * Combines sub-source statuses: REALTIME when every sub-source other than ICE and ICE_EU is
	 * realtime, DELAYED when none is realtime, PARTIALLY otherwise. Examples: {A realtime, ICE
	 * delayed} gives REALTIME, {A delayed, ICE realtime} gives PARTIALLY, and {A delayed, ICE
	 * delayed} gives DELAYED. Because allAllowed is tested first, a source with no sub-sources, or
	 * with only delayed ICE ones, comes out REALTIME.
	 */
	private static QuoteAccessStatus generateGeneralStatus(Map<QuoteSource, QuoteAccessStatus> accessStatusMap) {
		boolean allAllowed = true;
		boolean allDenied = true;
		for (Map.Entry<QuoteSource, QuoteAccessStatus> entry : accessStatusMap.entrySet()) {
			if (entry.getValue() == QuoteAccessStatus.REALTIME) {
				allDenied = false;
			} else {
				if (entry.getKey() != QuoteSource.ICE && entry.getKey() != QuoteSource.ICE_EU) // delayed ICE sources don't prevent the realtime status
					allAllowed = false;
			}
		}
		return allAllowed ? QuoteAccessStatus.REALTIME : (allDenied ? QuoteAccessStatus.DELAYED : QuoteAccessStatus.PARTIALLY);
	}

	private void changeEntities(Map<QuoteSource, QuoteAccessStatus> statuses) {
		for (AbstractEntityList<QuoteAccessEntity> list : entityLists) {
			boolean listChanged = false;
			for (int i = 0; i < list.size(); i++) {
				QuoteAccessEntity quoteAccessEntity = list.get(i);
				// Statuses are enum constants, so comparing references is enough to detect a
				// change.
				if (quoteAccessEntity.getStatus() != statuses.get(quoteAccessEntity.getSource())) {
					quoteAccessEntity.setStatus(statuses.get(quoteAccessEntity.getSource()));
					listChanged = true;
				}
			}
			// At most one change event per list, and none when nothing in it changed, so a
			// passport update that alters no status fires no events.
			if (listChanged)
				list.fireEntityListChanged(null);
		}
	}

	// ------------------------------- private fields ----------------------------

	private final ContextDescriptor cd;
	/**
	 * Every list created by createList, header and sub-source lists alike; changeEntities walks
	 * all of them.
	 */
	private final List<AbstractEntityList<QuoteAccessEntity>> entityLists = new ArrayList<AbstractEntityList<QuoteAccessEntity>>();
}
