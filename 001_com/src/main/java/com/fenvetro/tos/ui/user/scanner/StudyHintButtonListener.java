/*
 * Action listener for a study hint button that builds a balloon tip anchored to the button on the
 * first click and shows the same tip on every click. The tip holds a read-only label pane whose
 * content WebReferenceTipUpdater loads from the given link, and activated hyperlinks in it open in
 * the system browser. Size and font come from a chart look-and-feel created for the button's
 * current look-and-feel and context.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.popup.WebReferenceTipUpdater;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

class StudyHintButtonListener implements ActionListener {
    private final JButton hintButton;
    private final String link;
    private final ContextDescriptor cd;

    private BalloonTipController balloonTipController;

    StudyHintButtonListener(ContextDescriptor cd, JButton hintButton, String link) {
        this.cd = cd;
        this.hintButton = hintButton;
        this.link = link;
    }

    /**
     * The tip's preferred width and height are 25 and 20 font-size units converted to pixels; init
     * attaches the updater to the pane before its update task is scheduled.
     */
    private BalloonTipController createBalloonTipController() {
        final MultilineLabelPane tooltipPane = UIName.set(new MultilineLabelPane(true), "StudyHintButtonListener.1");
        tooltipPane.addHyperlinkListener(e -> {
            // Only click activations open the URL; hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Browser.openURL(e.getURL().toExternalForm());
            }
        });
        tooltipPane.setEditable(false); // Readonly, but still able to show hand-cursor and perform click action.
        final InfoBalloonTip balloonTip = UIName.set(new InfoBalloonTip(), "StudyHintButtonListener.2");
        balloonTip.add(UIName.set(new JScrollPane(tooltipPane), "StudyHintButtonListener.3"));

        TosChartLookAndFeel laf = new TosChartLookAndFeel(cd, LAFUtil.getCurrent(hintButton));

        FontSizeConverter converter = laf.getFontSizeConverter();
        balloonTip.setPreferredSize(new Dimension(converter.convertFontSizeToPixels(25.0F), converter.convertFontSizeToPixels(20.0F)));

        Font font = laf.getThinkScriptLaf().getControlsFont();
        WebReferenceTipUpdater controller = new WebReferenceTipUpdater(link, font);
        controller.init(tooltipPane);
        controller.scheduleUpdateTask();
        return new BalloonTipController(balloonTip, hintButton, false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The controller is created once and cached, so later clicks reuse one tip and do not
        // schedule another content update.
        if (balloonTipController == null) {
            this.balloonTipController = createBalloonTipController();
        }
        balloonTipController.show(4);
    }
}
