/*
 * Checks on the event dispatch thread that a unit scroll on a two-thumb slider with no active
 * thumb changes nothing. The test installs the Seahorse look and feel, builds a slider with values
 * 20 and 60 on 0 to 100, and lays out its geometry. It then snapshots the second thumb's
 * rectangle, scrolls by one unit, and compares both the model value and the rectangle.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.MultiThumbSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.MultiThumbSliderModel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class SeahorseMultiThumbSliderUITest {

    /**
     * An arrow key with no active thumb leaves every thumb where its value puts it.
     */
    @Test
    void anArrowKeyWithNoActiveThumbMovesNoThumb() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The look and feel must be set before the slider is built, or getUI would not return a
        // SeahorseMultiThumbSliderUI and the cast below would throw.
        LAFUtil.setLookAndFeel(new SeahorseLookAndFeel(SeahorseLookAndFeelSettings.builder().build()));
        SwingUtilities.invokeAndWait(() -> {
            MultiThumbSliderModel model = new MultiThumbSliderModel(List.of(20, 60), 0, 100, 1);
            MultiThumbSlider slider = new MultiThumbSlider(model);
            slider.setSize(300, 60);
            SeahorseMultiThumbSliderUI ui = (SeahorseMultiThumbSliderUI) slider.getUI();
            // The size must be set first, because the thumb rectangles are computed from the
            // slider's 300 px width.
            ui.calculateGeometry();
            // A new Rectangle keeps the snapshot valid even if getRect returns an object the UI
            // later changes.
            Rectangle lastThumb = new Rectangle(ui.thumbData[1].getRect());

            ui.scrollByUnit(BasicSliderUI.POSITIVE_SCROLL);

            assertEquals(60, model.getValueAt(1));
            assertEquals(lastThumb, ui.thumbData[1].getRect());
        });
    }
}
