/*
 * Hosts a countdown widget that binds an EventListModel to the event panel and preference panel
 * provided by the ConfigurableWidget base. The constructor hands both views and a plus button to
 * the model and the panel before asking the model to process update events. Applying preferences
 * copies the selected event into the model, cancelling pushes the model's selection back into the
 * panel, and configuration storage is delegated to the model.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetUtils;

import java.awt.event.ActionListener;

public class TimeLeftUntilWidget extends ConfigurableWidget<EventPanel, PreferencePanel> {
    private final EventListModel model = new EventListModel(getContextDescriptor());
    private final CustomButton plusButton;
    private final ResourceGetter<ButtonColorScheme> dfltPlusButtonGetter;

    public TimeLeftUntilWidget(ContextDescriptor parentCd, String guiName, ActionListener closeListener) {
        super(parentCd, guiName, closeListener);
        model.setEventPanel(widgetContent);
        model.setPreferencePanel(preferencesContent);
        // The plus button comes from a key on the parent context instead of being created here, so
        // its original color scheme getter is saved for dispose to put back.
        plusButton = WidgetUtils.PLUS_BUTTON_KEY.getValue(parentCd);
        dfltPlusButtonGetter = plusButton.getColorSchemeGetter();
        widgetContent.setPlusButton(plusButton);
        model.processUpdateEvents();
    }

    @Override
    public void dispose() {
        // The panel's timer is stopped before the model is disposed, and the button's color scheme
        // getter is restored before the base class releases the widget.
        widgetContent.stopTimer();
        plusButton.setColorSchemeGetter(dfltPlusButtonGetter);
        model.dispose();
        super.dispose();
    }

    @Override
    protected EventPanel createWidgetContentView() {
        return UIName.set(new EventPanel(getContextDescriptor()), "TimeLeftUntilWidget.2");
    }

    @Override
    protected PreferencePanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new PreferencePanel(validationListener), "TimeLeftUntilWidget.1");
    }

    @Override
    protected void cancelChanges() {
        preferencesContent.setSelected(model);
    }

    @Override
    protected void applyChanges() {
        model.setCurrentEvent(preferencesContent.getSelected());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        model.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        model.storeConfiguration(node);
    }
}
