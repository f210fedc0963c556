/*
 * Builds the two buttons a scan result widget uses to reach its scans. Create starts a scan edit
 * through WatchListMenuListener with no watch list and reports to the given edit listener. Load is
 * a drop-down whose popup comes from WatchListMenuConstructor.createScanTop5LoadMenu. All members
 * are static. The Load button gets a renderer that sizes its current-item label with one fixed
 * scheme.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;

import java.awt.Component;

import javax.swing.JButton;

class ScanResultComponentFactory {
    private static final String CREATE = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanResultComponentFactory.Create", "Create");
    private static final String LOAD = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanResultComponentFactory.Load", "Load");

    private static final LabelSizeScheme LOAD_BUTTON_RENDERER_SIZE_SCHEME = new LabelSizeSchemeImpl(
        0.6f, 0.4f, 2.2f, null);

    public static JButton createCreateScanButton(ContextDescriptor cd, Component parent, ScanQueryPanel.EditListener editListener) {
        JButton button = UIName.set(new JButton(CREATE), "ScanResultComponentFactory.1");
        // A new WatchListMenuListener is built on every click from the captured context and
        // parent. The null watch list means no existing scan is handed in.
        button.addActionListener(e ->
            new WatchListMenuConstructor.WatchListMenuListener(cd, parent).editScanResultTop5(null, editListener));
        return button;
    }

    public static DropDownButton createLoadScanButton(
        ContextDescriptor cd,
        WatchListMenuConstructor.WatchListMenuListener menuListener)
    {
        DropDownButton button = UIName.set(new DropDownButton(LOAD), "ScanResultComponentFactory.2");
        button.setRenderer(new LoadButtonRenderer());
        // The menu is given as a factory, so the button creates it when it asks rather than once
        // here.
        button.setPopupMenuFactory(() -> WatchListMenuConstructor.createScanTop5LoadMenu(cd, menuListener));
        return button;
    }

    private static class LoadButtonRenderer extends SeahorseComboBoxRenderer.UIResource<String> {
        private static final ResourceGetter<LabelSizeScheme> RESOURCE_GETTER =
            new SingleResourceGetter<>(laf -> LOAD_BUTTON_RENDERER_SIZE_SCHEME);

        protected ResourceGetter<LabelSizeScheme> getCurrentItemSizeSchemeGetter() {
            return RESOURCE_GETTER;
        }
    }
}
