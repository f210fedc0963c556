/*
 * Maps trader TV panel action commands to the routines that fill their reports. Each constant
 * pairs a command string with a filler, and a static map built from all constants finds an action
 * by an event's action command. TvPanelReporter looks up the action and then calls fillReport on
 * it. GadgetActionsReporter uses the same lookup inside an ignore rule. Some fillers chain
 * subsequent reports, so a single action can produce several reports in order.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TastyTradeConfirmationHolder;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TastyTradeStream;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public enum TvPanelAction {
    /**
     * PLAY builds three reports in a chain: the channel, then the volume, then "trader tv
     * started". The first report is postponed while the stream is a TastyTradeStream whose
     * confirmation has not been given yet.
     */
    PLAY("play", (report, panel) -> {
        boolean tastyTradeNotConfirmed = (panel.getTvStreamDescriptor() instanceof TastyTradeStream) &&
            !TastyTradeConfirmationHolder.isConfirmed();
        report.setShouldBePostponed(tastyTradeNotConfirmed);
        fillChannelReport(report, panel);
        AnalyticsReport volumeReport = report.createSubsequentReport();
        fillVolumeReport(volumeReport, panel);
        volumeReport.createSubsequentReport().addReportData("video", "trader tv", "trader tv started");
    }),
    /**
     * STOP records the channel, then adds a subsequent report that says the TV stopped.
     */
    STOP("stop", (report, panel) -> {
        fillChannelReport(report, panel);
        report.createSubsequentReport().addReportData("video", "trader tv", "trader tv stopped");
    }),
    VOLUME_CHANGED("volume", TvPanelAction::fillVolumeReport),
    DETACH("detach", (report, panel) -> report.addReportData("video", "trader tv", "trader tv detached")),
    CLOSE_DETACHED("close", (report, panel) -> report.addReportData("video", "trader tv", "trader tv closed"));

    /**
     * Filled in the static block after all constants exist. A duplicate command string would
     * overwrite an earlier entry, so each command must be unique.
     */
    private static final Map<String, TvPanelAction> COMMANDS_TO_ACTIONS = new HashMap<>();

    static {
        for (TvPanelAction action : values()) {
            COMMANDS_TO_ACTIONS.put(action.command, action);
        }
    }

    private static void fillVolumeReport(AnalyticsReport report, TraderTVPanel panel) {
        // The volume is stored as text, so a volume of 50 is recorded as "50".
        report.addReportData("video", "trader tv", "volume", String.valueOf(panel.getVolume()));
    }

    private static void fillChannelReport(AnalyticsReport report, TraderTVPanel panel) {
        report.addReportData("video", "trader tv", "channel", panel.getTvStreamDescriptor().getGuiName());
    }

    private final String command;
    private final BiConsumer<AnalyticsReport, TraderTVPanel> filler;

    TvPanelAction(String command, BiConsumer<AnalyticsReport, TraderTVPanel> filler) {
        this.command = command;
        this.filler = filler;
    }

    public String getCommand() {
        return command;
    }

    public void fillReport(AnalyticsReport report, TraderTVPanel panel) {
        filler.accept(report, panel);
    }

    @Nullable
    public static TvPanelAction getByEvent(ActionEvent e) {
        // Returns null for any command that has no constant, including a null command, and callers
        // must handle that case.
        return COMMANDS_TO_ACTIONS.get(e.getActionCommand());
    }
}
