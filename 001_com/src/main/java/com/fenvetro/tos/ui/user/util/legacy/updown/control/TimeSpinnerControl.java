/*
 * Time control over a TimeUpDownSpinnerModel; getTime, setTime and setTimeZone just forward to the
 * inherited value and model methods.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.control;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.util.Date;
import java.util.TimeZone;

public class TimeSpinnerControl extends UpDownTableCellSpinner<Date, SpinnerModeInterface, TimeUpDownSpinnerModel>  {

    public TimeSpinnerControl(TimeUpDownSpinnerModel model) {
        super(model);
    }

    public TimeSpinnerControl() {
        // Both convenience constructors build the model with the same arguments and differ only in
        // the initial Date, here the current moment.
        this(new TimeUpDownSpinnerModel(10, null, null, new Date()));
    }

    public TimeSpinnerControl(Date initial) {
        this(new TimeUpDownSpinnerModel(10, null, null, initial));
    }

    public Date getTime() {
        return getValue();
    }

    public void setTime(Date date) {
        setValue(date);
    }

    public void setTimeZone(TimeZone timeZone) {
        getModel().setTimeZone(timeZone);
    }

}
