/*
 * Shows a ticker tape alone in a detached frame. Its own 25 ms timer drives the tape's scrolling
 * through a shared one-task listener. The timer runs only while the passport permits the ticker
 * tape, rechecked on each passport change, and it stops, with the tape disposed, when the window
 * closes. Configuration calls are passed straight to the tape.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.threads.CommonTimerListener;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class that handles standalone (detached) ticker tape.
 */
public class DetachedTickerTapeLayout implements ConfigurableLayout {
    private static final String FRAME_TITLE =
        LocalizerHook.getString_u("userbase.homescreentab.DetachedTickerTapeLayout.FrameTitle",
            "Ticker Tape");

    private final ContextDescriptor cd;
    private final Timer timer;
    private final TickerTape tickerTape;
    private final DetachedFrame frame;

    /**
     * Uses watch list id 0 when none is given.
     */
    public DetachedTickerTapeLayout(ContextDescriptor parentCd) {
        this(parentCd, 0);
    }

    public DetachedTickerTapeLayout(ContextDescriptor parentCd, int watchListId) {
        // The bound descriptor is what the tape and the permission listener use; the frame is
        // looked up by the parent descriptor instead.
        this.cd = ConfigurationPoint.bind(parentCd, this);

        // The same listener goes to both the timer and the tape, so each timer tick drives the
        // tape.
        CommonTimerListener listener = new CommonTimerListener(1);
        this.timer = Threads.createTimer(25, listener);

        this.tickerTape = UIName.set(new TickerTape(cd, listener, watchListId), "DetachedTickerTapeLayout.1");

        this.frame = DetachedFrame.lookup(parentCd);
        frame.setTitleParameters(FRAME_TITLE, false);
        frame.setContentLayoutName(getLayoutName());
        frame.getContentPane().add(tickerTape, BorderLayout.NORTH);
        tickerTape.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Skipped while the tape has no height yet, so the frame is not given a zero
                // minimum before layout.
                if (tickerTape.getHeight() > 0) {
                    // Minimum frame height is the tape height plus the frame's decorations; for
                    // example, tape 30, frame 200 and content pane 170 give 60. A width of 0
                    // leaves the width unconstrained.
                    int minHeight = tickerTape.getHeight() + (frame.getHeight() - frame.getContentPane().getHeight());
                    frame.setMinimumSize(new Dimension(0, minHeight));
                }
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window stops ticks before disposing the tape, so the timer no longer
                // drives a disposed component.
                timer.stop();
                tickerTape.dispose();
            }
        });

        // Fires immediately as well, so the timer starts or stays stopped according to the
        // permission at construction time.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> updateTickerTapePermissions());
    }

    private void updateTickerTapePermissions() {
        if (TickerTape.isTickerTapePermitted(cd)) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    public Container getContent() {
        return frame.getContentPane();
    }

    @Override
    public String getLayoutName() {
        return "TICKER_TAPE_LAYOUT";
    }

    @Override
    public void configure(Preferences node) {
        // Configuring is the same as loading the tape's stored settings.
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        tickerTape.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        tickerTape.storeConfiguration(node);
    }
}
