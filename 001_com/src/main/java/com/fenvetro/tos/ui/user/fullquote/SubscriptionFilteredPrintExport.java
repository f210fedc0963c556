/*
 * Runs print and export actions while the table subscription filter is bypassed. Commands in
 * DIRECT_EVENTS run at once and leave the filter alone. For other commands a PRINT_EXPORT bypass
 * flag is added. If the filter already had full subscription, the action runs immediately and the
 * flag is removed. Otherwise the event is stored and a borderless "Exporting" dialog is shown. A
 * timer set to the configured watchlist export delay then hides the dialog, runs the stored action
 * and removes the flag. While that timer runs, new actions are ignored.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass.FilterBypassFlag;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.PrintExport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class SubscriptionFilteredPrintExport extends PrintExport {
    private static final String LOADING_DATA = LocalizerHook.getString_u(
        "userbase.fullquote.SubscriptionFilteredPrintExport.ExportingText", "Exporting watchlist data...");

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_201);

    private static final SimpleForegroundLabelResourceGetter TEXT_COLOR =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_127, ColorKey.B_202);

    private static final SimpleColorGetter BLUE_ICON_COLOR =
        new SimpleColorGetter(ColorKey.D_SCHWAB_FADED, ColorKey.B_SCHWAB_FADED);

    private static final SimpleColorGetter GREEN_ICON_COLOR =
        new SimpleColorGetter(ColorKey.D_120, ColorKey.B_216);

    private static final float HORIZONTAL_DIALOG_GAP = 4.7f;
    private static final float TOP_DIALOG_GAP = 1.2f;
    private static final float BOTTOM_DIALOG_GAP = 2.0f;

    /**
     * Commands that do not need the filter expanded; they skip both the bypass flag and the delay.
     */
    private static final List<String> DIRECT_EVENTS = Arrays.asList(PrintExport.PAGE_SETUP, PrintExport.TAKE_PICTURE, PrintExport.RTD_EXCEL_EXPORT, PrintExport.DDE_OPENOFFICE_EXPORT, PrintExport.DATA_EXPORT_HELP);

    private final TableSubscriptionsFilter<?> filter;
    /**
     * Built with a zero delay; actionPerformed sets the real initial delay before each start, and
     * timerTicked stops it on the first tick so the action runs once.
     */
    private final Timer timer = Threads.createTimer(0, ignore -> timerTicked());
    private final PreconfiguredDialog dialog = new PreconfiguredDialog(Dialogs.getSharedOwnerFrame(), true);

    /**
     * Deferred action, stored just before the timer starts and replayed by timerTicked.
     */
    private ActionEvent event;

    public SubscriptionFilteredPrintExport(ContextDescriptor cd, Component owner, Exportable exportable) {
        this(cd, owner, owner, exportable);
    }

    public SubscriptionFilteredPrintExport(ContextDescriptor cd, Component owner, Component popupOwner,
                                           Exportable exportable)
    {
        super(cd, owner, popupOwner, exportable);

        // An undecorated, non-opaque window whose root pane background is fully transparent, so
        // only the rounded content panel is visible.
        dialog.setUndecorated(true);
        AwrySwingUtil.setWindowOpaque(dialog, false);
        dialog.getRootPane().setBackground(new Color(0, 0, 0, 0));
        dialog.setContentPane(getDialogPanel());
        // Clears the root pane's keyboard actions so its key bindings do not act on the waiting
        // dialog.
        dialog.getRootPane().resetKeyboardActions();

        filter = TableSubscriptionsFilter.lookup(cd);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A delayed export is still pending; dropping the new action keeps the stored event from
        // being overwritten.
        if (timer.isRunning()) {
            return;
        }

        if (DIRECT_EVENTS.contains(e.getActionCommand())) {
            // Don't expand filter if it is not necessary
            doAction(e);
            return;
        }

        // Captured before the flag is added, so the choice below reflects the filter as it was
        // before this action.
        boolean previousFullSubscription = filter.isFullSubscription();
        addFilterBypassFlag();

        if (previousFullSubscription) {
            // Already full subscription: approve action immediately...
            doAction(e);

            // ...and just remove bypass flag
            removeFilterBypassFlag();
            return;
        }

        event = e;
        dialog.pack();
        Dialogs.centerRelativeTo(dialog, SwingUtilities.getWindowAncestor(owner));

        // The setting is in seconds and the timer takes milliseconds: 1.5 gives 1500, and any
        // fraction of a millisecond is truncated by the cast.
        int delay = (int) (GlobalParametersProperty.getGlobalParameters(cd).getWatchlistExportDelay() * 1000);
        timer.setInitialDelay(delay);
        timer.start();
        dialog.setVisible(true);
    }

    private void timerTicked() {
        // Stopping first makes the timer fire once and lets actionPerformed accept actions again
        // once this tick ends.
        timer.stop();
        dialog.setVisible(false);
        dialog.dispose();

        doAction(event);

        // Removed only after the action has run, so the export sees the bypassed filter.
        removeFilterBypassFlag();
    }

    private void addFilterBypassFlag() {
        filter.getBypassManager().addBypassFlag(FilterBypassFlag.PRINT_EXPORT);
    }

    private void removeFilterBypassFlag() {
        filter.getBypassManager().removeBypassFlag(FilterBypassFlag.PRINT_EXPORT);
    }

    @NotNull
    private CustomPanel getDialogPanel() {
        // Builds the dialog content: a placeholder showing the exporting text and a logo, padded
        // by the gap constants, with panel and text colors taken from the paired color keys.
        CustomPanel panel = new CustomPanel(new BorderLayout());
        JPanel placeholderWrapper = new JPanel(new BorderLayout());
        placeholderWrapper.setBorder(new SeahorseEmptyBorder(TOP_DIALOG_GAP, HORIZONTAL_DIALOG_GAP,
            BOTTOM_DIALOG_GAP, HORIZONTAL_DIALOG_GAP));
        TosPlaceholderComponent placeholderComponent = new TosPlaceholderComponent(cd, false);
        placeholderWrapper.add(placeholderComponent, BorderLayout.CENTER);
        placeholderComponent.getTextComponent().setText(LOADING_DATA);
        panel.add(placeholderWrapper, BorderLayout.CENTER);
        placeholderComponent.setColorSchemeGetter(BACKGROUND_COLOR_GETTER);
        panel.setColorSchemeGetter(BACKGROUND_COLOR_GETTER);
        placeholderComponent.getTextComponent().setColorSchemeGetter(TEXT_COLOR);
        PlaceholderIcon iconComponent = placeholderComponent.getLogoComponent().getIconComponent();
        iconComponent.setIcon(PlaceholderHelper.createDefaultLogoIcon(getIconColor(iconComponent)));
        return panel;
    }

    /**
     * Picks the blue or green logo color depending on whether the component's current look and
     * feel uses the blue UI style.
     */
    private static ResourceGetter<Color> getIconColor(JComponent component) {
        return LAFUtil.getCurrent(component).isBlueUIStyle() ? BLUE_ICON_COLOR : GREEN_ICON_COLOR;
    }
}
