/*
 * Shows the agent's current top-level group as a vertical stack of dropdowns, one for each of its
 * second-level groups, inside a scroll pane that scrolls only vertically. Agent events take one of
 * three routes: score updates go to the owning dropdown through lookup maps, edits to one group or
 * record swap or patch a single dropdown, and symbol or current-group changes rebuild the whole
 * stack. The configurator carries per-dropdown settings across rebuilds and writes them under one
 * preferences node. Whenever the dropdown list changes, the lookup maps must be rebuilt, or later
 * events reach discarded dropdowns.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgentListenerAdapter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresValue;
import com.fenvetro.tos.ui.user.columns.thinkscript.CustomQuoteUpdateHandler;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

public class PhaseScoresPanel extends JScrollPane implements Configurable {

	private static final String EXPORT_TITLE =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresPanel.ExportTitle", "Phase Scores");
	private static final @NonNls String EXPORT_FILE_SUFFIX = "PhaseScores";
	/**
	 * Name of the child preferences node, so that load and store read and write the same subtree.
	 */
	private static final @NonNls String NODE_NAME = "PHASE_SCORES_PANEL";

	private final ContextDescriptor cd;
	private final PhaseScoresAgent agent;

	/**
	 * Dropdowns in display order; entry i is also component i of content, which
	 * replaceGroupIfPresent relies on when it removes and inserts at one index.
	 */
	private final List<PhaseScoresDropdown> dropdowns = new ArrayList<>();

	private final JPanel content;
	/**
	 * Holds dropdown settings between rebuilds: a dropdown is remembered before it is discarded,
	 * and its replacement is restored from that record.
	 */
	private final PhaseScoresDropdownConfigurator configurator = new PhaseScoresDropdownConfigurator();
	/**
	 * Maps groups and records to their dropdowns; it is stale after any change to dropdowns until
	 * rebuild() runs.
	 */
	private final DropdownCache dropdownCache = new DropdownCache();

	public PhaseScoresPanel(ContextDescriptor cd, PhaseScoresAgent agent) {
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.cd = cd;
		this.agent = agent;
		this.content = new JPanel(new SeahorseVerticalLineLayout(
				0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
		setViewportView(content);
		agent.addListener(new AgentListener());
		// The second callback refreshes datapoint names; the first does nothing.
		new CustomQuoteUpdateHandler().install(cd, () -> {}, this::updateDatapointNames);
		// Builds the initial stack only after the listener is registered.
		rebuildAll();
	}

	/**
	 * Old dropdowns are cleaned up and remembered before they are dropped, so that new dropdowns
	 * for the same groups can restore their state. With no current top-level group the panel is
	 * left empty.
	 */
	private void rebuildAll() {
		dropdowns.forEach(dropdown -> {
			dropdown.cleanup();
			configurator.remember(dropdown);
		});
		dropdowns.clear();
		content.removeAll();
		PhaseScoresTopLevelGroup topLevelGroup = agent.getCurrentTopLevelGroup();
		if (topLevelGroup != null) {
			for (PhaseScoresSecondLevelGroup group : topLevelGroup.getSecondLevelGroups()) {
				PhaseScoresDropdown dropdown =
						new PhaseScoresDropdown(cd, topLevelGroup, group, agent);
				configurator.restore(dropdown);
				dropdowns.add(dropdown);
				content.add(dropdown);
			}
		}
		// Done after the list is complete; revalidate and repaint are needed because components
		// changed after layout.
		dropdownCache.rebuild();
		content.revalidate();
		content.repaint();
	}

	/**
	 * Swaps one dropdown in place, keeping its position and expanded state; does nothing if the
	 * old group is not among the dropdowns shown.
	 */
	private void replaceGroupIfPresent(PhaseScoresSecondLevelGroup oldGroup, PhaseScoresSecondLevelGroup newGroup) {
		PhaseScoresDropdown dropdown = dropdownCache.findDropdown(oldGroup);
		if (dropdown == null) {
			return;
		}
		// The same index serves both dropdowns and content, since both are kept in one order.
		int index = dropdowns.indexOf(dropdown);
		PhaseScoresDropdown oldDropdown = dropdowns.remove(index);
		oldDropdown.cleanup();
		content.remove(index);
		// Stored settings move from the old dropdown to the new one, which first takes over the
		// old expanded flag.
		configurator.forget(oldDropdown);
		PhaseScoresDropdown newDropdown =
				new PhaseScoresDropdown(cd, agent.getCurrentTopLevelGroup(), newGroup, agent);
		newDropdown.setExpanded(oldDropdown.isExpanded());
		configurator.remember(newDropdown);
		dropdowns.add(index, newDropdown);
		content.add(newDropdown, index);
		// Needed because both the group key and its records changed.
		dropdownCache.rebuild();
	}

	private void replaceRecordIfPresent(PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newValue) {
		PhaseScoresDropdown dropdown = dropdownCache.findDropdown(record);
		if (dropdown == null) {
			return;
		}
		// Afterwards the cache rereads the dropdown group's records so the lookups follow the
		// change.
		dropdown.replaceRecord(record, newValue);
		dropdownCache.rebuild();
	}

	/**
	 * Returns a new view on each call; it reads live state when exported.
	 */
	public Exportable getExportable() {
		return new ExportableImpl();
	}

	private void updateDatapointNames() {
		dropdowns.forEach(PhaseScoresDropdown::updateDatapointNames);
	}

	/**
	 * Settings are reapplied to the dropdowns already shown, because they were built before the
	 * configuration was loaded.
	 */
	@Override
	public void loadConfiguration(Preferences node) {
		configurator.loadConfiguration(node.node(NODE_NAME));
		dropdowns.forEach(configurator::restore);
	}

	@Override
	public void storeConfiguration(Preferences node) {
		// Captures current dropdown state first, then passes the agent's full list of top-level
		// groups to retain before writing.
		dropdowns.forEach(configurator::remember);
		configurator.retain(agent.getTopLevelGroups());
		configurator.storeConfiguration(node.node(NODE_NAME));
	}

	/**
	 * Relies on equals and hashCode of groups and records; if a record occurs in two groups, the
	 * later dropdown in display order wins.
	 */
	private class DropdownCache {

		private final Map<PhaseScoresSecondLevelGroup, PhaseScoresDropdown> groupCache = new HashMap<>();
		private final Map<PhaseScoresDatapointRecord, PhaseScoresDropdown> recordCache = new HashMap<>();

		public PhaseScoresDropdown findDropdown(PhaseScoresSecondLevelGroup group) {
			return groupCache.get(group);
		}

		public PhaseScoresDropdown findDropdown(PhaseScoresDatapointRecord record) {
			return recordCache.get(record);
		}

		public void rebuild() {
			groupCache.clear();
			recordCache.clear();
			for (PhaseScoresDropdown dropdown : dropdowns) {
				PhaseScoresSecondLevelGroup group = dropdown.getGroup();
				groupCache.put(group, dropdown);
				for (PhaseScoresDatapointRecord record : group.getDatapointRecords()) {
					recordCache.put(record, dropdown);
				}
			}
		}

	}

	private class ExportableImpl implements Exportable {
		@Override
		public String getTitle() {
			return EXPORT_TITLE;
		}

		@Override
		public @NonNls String getFileNameSuffix() {
			return EXPORT_FILE_SUFFIX;
		}

		@Override
		public long getFileTimestamp() {
			// The file timestamp is the moment of export.
			return System.currentTimeMillis();
		}

		@Override
		public boolean canExport() {
			// Guards exportTo, which reads the current top-level group's name.
			return agent.getCurrentTopLevelGroup() != null;
		}

		@Override
		public void exportTo(Exporter exporter) {
			// The table is titled with the group name and has a hidden header of three columns,
			// left, right and right. Each dropdown then appends its own rows in display order.
			exporter.beginTable(TableStyle.NORMAL, agent.getCurrentTopLevelGroup().getName());
			exporter.beginHeader(HeaderStyle.INVISIBLE);
			exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
			exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
			exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
			exporter.endHeader();
			dropdowns.forEach(dropdown -> dropdown.export(exporter));
			exporter.endTable();
		}
	}

	/**
	 * Score updates for groups or records that are not shown are ignored.
	 */
	private class AgentListener extends PhaseScoresAgentListenerAdapter {

		@Override
		public void datapointRecordScoreUpdated(PhaseScoresDatapointRecord record, PhaseScoresValue value) {
			PhaseScoresDropdown dropdown = dropdownCache.findDropdown(record);
			if (dropdown != null) {
				dropdown.setRecordValue(record, value);
			}
		}

		@Override
		public void secondLevelGroupScoreUpdated(PhaseScoresSecondLevelGroup group, PhaseScoresValue value) {
			PhaseScoresDropdown dropdown = dropdownCache.findDropdown(group);
			if (dropdown != null) {
				dropdown.setGroupValue(value);
			}
		}

		@Override
		public void symbolChanged(String symbol) {
			rebuildAll();
		}

		@Override
		public void currentTopLevelGroupChanged(PhaseScoresTopLevelGroup group) {
			rebuildAll();
		}

		@Override
		public void topLevelGroupEdited(PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {
			// Compares the new value, so an edit to a top-level group that is not current changes
			// nothing here.
			if (newValue.equals(agent.getCurrentTopLevelGroup())) {
				rebuildAll();
			}
		}

		@Override
		public void secondLevelGroupEdited(PhaseScoresSecondLevelGroup group, PhaseScoresSecondLevelGroup newValue) {
			replaceGroupIfPresent(group, newValue);
		}

		@Override
		public void datapointRecordEdited(PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newValue) {
			replaceRecordIfPresent(record, newValue);
		}
	}

}
