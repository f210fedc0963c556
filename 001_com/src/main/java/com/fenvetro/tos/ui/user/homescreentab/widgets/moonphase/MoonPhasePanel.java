/*
 * Stacks the moon image above the label panel, owns a MoonPhaseCalculator and pushes its phase
 * type and illumination to both views. A timer is aimed at the next hourly boundary of the server
 * time zone. Each firing recalculates, pushes the fresh data and aims a new timer at the following
 * boundary. The chosen style is kept here for getStyle and forwarded to the image component.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.util.timepattern.TimePattern;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * User interface panel of the {@link MoonPhaseWidget}.
 */
public class MoonPhasePanel extends JPanel implements ActionListener {

    private final MoonPhaseComponent moonPhase;
    private final MoonPhaseLabelPanel labelPanel;

    private final MoonPhaseCalculator calculator;
    private final ContextDescriptor cd;

    private final TimePattern timePattern = new TimePattern("0 0 * * * *", "US"); // hourly expiration

    private Timer timer;
    private MoonPhaseStyle style = MoonPhaseStyle.getDefaultStyle();

    public MoonPhasePanel(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(new BorderLayout());

        JPanel moonPhaseComponentPanel = UIName.set(new JPanel(new BorderLayout()), "MoonPhasePanel.2");
        moonPhaseComponentPanel.setBorder(new SeahorseEmptyBorder(2f));
        moonPhase = UIName.set(new MoonPhaseComponent(), "MoonPhasePanel.3");
        moonPhaseComponentPanel.add(moonPhase, BorderLayout.CENTER);
        add(moonPhaseComponentPanel, BorderLayout.CENTER);
        labelPanel = UIName.set(new MoonPhaseLabelPanel(), "MoonPhasePanel.1");
        add(labelPanel, BorderLayout.SOUTH);

        calculator = new MoonPhaseCalculator(cd);

        // The calculator already computed its values in its own constructor, so the views show
        // real data before the first timer firing.
        updateMoonPhase();
        setTimer();
    }

    private void setTimer() {
        long now = ServerTime.getServerTime(cd);
        long nextTime = timePattern.nextStartTime(now + 1, ServerTimeManager.KEY.getTimeZone(cd));
        // Any previous timer is stopped before it is replaced, so a single timer stays live.
        // setTimer runs both from the constructor and after each firing.
        if (this.timer != null) {
            this.timer.stop();
        }
        // The delay is the millisecond gap to the next boundary, narrowed to int. For example, at
        // 10:59:30 server time the delay is 30000 ms.
        this.timer = Threads.createTimer((int) (nextTime - now), this);
        this.timer.start();
    }

    /**
     * The style is recorded here because the widget reads it back through getStyle when storing or
     * cancelling preferences.
     */
    public void setStyle(MoonPhaseStyle style) {
        this.style = style;
        moonPhase.setStyle(style);
    }

    public MoonPhaseStyle getStyle() {
        return style;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // recalculate must run first, since the calculator's getters return only the values cached
        // by its last recalculation.
        calculator.recalculate();
        updateMoonPhase();
        setTimer();
    }

    private void updateMoonPhase() {
        MoonPhaseType newType = calculator.getMoonPhaseType();
        moonPhase.moonPhaseDataUpdated(newType);
        labelPanel.moonPhaseDataUpdated(calculator.getIllumination(), newType);
    }
}
