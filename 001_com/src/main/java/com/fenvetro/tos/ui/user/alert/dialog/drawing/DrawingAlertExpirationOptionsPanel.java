/*
 * Builds a drop-down panel of expiration options for a drawing alert, with an
 * AlertOptionsExpirePanel on the shared options model as its content. The title label follows the
 * model's description property. When the listener wrapper reports an alert, the model is
 * configured from that alert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsExpirePanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DrawingAlertExpirationOptionsPanel extends DropDownPanel {
    public static final String EXPIRATION_OPTIONS = LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertExpirationOptionsPanel.ExpirationOptions", "Expiration options:");

    private final JLabel title = UIName.set(new JLabel(), "AlertOptionsPanel.2");
    private final AlertOptionsModel model;

    public DrawingAlertExpirationOptionsPanel(
        ContextDescriptor cd,
        AlertOptionsModel model,
        AlertListenerWrapper wrapper
    ) {
        super(EXPIRATION_OPTIONS);
        this.model = model;
        setTitle(title);

        JComponent expire = (JComponent) UIName.set(new AlertOptionsExpirePanel(cd, model), "DrawingAlertExpirationOptionsPanel.3");

        JPanel content = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0f)), "DrawingAlertExpirationOptionsPanel.1");
        content.setBorder(CreateAlertPanel.CONTENT_BORDER);
        content.add(expire);

        setContent(content);

        // The wrapper keeps this panel's callback, so alerts reported through it reach
        // configureFromAlert on the shared model.
        wrapper.setAlertListener(this::alertSet);

        // The listener handles later description changes, and the current value is then copied so
        // the title is filled before any change arrives.
        model.getDescriptionProperty().addListener(title::setText);
        title.setText(model.getDescriptionProperty().getValue());
    }

    private void alertSet(AlertData alert) {
        model.configureFromAlert(alert);
    }
}
