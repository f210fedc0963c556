/*
 * Adds a flip-side preferences view to a DefaultWidget. A settings button in the title bar flips
 * the widget's AnimatedStatePanel from the widget view to a WidgetPreferencePanel that wraps
 * subclass content, and Cancel or Apply flips it back after calling the matching abstract hook.
 * Validation results from that content enable or disable Apply. Construction order matters: the
 * superclass constructor builds the header and stores titlePanel, then the preferencesContent
 * initializer runs, then the constructor body builds the preference panel from that content.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.Flip;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetPreferencePanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetTitlePanel;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComponent;

public abstract class ConfigurableWidget<W extends JComponent, P extends JComponent> extends DefaultWidget<W> {
    private static final String WIDGET_PREFERENCES_TOOLTIP = getString_u(
            "userbase.homescreentab.widgets.ConfigurableWidget.WidgetPreferencesTooltip", "Settings");

    /**
     * Assigned by createWidgetHeader while the superclass constructor runs. It has no initializer,
     * which is what keeps that value from being reset once this class's field initializers run.
     */
    private ConfigurableWidgetTitlePanel titlePanel;

    protected final JComponent preferencesView;
    /**
     * Created after the superclass constructor but before the constructor body, so subclass fields
     * are still unset when createPreferencesContentView runs.
     */
    protected final P preferencesContent = createPreferencesContentView(this::preferencesValidated);
    private WidgetPreferencePanel preferencePanel;

    protected ConfigurableWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        super(cd, guiName, listener);
        preferencesView = createWidgetPreferencePanel();
        view.add(preferencesView);
    }

    /**
     * Does nothing if no title panel was created, for example when a subclass overrides
     * createWidgetHeader.
     */
    protected void setPreferencesButtonEnabled(boolean b) {
        if (titlePanel != null) {
            titlePanel.setPreferencesButtonEnabled(b);
        }
    }

    protected JComponent createWidgetPreferencePanel() {
        preferencePanel = UIName.set(new WidgetPreferencePanel(preferencesContent), "ConfigurableWidget.2");
        // Both buttons run their hook before flipping back to widgetView, so the hook's work is
        // done before the switch starts.
        preferencePanel.getCancelButton().addActionListener(ae -> {
            cancelChanges();
            view.show(widgetView, Flip::new);
        });
        preferencePanel.getApplyButton().addActionListener(ae -> {
            applyChanges();
            view.show(widgetView, Flip::new);
        });
        return preferencePanel;
    }

    protected abstract P createPreferencesContentView(ValidationListener validationListener);

    protected abstract void cancelChanges();

    protected abstract void applyChanges();

    /**
     * Receives validation errors from preferencesContent, and Apply is enabled only when the
     * collection is empty, so a single error disables it. The null check covers validation fired
     * while the content is being built, before preferencePanel is assigned.
     */
    private void preferencesValidated(Collection<String> errors) {
        if (preferencePanel != null) {
            preferencePanel.getApplyButton().setEnabled(errors.isEmpty());
        }
    }

    @Override
    protected JComponent createWidgetHeader() {
        return titlePanel = new ConfigurableWidgetTitlePanel(listener);
    }

    private class ConfigurableWidgetTitlePanel extends WidgetTitlePanel {
        private FlatButton preferencesButton;

        public ConfigurableWidgetTitlePanel(ActionListener listener) {
            super(ConfigurableWidget.this.guiName, listener);
        }

        @Override
        protected void addButtons() {
            // The settings button goes in with constraint "A" before the inherited buttons are
            // added.
            preferencesButton = UIName.set(new FlatButton(IconFontCharacter.SETTINGS), "ConfigurableWidget.1");
            preferencesButton.addActionListener(ae -> view.show(preferencesView, Flip::new));
            preferencesButton.setToolTipText(WIDGET_PREFERENCES_TOOLTIP);
            addComponent(preferencesButton, "A");
            super.addButtons();
        }

        public void setPreferencesButtonEnabled(boolean b) {
            preferencesButton.setEnabled(b);
        }
    }
}
