/*
 * Provides a "Trade Grid" section whose content is a tab container with one regional tab per
 * symbol, plus a title bar with print and export. It registers a symbol Level II action on the
 * detached context. Running that action opens or reuses a detached frame holding this same panel
 * and adds the symbol as a tab. The position-level Level II item is registered for this context
 * and then hidden. Export title and file details are produced here, but the export data comes from
 * the tab container.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class RegionalQuotePanel extends StaticSection {
    private static final String TITLE = LocalizerHook.getString_u("userbase.regsheet.RegionalQuotePanel.Title", "Trade Grid" );
    private static final String EXPORT_TITLE = LocalizerHook.getString_u("userbase.regsheet.RegionalQuotePanel.ExportTitle", "Trade Grid on %s");

    private final ContextDescriptor cd;
    private final RegionalTabContainer rtc;
    private DetachedFrame detachedFrame;


    public RegionalQuotePanel(ContextDescriptor cd) {
        super(TITLE);
        this.cd = cd;

        ActionRegistry.registerAction(cd, PositionActionItem.LEVEL_II,
                new LevelIIPositionActionItem(this));
        ActionRegistry.hideAction(cd, PositionActionItem.LEVEL_II);
        // This action is registered on the context found through the detached-context anchor, not
        // on this panel's own descriptor.
        ActionRegistry.registerAction(
                DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd), SymbolActionItem.LEVEL_II,
                new SymbolActionItem(TITLE,
                        CursorInfo.TOS_LEVEL_II.getCursor(), true) {
                    @Override
                    protected boolean isAvailableForMenu(@Nullable String symbol, ActionContext actionContext) {
                        // Only the first balance is checked. If it is not an option, the item is
                        // left out of the menu, for example when the first balance is a stock
                        // position. With no balances, the default availability rule applies.
                        if (!actionContext.getBalances().isEmpty()) {
                            if (!actionContext.getBalances().get(0).getInstrument().isOption()) {
                                return false;
                            }
                        }
                        return super.isAvailableForMenu(symbol, actionContext);
                    }

                    @Override
                    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
                        // rtc is assigned further down the constructor, which works only because
                        // this callback runs later, when the user picks the action. The frame is
                        // shown first, and the added symbol becomes the last tab, which
                        // rebuildTabs then selects.
                        showDetachedPanel(actionContext.getMouseEvent().getComponent());
                        rtc.addSymbols(Collections.singletonList(Util.dropExchange(symbol)));
                    }
                });

        rtc = UIName.set(new RegionalTabContainer(cd),
                "RegionalQuotePanel.3");

        Exportable exportable = new Exportable() {
            @Override
            public String getTitle() {
                // The title uses trading time, while the file timestamp below uses the system
                // clock, so the two times can differ.
                return String.format(EXPORT_TITLE, CommonFormatters.formatDateTime(TradingTime.getMillis()));
            }

            @NonNls
            @Override
            public String getFileNameSuffix() {
                return "Trade Grid";
            }

            @Override
            public long getFileTimestamp() {
                return System.currentTimeMillis();
            }

            @Override
            public void exportTo(Exporter exporter) {
                rtc.exportTo(exporter);
            }

            @Override
            public boolean canExport() {
                // Export is offered only while at least one symbol tab exists.
                return rtc.isHaveDataForExport();
            }
        };
        JComponent titlePanel = (JComponent) UIName.set(new DefaultTitlePanel(null,
                new JComponent[]{TitlePanel.createPrintExportLabel(cd, this, exportable)}), "RegionalQuotePanel.2");
        setTitle(titlePanel);
        setContent(rtc);
    }

    void showDetachedPanel(Component relativeTo) {
        // The frame is created once and kept. HIDE_ON_CLOSE means closing only hides it, so later
        // calls just move it next to the clicked component and show it again.
        if (detachedFrame == null) {
            detachedFrame = (DetachedFrame) UIName.set(new ChildFrame(new ContextDescriptor(cd)), "RegionalQuotePanel.1");
            detachedFrame.setContent(RegionalQuotePanel.this);
            detachedFrame.setContentLayoutName("TRADE GRID");
            detachedFrame.setTitleParameters(TITLE, false);
            detachedFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            detachedFrame.pack();
            // Set after pack, so the frame always opens at 700 by 300 instead of its packed size.
            detachedFrame.setSize(700, 300);
        }
        PopupHelperUtil.setLocation(relativeTo, PopupHelperUtil.DEFAULT_ANCHOR, detachedFrame);
        detachedFrame.setVisible(true);
        // Restores the frame if it was minimized.
        detachedFrame.setState(Frame.NORMAL);
    }

    RegionalTabContainer getTabContainer() {
        return rtc;
    }
}
