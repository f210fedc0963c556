package com.fenvetro.tos.ui.user.util.screenshot;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ScreenshotBuilderTest {
    @Test
    void aComponentNotLaidOutLeavesNoScreenshotUnderway() {
        ContextDescriptor cd = new ContextDescriptor();
        cd.bind(ScreenshotBuilder.SCREENSHOT_PROCESS_KEY);

        // A panel not laid out yet has a zero size, so no image can be built of it.
        assertThrows(IllegalArgumentException.class,
                () -> new ScreenshotBuilder(new JPanel()).buildImage(cd, image -> { }));

        assertNotEquals(ScreenshotBuilder.ProcessState.START, ScreenshotBuilder.SCREENSHOT_PROCESS_KEY.getValue(cd));
    }
}
