/*
 * Shows a caller-supplied placeholder message with an Edit scan link below it, centered in the
 * panel. Clicking the link hands the model's watch list to
 * WatchListMenuListener.editScanResultTop5. When the edit reports back, the edited list's id is
 * selected in ScanResultWidgetModel. Watch list state is read from and written to the shared
 * model, not kept here.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.controls.link.LinkLabel;
import com.fenvetro.tos.ui.controls.placeholder.DefaultPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class ScanEmptyResultPanel extends JPanel {
    private static final String EDIT_SCAN = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanEmptyResultPanel.EditScan", "Edit scan");

    @NonNls
    private static final Logging log = Logging.getLogging(ScanEmptyResultPanel.class);

    private final DefaultPlaceholderComponent placeholder = UIName.set(new DefaultPlaceholderComponent(), "ScanEmptyResultPanel.1");
    private final LinkLabel editLink = UIName.set(new BlueLinkLabel(EDIT_SCAN), "ScanEmptyResultPanel.2");

    private final ContextDescriptor cd;
    private final ScanResultWidgetModel model;

    public ScanEmptyResultPanel(ContextDescriptor cd, ScanResultWidgetModel model, String text) {
        this.cd = cd;
        this.model = model;
        placeholder.setRegularText(text);
        editLink.addActionListener(this::editLinkPerformed);
        layoutContainer();
    }

    private void layoutContainer() {
        setLayout(new SeahorseVerticalLineLayout(
            0.5f,
            VerticalLineLayout.VAlign.CENTER,
            VerticalLineLayout.HAlign.CENTER));
        // The placeholder is added before the link, so the link follows it in the vertical line.
        add(placeholder);
        add(editLink);
    }

    private void editLinkPerformed(ActionEvent e) {
        WatchListMenuConstructor.WatchListMenuListener menuListener =
            new WatchListMenuConstructor.WatchListMenuListener(cd, this);
        WatchList watchList = model.getWatchList();
        // A watch list that has been deleted is passed on as null, so the edit is never given a
        // deleted list. A null list from the model stays null.
        if (watchList != null && watchList.isDeleted())
            watchList = null;
        // watchListEdited is passed as the callback that receives the edited list.
        menuListener.editScanResultTop5(watchList, this::watchListEdited);
    }

    private void watchListEdited(WatchList watchList) {
        log.debug("watchListEdited(): watchListId=" + watchList.getWatchListId() + "; watchList=" + watchList);
        // The model is switched to the edited list by its id, not by the object itself.
        model.selectWatchList(watchList.getWatchListId());
    }
}
