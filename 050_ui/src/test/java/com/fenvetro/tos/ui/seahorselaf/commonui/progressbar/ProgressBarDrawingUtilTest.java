/*
 * Calls createProgressImage with zero as the third argument, which the test names the stripe size,
 * and requires a non-null image within five seconds; assertTimeoutPreemptively aborts a call that
 * never returns.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.progressbar;

import java.awt.Color;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class ProgressBarDrawingUtilTest {

    @Test
    void zeroStripeSizeStillReturnsImage() {
        assertNotNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
            ProgressBarDrawingUtil.createProgressImage(40, 10, 0, Color.WHITE, Color.GRAY, null, 2, 5)));
    }
}
