/*
 * Binds a boolean property to a checkbox selector. The constructors differ only in the selector
 * they build. The two without tip arguments use a plain CheckBoxPropertySelector. The two with tip
 * arguments use CheckBoxWithBalloonTipPropertySelector, given either a title and content or a
 * ready-made BalloonTip.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.CheckBoxPropertySelector;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.CheckBoxWithBalloonTipPropertySelector;

public class BooleanPropertyManager extends DefaultPropertyManager<CheckBoxPropertySelector> {
    public BooleanPropertyManager(AbstractProperty.Bool property, boolean related) {
        // The description is null here.
        this(property, related, null);
    }

    public BooleanPropertyManager(AbstractProperty.Bool property, boolean related, String propertyDescription) {
        super(property, new CheckBoxPropertySelector(propertyDescription, related, property.getGuiName()));
    }

    public BooleanPropertyManager(AbstractProperty.Bool property, boolean related,
                                  String propertyDescription, String tipTitle, String tipContent) {
        super(property, new CheckBoxWithBalloonTipPropertySelector(propertyDescription, related,
                property.getGuiName(), tipTitle, tipContent));
    }

    public BooleanPropertyManager(AbstractProperty.Bool property, boolean related,
                                  String propertyDescription, BalloonTip balloonTip) {
        super(property, new CheckBoxWithBalloonTipPropertySelector(propertyDescription, related,
                property.getGuiName(), balloonTip));
    }
}
