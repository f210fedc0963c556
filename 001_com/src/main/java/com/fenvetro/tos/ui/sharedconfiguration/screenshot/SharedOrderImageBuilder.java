/*
 * Produces full and iconified images of a shared order group. A single-order group gets a live
 * risk-profile chart, re-rendered on a timer, and each render is delivered as a MultipleImage. Any
 * other group gets fixed images per marker from AdvancedOrderImageProvider, delivered once,
 * synchronously. The kind of picture is fixed at construction, and stop only has work to do on the
 * risk-profile path.
 */
package com.fenvetro.tos.ui.sharedconfiguration.screenshot;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.OrderSharing;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.ui.user.util.screenshot.ImageListener;
import com.fenvetro.tos.ui.user.util.screenshot.MultipleImage;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

public class SharedOrderImageBuilder implements ImageBuilder {

    /**
     * Pixel sizes the risk-profile chart is set to for the full and iconified captures.
     */
    private static final Dimension FULL_RESOLUTION = new Dimension(535, 296);
    private static final Dimension ICONIFIED_RESOLUTION = new Dimension(178, 178);

    private enum Picture {
        RISK_PROFILE, FIXED_IMAGE
    }

    private final OrderGroup orderGroup;
    private final AccountKey accountForCalculations;
    private final RepeatSettings screenshotRepeatSettings;
    private final Picture picture;

    /**
     * Images delivered by the current timer run; reset on each buildImage.
     */
    private int updateCount;
    private Timer timer;
    private SharedOrderRiskProfile riskProfile;
    private AdvancedOrderImageProvider advancedOrderImageProvider;

    public SharedOrderImageBuilder(OrderGroup orderGroup, AccountKey accountForCalculations,
        RepeatSettings screenshotRepeatSettings) {
        this.orderGroup = orderGroup;
        this.accountForCalculations = accountForCalculations;
        this.screenshotRepeatSettings = screenshotRepeatSettings;
        // Decided once, so every later build and stop follows the same path.
        this.picture = OrderSharing.isSingleOrder(orderGroup) ? Picture.RISK_PROFILE : Picture.FIXED_IMAGE;
    }

    @Override
    public void buildImage(ContextDescriptor cd, ImageListener imageListener) {
        if (picture == Picture.RISK_PROFILE) {
            // Disposes any earlier profile and timer before they are replaced, so a rebuild leaves
            // nothing running.
            stop();
            // On this path the group holds a single order, so index 0 is that order.
            riskProfile = new SharedOrderRiskProfile(cd, (OrderData) orderGroup.getOrders().get(0), accountForCalculations);
            updateCount = 0;
            // With settings (500, 1000, 3), the first tick comes after 500 ms and later ones 1000
            // ms apart; ticks one to three deliver images and the fourth calls stop.
            timer = Threads.createTimer(screenshotRepeatSettings.intervalMillis, e -> performTimerAction(imageListener));
            timer.setInitialDelay(screenshotRepeatSettings.initialIntervalMillis);
            timer.start();
        } else if (picture == Picture.FIXED_IMAGE) {
            // A new provider on each build, so its cache starts empty.
            advancedOrderImageProvider = new AdvancedOrderImageProvider();
            imageListener.onImageBuilt(getAdvancedOrderImage(orderGroup));
        }
    }

    private void performTimerAction(ImageListener imageListener) {
        // With maxCount 0, the first tick stops the builder without delivering an image.
        if (updateCount < screenshotRepeatSettings.maxCount) {
            imageListener.onImageBuilt(takeScreenshot());
            updateCount++;
        } else {
            stop();
        }
    }

    private MultipleImage takeScreenshot() {
        // Resize before each capture: takeScreenshot reads the current component size, so both
        // images come from the same chart at two sizes.
        riskProfile.setSize(FULL_RESOLUTION);
        BufferedImage full = riskProfile.takeScreenshot();
        riskProfile.setSize(ICONIFIED_RESOLUTION);
        BufferedImage iconified = riskProfile.takeScreenshot();
        return new MultipleImage(full, iconified);
    }

    private MultipleImage getAdvancedOrderImage(OrderGroup orderGroup) {
        BufferedImage full = advancedOrderImageProvider.getImage(orderGroup, ImageSize.FULL);
        BufferedImage iconified = advancedOrderImageProvider.getImage(orderGroup, ImageSize.ICONIFIED);
        return new MultipleImage(full, iconified);
    }

    @Override
    public void stop() {
        // The fixed-image path holds no timer or dialog, so stop does nothing there.
        if (picture == Picture.RISK_PROFILE) {
            if (timer != null) {
                timer.stop();
                timer = null;
            }

            if (riskProfile != null) {
                riskProfile.dispose();
            }
        }
    }

    /**
     * Timing for the risk-profile captures: delay of the first tick, gap between ticks, and how
     * many images to deliver.
     */
    public static class RepeatSettings {
        public final int initialIntervalMillis;
        public final int intervalMillis;
        public final int maxCount;

        public RepeatSettings(int initialIntervalMillis, int intervalMillis, int maxCount) {
            this.initialIntervalMillis = initialIntervalMillis;
            this.intervalMillis = intervalMillis;
            this.maxCount = maxCount;
        }
    }
}
