/*
 * Captures an image of a saved grid after its charts have data. The first buildImage call puts the
 * grid component at a fixed 712x712 size into a non-modal dialog placed off-screen. On a later
 * event-queue turn it listens to each chart added through registerChart. dataReceived drops charts
 * as they report, and the repeater pause starts when the list empties, when the 10-second
 * delimiter fires, or at once if no chart was registered. A repeater tick shoots through the
 * superclass; later buildImage calls shoot immediately. stop releases the timers, the charts and
 * the dialog.
 */
package com.fenvetro.tos.ui.sharedconfiguration.screenshot;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.screenshot.ImageListener;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class SavedGridScreenshotBuilder extends ScreenshotBuilder implements ChartGadget.ChartDataListener, ActionListener {

    public static final PropertyKey<SavedGridScreenshotBuilder> SAVED_GRID_SCREENSHOT_PROCESS_KEY = new PropertyKey<>();
    private static final Dimension HIDDEN_COMPONENT_SIZE = new Dimension(712, 712);
    /**
     * Longest wait, in milliseconds, for charts to report before shooting anyway.
     */
    private static final int WAIT_FOR_CHART_DATA_TIME_LIMIT = 10000;
    /**
     * Pause, in milliseconds, between the start of the repeater and the shot, giving the charts
     * time to render.
     */
    private static final int RESULT_CALLBACK_PAUSE = 2000;
    /**
     * Both timers use this object as their listener; actionPerformed tells them apart by the event
     * source.
     */
    private final Timer delimiter = Threads.createTimer(WAIT_FOR_CHART_DATA_TIME_LIMIT, this);
    private final Timer repeater = Threads.createTimer(RESULT_CALLBACK_PAUSE, this);
    private final List<ChartGadget> chartsOnSavedGrid = new ArrayList<>();
    private JDialog invisibleDialog;
    private ImageListener imageListener;
    private ContextDescriptor cd;
    /**
     * Setting captured at build time and written back before each shot.
     */
    private Boolean hideUserStudies;

    public SavedGridScreenshotBuilder(JComponent gridComponent) {
        super(gridComponent);
        // The delimiter is one-shot; the repeater keeps the timer's default.
        delimiter.setRepeats(false);
    }

    @Override
    public void buildImage(ContextDescriptor cd, ImageListener imageListener) {
        // Read before anything else because every shot ends by writing false to this key, so the
        // caller's value must be captured first.
        hideUserStudies = SharedConfigBuilder.HIDE_USER_INDICATORS_KEY.getValue(cd);
        this.cd = cd;
        this.imageListener = imageListener;
        // Only the first call builds the hidden dialog and waits for charts; later calls reuse the
        // laid-out component.
        if (invisibleDialog == null) {
            invisibleDialog = UIName.set(new JDialog(), "SavedGridScreenshotBuilder.1");
            invisibleDialog.setModal(false);
            Util.fixSize(itemComponent, HIDDEN_COMPONENT_SIZE);
            invisibleDialog.getContentPane().add(itemComponent);
            invisibleDialog.pack();
            // Kept visible so the component lays out and paints, but placed beyond the screen
            // edge.
            invisibleDialog.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
            invisibleDialog.setVisible(true);
            // Deferred to a later event-queue turn; only charts registered before it runs are
            // awaited.
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (chartsOnSavedGrid.isEmpty()) {
                        repeater.start();
                    } else {
                        for (ChartGadget chartGadget: chartsOnSavedGrid) {
                            chartGadget.setDataListener(SavedGridScreenshotBuilder.this);
                        }
                        delimiter.start();
                    }
                }
            });
        } else {
            takeScreenshootImmediately();
        }
    }

    @Override
    public void dataReceived(ChartGadget gadget) {
        gadget.removeDataListener();
        // remove returns false for an unknown or already-reported gadget, so only the removal that
        // empties the list starts the pause.
        if (chartsOnSavedGrid.remove(gadget) && chartsOnSavedGrid.isEmpty()) {
            repeater.start();
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        // Timeout: some charts never reported, so the shot proceeds without them.
        if (source == delimiter) {
            repeater.start();
        } else if (source == repeater) {
            // The isRunning check keeps a tick that arrives after stop() from taking a shot.
            if (repeater.isRunning()) {
                // A PropertyNotBoundException is swallowed so it does not escape the timer
                // callback; that tick yields no image.
                try {
                    takeScreenshootImmediately();
                } catch (PropertyContext.PropertyNotBoundException ignored) {

                }
            }
        }
        // Reached on every event, so the delimiter cannot fire after data has arrived or a shot
        // has been taken.
        delimiter.stop();
    }

    private void takeScreenshootImmediately() {
        try {
            // The captured setting applies only for the superclass capture; the finally block
            // writes false back even if the capture throws.
            SharedConfigBuilder.HIDE_USER_INDICATORS_KEY.setValue(cd, hideUserStudies);
            super.buildImage(cd, imageListener);
        } finally {
            SharedConfigBuilder.HIDE_USER_INDICATORS_KEY.setValue(cd, false);
        }
    }

    /**
     * Charts must be added before the deferred task in buildImage runs to be waited for.
     */
    public void registerChart(ChartGadget chart) {
        chartsOnSavedGrid.add(chart);
    }

    @Override
    public void stop() {
        repeater.stop();
        delimiter.stop();
        chartsOnSavedGrid.clear();
        // stop expects buildImage to have run, since the dialog is created there.
        itemComponent = null;
        invisibleDialog.dispose();
    }
}
