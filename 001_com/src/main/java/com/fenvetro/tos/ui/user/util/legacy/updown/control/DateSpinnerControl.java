/*
 * Date control that holds a DateUpDownSpinnerModel; the date accessors and setTimeZone go through
 * the inherited value and model methods, so all state lives in the model.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.control;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateSpinnerControl extends UpDownTableCellSpinner<Date, SpinnerModeInterface, DateUpDownSpinnerModel> {

    /**
     * Starts at the moment of construction, as does the constructor taking a format.
     */
    public DateSpinnerControl() {
        super(new DateUpDownSpinnerModel(new Date()));
    }

    public DateSpinnerControl(DateFormat format) {
        super(new DateUpDownSpinnerModel(new Date(), format));
    }

    public DateSpinnerControl(Date date) {
        super(new DateUpDownSpinnerModel(date));
    }

    public DateSpinnerControl(DateUpDownSpinnerModel model) {
        super(model);
    }

    /**
     * Passed straight to the model, which the date accessors also read and write.
     */
    public void setTimeZone(TimeZone timeZone) {
        getModel().setTimeZone(timeZone);
    }

    public Date getDate() {
        return getValue();
    }

    public void setDate(Date date) {
        setValue(date);
    }
}
