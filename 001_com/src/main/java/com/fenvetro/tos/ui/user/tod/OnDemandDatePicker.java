/*
 * Static factory that builds the popup for choosing an OnDemand position. It works out the
 * selectable range in the server time zone and passes that range, together with the current
 * position, to a date selector panel. It then wires the panel's Go button to store the chosen time
 * and close the popup.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.util.Timing;

import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class OnDemandDatePicker extends JPanel {

    /**
     * Private and empty, so the class is used only through createPopup.
     */
    private OnDemandDatePicker() {
    }

    public static JPopupMenu createPopup(ContextDescriptor cd) {
        TimeZone timeZone = ServerTimeManager.KEY.getTimeZone(cd);
        Timing timing = new Timing(timeZone);
        // The range begins at the start of the day that contains the first available data.
        long availabilityStart = timing.getByTime(OnDemandAgent.getDataAvailabilityStart(cd)).day_start;
        // data of the last two days is not available
        long availabilityEnd = timing.getByTime(System.currentTimeMillis()).day_end - 2 * 24 * 60 * 60 * 1000L;

        // The selector clamps the current position into the range from availabilityStart to
        // availabilityEnd.
        OnDemandDateSelectorPopupPanel datePicker = UIName.set(new OnDemandDateSelectorPopupPanel(
                        OnDemandAgent.getPosition(cd),
                        timeZone,
                        availabilityStart,
                        availabilityEnd),
                "OnDemandDatePicker.1");
        FormPopupMenu popup = UIName.set(new FormPopupMenu(datePicker),
                "OnDemandDatePicker.2");
        JButton okButton = datePicker.getOkButton();
        okButton.addActionListener(e -> {
            // The position changes only when Go is pressed; the popup is then hidden.
            OnDemandAgent.setPosition(cd, datePicker.getSelectedTime());
            popup.setVisible(false);
        });
        return popup;
    }


}
