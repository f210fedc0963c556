/*
 * A button whose icon shows whether the beta weighting preference is set to "Fast", and which
 * opens the preferences dialog on the general panel's calculations section when clicked. The
 * constructor registers the button through addAndFireListener for UserProperties.KEY.
 * propertyFired then re-reads the preference and swaps the icon.
 */
package com.fenvetro.nodetable;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.prefs.GeneralPreferencesTab;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BetaWeightingAlgorithmIcon extends IconButton implements PropertyListener {

    private final ContextDescriptor cd;

    public BetaWeightingAlgorithmIcon(
        final ContextDescriptor cd,
        final Component panel)
    {
        this.cd = cd;
        // Each click builds a new dialog, with the frame that owns the given panel as its parent.
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new PreferencesDialog(cd, Dialogs.frameForComponent(panel), PreferencesPanel.GENERAL_NAME,
                    GeneralPreferencesTab.CALCULATIONS_NAME);
            }
        });
        cd.addAndFireListener(UserProperties.KEY, this);
        setFocusable(false);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            // Any value other than exactly "Fast", null included, selects the non-fast icon.
            boolean fastBetaActive = ("Fast".equals(UserProperties.get(cd, UserProperty.BETA_WEIGHTING_ALGORITHM)));
            setIcon(TosIconFactory.getFastBetaIcon(fastBetaActive));
        }
    }
}
