/*
 * Fills chat room volume reports from a voice control's current volume on the chat rooms page.
 * listen attaches no listener to the control, so this class only reports when report is called on
 * it from elsewhere.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.VoiceControl;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class VoiceControlReporter extends AbstractReporter<VoiceControl, ActionEvent> {
    public VoiceControlReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, VoiceControl voiceControl) {
        report.setPageName("tos:chat:chat rooms");
        // The volume is read when the report is filled and stored as text, for example 75 becomes
        // "75".
        report.addReportData("chat", "chat room volume", String.valueOf(voiceControl.getVolume()));
    }

    @Override
    public void listen(VoiceControl voiceControl) {}
}
