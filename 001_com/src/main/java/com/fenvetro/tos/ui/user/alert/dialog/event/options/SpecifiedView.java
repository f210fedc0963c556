/*
 * Collects user logins typed into a text field, separated by commas, and checks them on every
 * edit. Document events, the field being added to a parent and construction all lead to
 * textChanged. textChanged passes the text to the context's EventAlertValidator, marks the field's
 * error state and shows or hides an error balloon. configure writes receivers' logins back into
 * the field, and updateRequest splits the text into a set of trimmed, non-empty names.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.EventAlertValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Sets user names which are separated by comma from the text field to the request as a set of strings.
 *
 */
public class SpecifiedView extends UserOptionView<CustomTextField> implements AncestorListener, DocumentListener {

    private static final String ERROR = LocalizerHook.getString_u("userbase.alert.dialog.event.options.SpecifiedView.Error", "Text is empty");
    private static final String DELIMITER = ",";

    private static final String PLACEHOLDER =
        LocalizerHook.getString_u("userbase.alert.dialog.event.options.SpecifiedView.Placeholder", "Names");

    private final ContextDescriptor cd;
    /**
     * The live balloon controller, or null when no balloon is shown; showBalloon and hideBalloon
     * keep it that way.
     */
    private BalloonTipController controller;

    public SpecifiedView(ContextDescriptor cd) {
        this.cd = cd;
        content.getDocument().addDocumentListener(this);
        content.addAncestorListener(this);
        content.setText("");
        // Clearing a field that is already empty fires no document event, so textChanged is called
        // directly to set the first error state.
        textChanged();
    }

    /**
     * Fills the text field with logins of provided receivers separated by comma.
     *
     * @param receivers alert receivers which should be used in order to configure parameters
     *                  of prepared view
     */
    @Override
    public void configure(List<AlertReceiver> receivers) {
        // With no receivers, the trim of the trailing separator below would set a negative length,
        // so the field is left unchanged.
        if (receivers.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (AlertReceiver receiver : receivers) {
            String name = receiver.getUserLogin();
            builder.append(name).append(DELIMITER).append(" ");
        }
        // Drops the final ", ": logins "ann" and "bob" build "ann, bob, ", which becomes "ann,
        // bob".
        builder.setLength(builder.length() - 2);
        content.setText(builder.toString());
    }

    @Override
    protected CustomTextField createContent() {
        return UIName.set(new CustomTextField(PLACEHOLDER), SpecifiedView.class.getSimpleName() + ".2");
    }

    /** {@inheritDoc} */
    @Override
    public void updateRequest(CreateAlertReceiversRequest request) {
        String text = getUserNames();
        // Example: "ann, bob,, ann " splits into "ann", " bob", "" and " ann ". Trimming drops the
        // empty part, and the set keeps {ann, bob}, so duplicates collapse and order is lost.
        String[] userNames = text.split(DELIMITER);
        Set<String> namesSet = new HashSet<>();
        for (String userName : userNames) {
            String afterTrim = userName.trim();
            if (!afterTrim.isEmpty()) {
                namesSet.add(userName.trim());
            }
        }
        request.setUserLoginSet(namesSet);
    }

    @Override
    protected String getUserNames() {
        return content.getText();
    }

    /**
     * {@inheritDoc}
     * Text field takes all rest space in grid bag layout and thus it should confirm that it support this
     * actions by returning {@code true}.
     */
    @Override
    protected boolean span() {
        // Makes rebuild give the field weightx 1 and full fill instead of adding glue.
        return true;
    }

    private void textChanged() {
        EventAlertValidator validator = AlertEditorValidator.getValidatorOfType(EventAlertValidator.class, cd);
        // If no validator is registered for this context, there is no validation, error state or
        // balloon.
        if (validator == null) {
            return;
        }
        validator.setUserNames(getUserNames());
        content.setErrorState(!validator.isUserNamesValid());
        if (validator.isUserNamesValid()) {
            hideBalloon();
        } else {
            showBalloon();
        }
    }

    private void showBalloon() {
        // A balloon is already live, so no second one is stacked on top of it.
        if (controller != null && !controller.isDisposed()) {
            return;
        }
        BalloonTip tip = UIName.set(new ErrorBalloonTip(ERROR), SpecifiedView.class.getSimpleName() + ".1");
        controller = new BalloonTipController(tip, content, true);
        controller.show(4);
        // keep the balloon hidden until the text field gets focus
        if (!content.hasFocus()) {
            tip.setVisible(false);
        }
    }

    private void hideBalloon() {
        if (controller != null) {
            controller.dispose();
        }
        // Reset to null so the next invalid edit creates a new balloon.
        controller = null;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChanged();
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {}

    @Override
    public void ancestorRemoved(AncestorEvent event) {}

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Checks the text again when the field is placed in a hierarchy, so the error state
        // matches the current validator each time the option is shown.
        textChanged();
    }
}
