/*
 * Lays out three flipping-number panels in a row and serves as the countdown's number listener.
 * The display mode gives each slot a role, either days, hours and minutes or hours, minutes and
 * seconds, and the role fields point at those slots with the unused role set to null. Show and
 * stop calls for a null role are dropped, so second updates in day mode change nothing. Background
 * labels and look-and-feel updates pass to all three slots.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer.NumberAnimationListener;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class CountdownNumbersPanel extends JPanel implements LAFAware, NumberAnimationListener {
    /**
     * Slot order matches the order of values given to setInitialValues.
     */
    public final FlippingNumberPanel[] displayPanels = new FlippingNumberPanel[3];
    private FlippingNumberPanel dayPanel;
    private FlippingNumberPanel hourPanel;
    private FlippingNumberPanel minutePanel;
    private FlippingNumberPanel secondPanel;

    public CountdownNumbersPanel() {
        // One palette is shared by all three panels, so a look-and-feel update reaches it once per
        // slot.
        LAFAwareColorPalette palette = new LAFAwareColorPalette(this);
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        for (int index = 0; index < displayPanels.length; index++) {
            displayPanels[index] =
                UIName.set(new FlippingNumberPanel(palette, FontSize.REGULAR, FontSize.SMALL), "CountdownNumbersPanel.1");
            add(displayPanels[index]);
        }
        // Width assumes equal panels: one panel 40 px wide gives a 120 px row.
        Dimension prefSize = displayPanels[0].getPreferredSize();
        prefSize.width *= displayPanels.length;
        setSize(prefSize);
    }

    /**
     * The setAs methods relabel and return the same slot, so each call relabels all three slots
     * and the role fields alias them.
     */
    public void setupDisplayPanels(boolean dayDisplayMode) {
        if (dayDisplayMode) {
            dayPanel = displayPanels[0].setAsDayPanel();
            hourPanel = displayPanels[1].setAsHourPanel();
            minutePanel = displayPanels[2].setAsMinutePanel();
            secondPanel = null;
        } else {
            dayPanel = null;
            hourPanel = displayPanels[0].setAsHourPanel();
            minutePanel = displayPanels[1].setAsMinutePanel();
            secondPanel = displayPanels[2].setAsSecondPanel();
        }
    }

    public void setDisplayBackground(String bgLabel) {
        for (FlippingNumberPanel panel : displayPanels) {
            panel.setDisplayBackground(bgLabel);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        for (FlippingNumberPanel panel : displayPanels) {
            panel.lookAndFeelUpdated(laf);
        }
    }

    @Override
    public void setDayDisplayMode(boolean dayDisplayMode) {
        setupDisplayPanels(dayDisplayMode);
    }

    @Override
    public void showDayAnimation(double sliderPos) {
        showAnimation(dayPanel, sliderPos);
    }

    @Override
    public void stopDayAnimation(int day) {
        stopAnimation(dayPanel, day);
    }

    @Override
    public void showHourAnimation(double sliderPos) {
        showAnimation(hourPanel, sliderPos);
    }

    @Override
    public void stopHourAnimation(int hour) {
        stopAnimation(hourPanel, hour);
    }

    @Override
    public void showMinuteAnimation(double sliderPos) {
        showAnimation(minutePanel, sliderPos);
    }

    @Override
    public void stopMinuteAnimation(int minute) {
        stopAnimation(minutePanel, minute);
    }

    @Override
    public void showSecondAnimation(double sliderPos) {
        showAnimation(secondPanel, sliderPos);
    }

    @Override
    public void stopSecondAnimation(int second) {
        stopAnimation(secondPanel, second);
    }

    /**
     * A null role, as for seconds in day mode, means there is no panel to animate.
     */
    private static void showAnimation(FlippingNumberPanel panel, double sliderPos) {
        if (panel != null) {
            panel.showAnimation(sliderPos);
        }
    }

    @Override
    public void setInitialValues(int[] values) {
        // values must have at most three entries; entry i resets slot i with both flip halves
        // showing the same number.
        for (int index = 0; index < values.length; index++) {
            displayPanels[index].resetDisplay(values[index]);
        }
    }

    private static void stopAnimation(FlippingNumberPanel panel, int numberValue) {
        if (panel != null) {
            panel.stopAnimation(numberValue);
        }
    }
}
