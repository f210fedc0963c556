/*
 * Prompt panel offering to create a scan or to load an existing one. Both paths end in
 * model.selectWatchList, so the model switches immediately to the newly created or chosen watch
 * list. It holds no other state than the two buttons and the shared model.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScanResultStartPanel extends JPanel {
  public ScanResultStartPanel(ContextDescriptor cd, ScanResultWidgetModel model) {
    this.model = model;

    // The factory calls watchListEdited with the created watch list, which then becomes the
    // selected one.
    createButton = ScanResultComponentFactory.createCreateScanButton(cd, this, this::watchListEdited);

    // The load menu passes the chosen list's id straight to the model.
    loadButton = ScanResultComponentFactory.createLoadScanButton(cd, new WatchListMenuConstructor.WatchListMenuListener(cd, this) {
      @Override
      public void selectWatchList(int watchListId) {
        model.selectWatchList(watchListId);
      }
    });

    // This runs last because createButtonPanel adds the buttons assigned above.
    layoutContainer();
  }

  /**
   * Prompt and buttons are stacked and centred both ways.
   */
  private void layoutContainer() {
    setLayout(
        new SeahorseVerticalLineLayout(
            0.5f,
            VerticalLineLayout.VAlign.CENTER,
            VerticalLineLayout.HAlign.CENTER
        )
    );

    add(createPromptPanel());
    add(createButtonPanel());
  }

  private static final String PROMPT_LINE_1 = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultStartPanel.PromptLine1",
      "Create or load a scan");
  private static final String PROMPT_LINE_2 = LocalizerHook.getString_u(
      "userbase.homescreentab.widgets.scanresult.ScanResultStartPanel.PromptLine2",
      "to see its results here");

  private final JButton createButton;
  private final DropDownButton loadButton;
  private final ScanResultWidgetModel model;

  /**
   * This is static because it uses only the localized prompt constants.
   */
  private static JPanel createPromptPanel() {
    JPanel panel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.1f)), "ScanResultStartPanel.5");

    panel.add(UIName.set(new JLabel(PROMPT_LINE_1), "ScanResultStartPanel.1"));
    panel.add(UIName.set(new JLabel(PROMPT_LINE_2), "ScanResultStartPanel.7"));

    return panel;
  }

  private JPanel createButtonPanel() {
    JPanel panel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1)), "ScanResultStartPanel.2");
    panel.add(createButton);
    panel.add(loadButton);

    return panel;
  }

  /**
   * The new watch list's id becomes the model's selection, which triggers its subscription and
   * status update.
   */
  private void watchListEdited(WatchList watchList) {
    model.selectWatchList(watchList.getWatchListId());
  }
}
