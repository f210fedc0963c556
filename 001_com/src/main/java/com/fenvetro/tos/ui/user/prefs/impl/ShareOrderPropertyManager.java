/*
 * Boolean preference manager for sharing orders by default. Each manager builds its own info
 * balloon that explains what the option does.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.user.util.HintUtil;

/**
 * A boolean property manager for SHARE_ORDER_BY_DEFAULT property with
 * hint attached to its enablement checkbox.
 */
public class ShareOrderPropertyManager extends BooleanPropertyManager {
    public ShareOrderPropertyManager() {
        super(UserProperty.SHARE_ORDER_BY_DEFAULT, false, null, createBalloon());
    }

    /**
     * The balloon gets a UI name through UIName and a body that HintUtil builds from HINT with
     * HINT_COLUMNS as its column count.
     */
    private static BalloonTip createBalloon() {
        BalloonTip balloonTip = (BalloonTip) UIName.set(new InfoBalloonTip(), "ShareOrderPropertyManager.1");
        balloonTip.add(HintUtil.createHintBody(HINT, HINT_COLUMNS));
        return balloonTip;
    }

    /**
     * Declared after createBalloon, but it is read only when a constructor runs, after static
     * initialization has set it.
     */
    private static final String HINT =
        LocalizerHook.getString_u("userbase.prefs.impl.ShareOrderPropertyManager.Hint",
        "When this option is selected, all the orders you send will be automatically shared.");
    private static final int HINT_COLUMNS = 20;
}
