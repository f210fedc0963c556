/*
 * Builds a collapsible panel for one second-level group inside a top-level group. Its button shows
 * the group name, its header shows the group's score plus a settings button that opens the
 * customization dialog, and its content is a RecordsTable of the group's records. Later updates
 * arrive from outside: group values go to the header's score panel, while record values, record
 * replacements and name refreshes go to the table. Export writes a marked summary row followed by
 * the table's own rows.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresValue;
import com.fenvetro.tos.ui.user.phasescores.categoryedit.StandaloneCategoryCustomizationPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import javax.swing.JComponent;

class PhaseScoresDropdown extends DropDownPanel {

  /**
   * Foreground colors for the score shown in the header.
   */
  private static final SimpleForegroundLabelResourceGetter HEADER_VALUE_COLOR_SCHEME_GETTER =
      new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);

  /**
   * Holds the copy made in the constructor; the table and the dialog lookup use this copy, and
   * cleanup detaches it.
   */
  private final ContextDescriptor cd;
  private final PhaseScoresTopLevelGroup topLevelGroup;
  private final PhaseScoresSecondLevelGroup group;
  private final PhaseScoresAgent agent;

  /**
   * Both fields are assigned while the constructor runs, so the update and export methods rely on
   * construction having finished.
   */
  private ScorePanel scorePanel;
  private RecordsTable recordsTable;

  public PhaseScoresDropdown(ContextDescriptor cd, PhaseScoresTopLevelGroup topLevelGroup, PhaseScoresSecondLevelGroup group, PhaseScoresAgent agent) {
    super(null);

    // The copy is made before createTable, so the table receives the copy rather than the caller's
    // descriptor.
    this.cd = new ContextDescriptor(cd);
    this.topLevelGroup = topLevelGroup;
    this.group = group;
    this.agent = agent;

    setButtonText(group.getName());
    // createHeader must run before setGroupValue or export is used, because it is what creates
    // scorePanel.
    setTitle(createHeader());
    setContent(createTable(group, agent));
  }

  /**
   * Detaches only the copy made in the constructor.
   */
  void cleanup() {
    cd.detachFromParent();
  }

  public PhaseScoresTopLevelGroup getParentGroup() {
    return topLevelGroup;
  }

  public PhaseScoresSecondLevelGroup getGroup() {
    return group;
  }

  private JComponent createHeader() {
    DefaultTitlePanel panel = new DefaultTitlePanel(false, false, true);

    // show score
    scorePanel = new ScorePanel(HEADER_VALUE_COLOR_SCHEME_GETTER);
    // The initial score is read once from the agent; later changes arrive through setGroupValue.
    scorePanel.setValue(agent.getValue(group));
    panel.addToTheRight(scorePanel);

    CustomButton settingsButton = new FlatButton(IconFontCharacter.SETTINGS);
    settingsButton.setFocusable(false);
    settingsButton.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(2f, null));
    settingsButton.addActionListener(e ->
        editGroup()
    );
    panel.addToTheRight(settingsButton);
    return panel;
  }

  private RecordsTable createTable(PhaseScoresSecondLevelGroup group, PhaseScoresAgent agent) {
    recordsTable = new RecordsTable(cd, group, agent);
    return recordsTable;
  }

  private void editGroup() {
    // The dialog's owner frame is looked up through this dropdown's descriptor.
    StandaloneCategoryCustomizationPanel.showInDialog(DetachedFrame.lookup(cd), agent, group);
  }

  /**
   * Changes only the header score; the table rows are not touched.
   */
  public void setGroupValue(PhaseScoresValue value) {
    scorePanel.setValue(value);
  }

  public void setRecordValue(PhaseScoresDatapointRecord record, PhaseScoresValue value) {
    recordsTable.setRecordValue(record, value);
  }

  public void replaceRecord(PhaseScoresDatapointRecord oldRecord, PhaseScoresDatapointRecord newRecord) {
    recordsTable.replaceRecord(oldRecord, newRecord);
  }

  public void updateDatapointNames() {
    recordsTable.updateDatapointNames();
  }

  /**
   * The summary row holds the button text, the score and the arrow's display name, all read from
   * the last value set on the score panel.
   */
  public void export(Exporter exporter) {
    exporter.beginRow(RowStyle.NORMAL_MARKED);
    exporter.addTextCell(CellStyle.NORMAL, getButtonText());
    exporter.addTextCell(CellStyle.NORMAL, scorePanel.getValue().getScore());
    exporter.addTextCell(CellStyle.NORMAL, scorePanel.getValue().getArrow().getGuiName());
    exporter.endRow();
    // Record rows follow the summary row, so in the export they appear under their group.
    recordsTable.export(exporter);
  }
}
