/*
 * Text area for the alert message that keeps the model's notification text in step in both
 * directions and shows an error balloon when the validator rejects the text. Each document edit
 * pushes the whole text into the model. Model data changes schedule a validity check, and a newly
 * set alert replaces the text.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TimeAlertNotificationTextArea extends CustomTextArea
  implements TimeAlertDataModel.DataListener, TimeAlertModel.ModelListener, DocumentListener {

  private static final String PLACEHOLDER_TEXT =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertNotificationTextArea.PlaceholderText", "Message");

  private static final String ERROR_MESSAGE_EMPTY =
      LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertNotificationTextArea.ErrorMessageEmpty",
          "Text is empty");

  private static final String ERROR_MESSAGE_TOO_LONG =
      LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertNotificationTextArea.ErrorMessageTooLong",
          "Message is too long");

  private final TimeAlertModel model;
  /**
   * Holds the live error balloon, or null when none is shown.
   */
  private BalloonTipController controller;

  public TimeAlertNotificationTextArea(TimeAlertModel alertModel) {
    setPlaceholderText(PLACEHOLDER_TEXT);
    this.model = alertModel;
    getDocument().addDocumentListener(this);
    model.addModelListener(this);
    model.addDataListener(this);
    // Set after the document listener is registered, so the initial text also flows back to the
    // model through the document events.
    setText(alertModel.getNotificationText());
    setLineWrap(true);
    setWrapStyleWord(true);
  }

  private void sendToModel() {
    model.setNotificationText(getText());
  }

  private void checkValidity() {
    TimeAlertValidator validator = model.getValidator();
    setErrorState(!validator.isTextValid());
    if (validator.isTextValid()) {
      hideBalloon();
    } else {
      if (validator.isTextEmpty()) showBalloon(ERROR_MESSAGE_EMPTY);
      else showBalloon(ERROR_MESSAGE_TOO_LONG);
    }
  }

  private void showBalloon(String errorMessage) {
    // Only one balloon exists at a time; while a live one is up, a different error message is not
    // shown until it is hidden.
    if (controller != null && !controller.isDisposed()) {
      return;
    }
    BalloonTip tip = (BalloonTip) UIName.set(new ErrorBalloonTip(errorMessage), "TimeAlertNotificationTextArea.1");
    controller = new BalloonTipController(tip, this, true);
    controller.show(4);
    // A balloon raised while the area lacks focus is created but kept invisible.
    if (!hasFocus()) tip.setVisible(false);
  }

  private void hideBalloon() {
    if (controller != null) {
      controller.dispose();
    }
    // Clearing the reference lets the next error create a fresh balloon.
    controller = null;
  }

  @Override
  public void dataChanged(TimeAlertDataModel data) {
    // The check is posted through Threads.invokeLater instead of running inside the data listener.
    Threads.invokeLater(this::checkValidity);
  }

  @Override
  public void modelChanged(AlertData alertData) {
    // A null text shows as empty, and setText fires document events that send the text back to the
    // model.
    String text = alertData.getNotificationText();
    if (text != null) {
      setText(text);
    } else {
      setText("");
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    sendToModel();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    sendToModel();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    // All three document events resend the full text, so insertions, removals and attribute
    // changes all update the model.
    sendToModel();
  }
}
