/*
 * A configurable tab that stacks the filters and tables for shared configuration items. The
 * constructor builds three models, each with a fixed column list, plus their filter panels.
 * initLayout then shows either the versioned lineage views or the plain item table, depending on
 * one permission. The models must exist before initLayout runs, because it adds their panels. Only
 * the plain item filter panel takes part in storing and loading settings, and detaching builds a
 * new tab that copies those settings.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.Container;

import net.miginfocom.swing.MigLayout;

public class SharedConfigItemTableLayout extends ConfigurableTab implements DetachableComponent {

	/**
	 * All three models are built with USER_CENTRAL_KEY and created on every construction, even
	 * though only one branch of initLayout puts its panels on screen.
	 */
	private final SharedConfigItemTableModel model;
	private final SharedConfigFilterPanel filterPanel;
	private final SharedConfigLineageTableModel lineageTableModel;
	private final SharedConfigLineageFilterPanel lineageFilterPanel;
	private final SharedConfigReceivedLineageTableModel receivedLineageTableModel;
	private final SharedConfigLineageFilterPanel receivedLineageFilterPanel;
	private static final String REMOVE_RECEIVED_DISCLAIMER = LocalizerHook.getString_u(
			"userbase.sharedconfiguration.SharedConfigItemTableLayout.RemoveReceivedDisclaimer",
			"Please note: if you remove an item from this list, the underlying item will still be available."); // NLS
	private static final String RECEIVED_ITEMS = LocalizerHook.getString_u(
			"userbase.sharedconfiguration.SharedConfigItemTableLayout.ReceivedItems", "Received items"); // NLS

	/**
	 * isLazy goes to ConfigurableTab unchanged. Models and filter panels are assigned before
	 * initLayout because it adds them to this container.
	 */
	public SharedConfigItemTableLayout(ContextDescriptor cd, boolean isLazy) {
		super(cd, LayoutType.SHARED_CONFIGS, isLazy);

		model = new SharedConfigItemTableModel(cd, buildColumns(), BaseSharedConfigCentral.USER_CENTRAL_KEY);
		filterPanel = UIName.set(new SharedConfigFilterPanel(model), "SharedConfigItemTableLayout.2");

		lineageTableModel = new SharedConfigLineageTableModel(cd, buildLineageColumns(), BaseSharedConfigCentral.USER_CENTRAL_KEY);
		lineageFilterPanel = new SharedConfigLineageFilterPanel(cd, lineageTableModel);
		receivedLineageTableModel = new SharedConfigReceivedLineageTableModel(cd, buildReceivedColumns(), BaseSharedConfigCentral.USER_CENTRAL_KEY);
		receivedLineageFilterPanel = new SharedConfigLineageFilterPanel(cd, receivedLineageTableModel, RECEIVED_ITEMS);

		initLayout(cd);
	}

	@Override
	public Container detachComponent(ContextDescriptor cd) {
		// The copy is built non-lazy and receives this tab's current settings: they are stored
		// into a fresh LayoutPreferences, applied with configure, and only then is
		// updatePanelLayoutKey called.
		SharedConfigItemTableLayout layout = UIName.set(new SharedConfigItemTableLayout(cd, false), "SharedConfigItemTableLayout.4");
		LayoutPreferences prefs = new LayoutPreferences();
		storeConfiguration(prefs);
		layout.configure(prefs);
		layout.updatePanelLayoutKey();
		return layout;
	}

	@Override
	public void loadConfiguration(Preferences node) {
		super.loadConfiguration(node);
		filterPanel.loadConfiguration(node);
	}

	@Override
	public void storeConfiguration(Preferences node) {
		super.storeConfiguration(node);
		filterPanel.storeConfiguration(node);
	}

	private void initLayout(ContextDescriptor cd) {
		// The permission is read once, when the layout is built, so changing it later does not
		// rebuild this tab.
		boolean versionSharedItemsEnabled = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
		// No insets or gaps, fill the space, and flowy stacks components vertically in the order
		// they are added.
		setLayout(new MigLayout("ins 0, gap 0, fill, flowy"));
		// Shown in both layouts and told which mode is active.
		final SharedConfigRemoveLinkPanel removeLinkPanel = UIName.set(new SharedConfigRemoveLinkPanel(versionSharedItemsEnabled), "SharedConfigItemTableLayout.3");
		SharedConfigSingleLineTextPanel removeReceivedPanel = UIName.set(new SharedConfigSingleLineTextPanel(REMOVE_RECEIVED_DISCLAIMER), "SharedConfigItemTableLayout.5");
		final SharedConfigItemTablePanel  tablePanel = UIName.set(new SharedConfigItemTablePanel(cd, model), "SharedConfigItemTableLayout.1");

		// Both lineage tables are built and wired even when versioning is off. The same listener
		// object receives both click and motion events for its table.
		SharedConfigLineageTable lineageTable = UIName.set(new SharedConfigLineageTable(cd, lineageTableModel), "SharedConfigItemTablePanel.1");
		SharedConfigLineageTableMouseListener lineageListener = new SharedConfigLineageTableMouseListener(lineageTable);
		lineageTable.addMouseListener(lineageListener);
		lineageTable.addMouseMotionListener(lineageListener);
		SharedConfigGenericTablePanel<SharedConfigLineageLine> lineageTablePanel = new SharedConfigGenericTablePanel<SharedConfigLineageLine>(cd, lineageTable);

		SharedConfigReceivedLineageTable receivedTable = UIName.set(new SharedConfigReceivedLineageTable(cd, receivedLineageTableModel), "SharedConfigItemTablePanel.1");
		SharedConfigLineageReceivedTableMouseListener receivedListener = new SharedConfigLineageReceivedTableMouseListener(receivedTable);
		receivedTable.addMouseListener(receivedListener);
		receivedTable.addMouseMotionListener(receivedListener);
		SharedConfigGenericTablePanel<SharedConfigReceivedLineageLine> receivedLinageTablePanel = new SharedConfigGenericTablePanel<SharedConfigReceivedLineageLine>(cd, receivedTable);

		// The last component added gets push, so it absorbs the leftover vertical space below the
		// tables.
		if (versionSharedItemsEnabled) {
			add(lineageFilterPanel, "growx");
			add(lineageTablePanel, "growx");
			add(removeLinkPanel, "growx");
			add(receivedLineageFilterPanel, "growx");
			add(receivedLinageTablePanel, "growx");
			add(removeReceivedPanel, "growx, push");
		} else {
			add(filterPanel, "growx");
			add(tablePanel, "growx");
			add(removeLinkPanel, "growx, push");
		}
	}

	/**
	 * Column names joined by commas in display order: NAME, TYPE, TIMESTAMP, NOTE, URL, COPY,
	 * HIDE. COPY and HIDE are concatenated without name(), which yields the same text because
	 * Column does not override toString. USER, LOGIN and DELETE are left out.
	 */
	private static TosColumnList buildColumns() {
		String columnsString =
			SharedConfigItemColumn.Column.NAME.name() + "," +
			SharedConfigItemColumn.Column.TYPE.name() + "," +
			SharedConfigItemColumn.Column.TIMESTAMP.name() + "," +
			SharedConfigItemColumn.Column.NOTE.name() + "," +
			SharedConfigItemColumn.Column.URL.name() + "," +
			SharedConfigItemColumn.Column.COPY + "," +
			SharedConfigItemColumn.Column.HIDE;
		return TosColumnListFactory.createColumnList(SharedConfigItemColumn.getColumns(), columnsString);
	}

	/**
	 * Lineage table columns in display order, starting with the expand column and ending with the
	 * preview and popup columns.
	 */
	private static TosColumnList buildLineageColumns() {
		String columnsString =
				SharedConfigLineageColumn.Column.EXPAND.name() + "," +
				SharedConfigLineageColumn.Column.NAME.name() + "," +
				SharedConfigLineageColumn.Column.TYPE.name() + "," +
				SharedConfigLineageColumn.Column.NOTE.name() + "," +
				SharedConfigLineageColumn.Column.TIMESTAMP.name() + "," +
				SharedConfigLineageColumn.Column.URL.name() + "," +
				SharedConfigLineageColumn.Column.COPY + "," +
				SharedConfigLineageColumn.Column.PREVIEW + "," +
				SharedConfigLineageColumn.Column.POPUP;
		return TosColumnListFactory.createColumnList(SharedConfigLineageColumn.getColumns(), columnsString);
	}

	/**
	 * Received-items columns in display order. They add the received name, creator and update
	 * columns, and have no note or URL column.
	 */
	private static TosColumnList buildReceivedColumns() {
		String columnsString =
				SharedConfigReceivedLineageColumn.Column.EXPAND.name() + "," +
				SharedConfigReceivedLineageColumn.Column.RECEIVED_NAME.name() + "," +
				SharedConfigReceivedLineageColumn.Column.NAME.name() + "," +
				SharedConfigReceivedLineageColumn.Column.TYPE.name() + "," +
				SharedConfigReceivedLineageColumn.Column.CREATEDBY.name() + "," +
				SharedConfigReceivedLineageColumn.Column.TIMESTAMP.name() + "," +
				SharedConfigReceivedLineageColumn.Column.UPDATE + "," +
				SharedConfigReceivedLineageColumn.Column.COPY + "," +
				SharedConfigReceivedLineageColumn.Column.PREVIEW + "," +
				SharedConfigReceivedLineageColumn.Column.POPUP;
		return TosColumnListFactory.createColumnList(SharedConfigReceivedLineageColumn.getColumns(), columnsString);
	}

}
