/*
 * Base spinner model that joins Swing's AbstractSpinnerModel, which supplies change listeners and
 * fireStateChanged, with DisplayAndEditFormatter text conversion, and narrows getValue to the
 * value type.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import com.fenvetro.tos.ui.user.util.spinner.format.DisplayAndEditFormatter;

import javax.swing.AbstractSpinnerModel;

public abstract class AbstractUpDownSpinnerModel<V> extends AbstractSpinnerModel implements DisplayAndEditFormatter<V> {

    @Override
    public abstract V getValue();

    private static final long serialVersionUID = 4378557377568070006L;

}
