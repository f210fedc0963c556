/*
 * Preferences panel for the scan result widget. It shows the selected scan's name with its result
 * total, an edit link and a load drop-down. Edits are staged rather than saved: the edit dialog's
 * listener stores a ScanQueryEditEvent, and an unnamed watch list is created from its formula and
 * subscribed through this panel's own WatchListAgent, so a preview total can be shown. Nothing is
 * written until applyChanges applies the staged event and selects the result in the shared model;
 * cancelChanges drops the staged objects and re-renders from the model. The model's change
 * listener drives refreshView, while the agent's listener drives watchListResultUpdated, and both
 * read editEvent and editResult.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.controls.link.LinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.scanner.ScanQueryEditEvent;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Package-private, built only by ScanResultWidget on the same model instance that the widget
 * content uses.
 */
class ScanResultPreferencesPanel extends JPanel {
  private static final String SCAN = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultPreferencesPanel.Scan",
      "Scan:");
  private static final String RESULTS = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultPreferencesPanel.Results", " ({0} results)");
  private static final String EDIT_SCAN = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultPreferencesPanel.EditScan", "Edit scan");
  private static final String LOAD_SCAN = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultPreferencesPanel.LoadScan", "Load scan");
  @NonNls
  private static final Logging log = Logging.getLogging(ScanResultPreferencesPanel.class);

  private final CustomLabel scanNameLabel = UIName.set(new CustomLabel(), "ScanResultPreferencesPanel.2");
  private final CustomLabel scanResultsLabel = UIName.set(new CustomLabel(), "ScanResultPreferencesPanel.3");
  private final LinkLabel editLink = UIName.set(new BlueLinkLabel(EDIT_SCAN), "ScanResultPreferencesPanel.4");
  private final DropDownButton loadButton;

  @Nullable
  private ScanQueryEditEvent editEvent;
  @Nullable
  private WatchListResult editResult;

  /**
   * It is set true on each edit-link click, and true again after any total is shown. Then the next
   * zero total is skipped once and clears it, so totals arriving as 0, 0, 12 display as skip, 0,
   * 12.
   */
  private boolean isTotalResetting; // the state for editLinkPerformed/watchListResultUpdated methods
  private final WatchListAgent wlAgent;
  private final ContextDescriptor cd;
  private final ScanResultWidgetModel model;

  public ScanResultPreferencesPanel(ContextDescriptor cd, ScanResultWidgetModel model) {
    this.cd = cd;
    this.model = model;

    // Picking a scan here selects it in the model at once, so it is not staged until Apply.
    loadButton = ScanResultComponentFactory.createLoadScanButton(cd, new WatchListMenuConstructor.WatchListMenuListener(cd, this) {
      @Override
      public void selectWatchList(int watchListId) {
        model.selectWatchList(watchListId);
      }
    });

    wlAgent = new WatchListAgent(cd);
    // This agent serves only the edit preview; its updates are ignored when no edit is staged.
    wlAgent.setListener(this::watchListResultUpdated);

    initComponents();
    layoutContainer();
    // The labels are filled once before listening to the model, so the panel is not blank until
    // the first model event.
    refreshView();

    // Only resultChanged reaches refreshView; quote value updates use the default no-op
    // valuesChanged.
    model.addChangeListener(this::refreshView);
  }

  private void initComponents() {
    scanNameLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
    editLink.addActionListener(this::editLinkPerformed);
  }

  /**
   * While an edit is staged, its name is shown with the preview total, or 0 while no preview has
   * arrived. Otherwise the model's list is used, and a missing or deleted list yields an empty
   * name.
   */
  private void refreshView() {
    log.debug("refreshView(): editEvent=" + editEvent);
    if (editEvent != null) {
      refreshName(editEvent.getWatchListName());
      refreshTotal(editResult != null ? editResult.getTotalBeforeLimit() : 0);
    } else {
      WatchList watchList = model.getWatchList();
      refreshName(watchList != null && !watchList.isDeleted() ? watchList.getName() : "");
      refreshTotal(model.getWatchListResult().getTotalBeforeLimit());
    }
  }

  private void refreshName(String name) {
    scanNameLabel.setText(name);
    // An empty name hides the edit link, so editing needs a selected scan or a staged edit.
    editLink.setVisible(name != null && !name.isEmpty());
  }

  private void refreshTotal(int total) {
    // MessageFormat applies locale number formatting, so a total of 1234 can appear as " (1,234
    // results)" in an English locale.
    scanResultsLabel.setText(MessageFormat.format(RESULTS, total));
  }

  private void updateEditResult() {
    // This is cleared first so refreshView falls back to 0 until the new preview result arrives.
    editResult  = null;
    String formula = editEvent != null ? editEvent.getFormula() : null;
    if (formula == null || formula.isEmpty()) {
      refreshTotal(0);
    } else {
      // This creates an unnamed watch list from the staged formula. Subscribing to its id makes
      // later results arrive through watchListResultUpdated.
      int watchListId = WatchListAgent.createWatchList(cd, "", formula);
      wlAgent.setSubscription(watchListId);
    }
  }

  private void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
    if (editEvent == null)
      return; // no pending edit, so there is no preview to show
    editResult = wlAgent.getResult(true);
    int total = editResult.getTotalBeforeLimit();
    log.debug("watchListResultUpdated(): createdWatchListIdIsUpdated=" + createdWatchListIdIsUpdated +
        "; isTotalResetting=" + isTotalResetting + "; total=" + total);
    // The first zero after a reset is treated as a placeholder rather than a real count.
    if (isTotalResetting && total == 0)
      isTotalResetting = false; // skip a zero total once and wait for an actual result
    else {
      refreshTotal(total);
      isTotalResetting = true;
    }
  }

  private void layoutContainer() {
    setLayout(
        new SeahorseVerticalLineLayout(
            1,
            VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.LEFT
        )
    );
    add(createScanPanel());
    add(createLoadPanel());
  }

  private JPanel createScanPanel() {
    CustomPanel panel = UIName.set(new CustomPanel(), "ScanResultPreferencesPanel.12");
    panel.setLayout(
        new SeahorseVerticalLineLayout(
            0.2f,
            VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.LEFT
        )
    );
    panel.add(UIName.set(new JLabel(SCAN), "ScanResultPreferencesPanel.1"));
    panel.add(createScanNamePanel());
    panel.add(editLink);

    return panel;
  }

  private JPanel createScanNamePanel() {
    CustomPanel panel = UIName.set(new CustomPanel(), "ScanResultPreferencesPanel.5");
    panel.setLayout(
        new FlowLayout(
            FlowLayout.LEADING,
            0,
            0
        )
    );
    panel.add(scanNameLabel);
    panel.add(scanResultsLabel);

    return panel;
  }

  private JPanel createLoadPanel() {
    CustomPanel panel = UIName.set(new CustomPanel(), "ScanResultPreferencesPanel.13");
    panel.setLayout(
        new SeahorseVerticalLineLayout(
            0.2f,
            VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.LEFT
        )
    );
    panel.add(UIName.set(new JLabel(LOAD_SCAN), "ScanResultPreferencesPanel.14"));
    panel.add(loadButton);

    return panel;
  }

  /**
   * This applies the staged event through ScanQueryPanel and switches the model to the resulting
   * watch list. Later model result changes re-render the panel.
   */
  public void applyChanges() {
    log.debug("applyChanges(): editEvent=" + editEvent);
    if (editEvent == null)
      return; // nothing to change

    WatchList watchList = ScanQueryPanel.applyEdit(cd, editEvent);
    model.selectWatchList(watchList.getWatchListId());
    clearEditObjects();
  }

  /**
   * The staged edit is discarded, and the labels return to the model's current scan.
   */
  public void cancelChanges() {
    clearEditObjects();
    refreshView();
  }

  private void clearEditObjects() {
    editEvent = null;
    editResult = null;
  }

  /**
   * The dialog edits a snapshot of the staged or selected scan. ScanResultEditListener captures
   * the save into staging instead of writing it.
   */
  private void editLinkPerformed(ActionEvent e) {
    isTotalResetting = true; // to reset total
    WatchListMenuConstructor.WatchListMenuListener menuListener =
        new WatchListMenuConstructor.WatchListMenuListener(cd, this);
    WatchList watchList = createWatchListToEdit();
    if (watchList != null && watchList.isDeleted())
      watchList = null;
    menuListener.editScanResultTop5(watchList, new ScanResultEditListener());
  }

  /**
   * This builds a fresh WatchList with zero ids from the staged name and formula, or from the
   * model's list. It returns null when nothing is selected or the model's list is deleted.
   */
  @Nullable
  private WatchList createWatchListToEdit() {
    log.debug("createWatchListToEdit(): editEvent=" + editEvent);
    String name;
    String formula;
    if (editEvent != null) {
      name = editEvent.getWatchListName();
      formula = editEvent.getFormula();
    } else {
      WatchList wl = model.getWatchList();
      if (wl == null || wl.isDeleted())
        return null;
      name = wl.getName();
      formula = wl.getFormula();
    }
    return new WatchList(0, 0, 0L, 0, name, formula);
  }

  /**
   * This routes the edit dialog's save into this panel's staged state.
   */
  private class ScanResultEditListener implements ScanQueryPanel.EditListener {

    public void watchListEdited(WatchList watchList) {}

    public ScanQueryEditEvent createEditEvent(ScanQueryPanel source, String wlName) {
      ScanQueryEditEvent e = source.createEditEvent(wlName);

      // will just change watchListId on the event if we are updating a non-personal watch list whose event has no id
      if (e.isUpdate() && !e.isPersonalWatchList() && e.getWatchListId() == 0) {
        // A staged edit's id wins over the model's current id, so repeated edits keep targeting
        // the same list.
        int watchListId = editEvent != null ? editEvent.getWatchListId() : model.getWatchListId();
        e = new ScanQueryEditEvent(e.getSource(), watchListId,
            e.getWatchListName(), e.getFormula(), e.isUpdate(), e.isPersonalWatchList());
      }
      return e;
    }

    /**
     * This stores the event, shows its name and starts a preview subscription for its formula.
     */
    public WatchList applyEdit(ScanQueryEditEvent e) {
      log.debug("applyEdit(): e=" + e);
      editEvent = e;
      refreshName(editEvent.getWatchListName());
      updateEditResult();
      // Do nothing with watch lists. Watch list edits will be applied in "Apply" action
      return null;
    }
  }
}
