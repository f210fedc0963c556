/*
 * Builds and shows the alert-creation dialog, backed by an AlertEditorDialogModel. The content
 * pane holds the current alert-type panel, a show-alert-book checkbox, a description label, and
 * Create/Cancel buttons. The model reports type changes and validity back here, which swaps the
 * panel and enables Create. showDialog picks an owner window and rebuilds the window only when
 * that owner changes, then resets the model and loads it from the action context. Create asks for
 * confirmation if needed, sends the alert, may open the alert book, and closes. A send error keeps
 * the dialog open.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class AlertEditorDialog extends EmptyOrderEditor implements AlertEditorDialogModel.AlertTypeListener,
  AlertEditorValidator.ValidatorListener {

  public static final PropertyKey<String> TITLE_KEY = new PropertyKey<>(String.class);

  private static final String SWITCH_TO_ALERT_BOOK_CHECKBOX = LocalizerHook.getString_u(
      "userbase.alert.dialog.AlertEditorDialog.SwitchToAlertBookCheckbox",
      "Show Alert Book after I press 'Create'");
  private static final String CREATE_BUTTON = LocalizerHook.getString_u(
      "userbase.alert.dialog.AlertEditorDialog.CreateButton",
      "Create"
  );
  public static final String CANT_SEND_ALERT = LocalizerHook.getString_u(
      "userbase.alert.dialog.AlertEditorDialog.CantSendAlert", 
      "Sorry, the system did not accept your alert - %s"
  );

  private final ContextDescriptor cd;

  private final JPanel alertContainerPanel = UIName.set(new JPanel(), "AlertEditorDialog.6");
  private final JCheckBox switchToAlertBook = UIName.set(
      new JCheckBox(SWITCH_TO_ALERT_BOOK_CHECKBOX),
      "AlertEditorDialog.3");
  private final CustomLabel descriptionLabel = UIName.set(new CustomLabel(), "AlertEditorDialog.4");
  
  private final Set<WindowListener> windowListeners = new CopyOnWriteArraySet<>();

  private AlertEditorPreconfiguredDialog dialog;

  private final AlertEditorContentPane contentPane = new AlertEditorContentPane();

  private final AlertEditorDialogModel model;

  public AlertEditorDialog(ContextDescriptor context) {
    // A new descriptor built from the given context; TITLE_KEY is bound on it, and each change of
    // that key retitles the open dialog.
    this.cd = new ContextDescriptor(context);
    cd.bind(TITLE_KEY);
    cd.addListener(TITLE_KEY, this::setTitle);

    // The model calls back this instance for alert-type changes and validity, and pushes
    // description text into the label.
    model = new AlertEditorDialogModel(cd, this, this, descriptionLabel::setText);
    contentPane.getOkButton().addActionListener(e -> prepareAndSendAlert());
    contentPane.getCancelButton().addActionListener(e -> closeDialogWindow());

    // In this editor's context, alert-composing actions are hidden and the symbol, order, position
    // and alert action groups are disabled for the user GUI module.
    ActionRegistry.hideAction(cd, AlertActionItem.COMPOSE_ALERT);
    ActionRegistry.hideAction(cd, AlertActionItem.REPLACE_ALERT);
    ActionRegistry.hideAction(cd, SymbolActionItem.ALERT_DIALOG);
    ActionRegistry.disableActionGroupInModule(cd, ActionGroup.SYMBOL, UIModule.USERGUI);
    ActionRegistry.disableActionGroupInModule(cd, ActionGroup.ORDER, UIModule.USERGUI);
    ActionRegistry.disableActionGroupInModule(cd, ActionGroup.POSITION, UIModule.USERGUI);
    ActionRegistry.disableActionGroupInModule(cd, ActionGroup.ALERT, UIModule.USERGUI);
    SymbolAlertActionItem.unregisteredAllActions(cd);
  }

  public AlertEditorDialogModel getModel() {
    return model;
  }

  public void closeDialogWindow() {
    // No window exists until showDialog has run at least once.
    if (dialog != null)
      dialog.closeDialogWindow();
  }

  private void prepareAndSendAlert() {
    // A declined confirmation sends nothing and leaves the dialog open.
    if (isUserConfirmationFailed()) {
      return;
    }

    try {
      model.sendAlert();
    } catch (InvalidStructureException ise) {
      ise.printStackTrace();
      Dialogs.showErrorLater(contentPane, String.format(CANT_SEND_ALERT, ise.getMessage()));
      return;
    } catch (WarningAlertModelException ex) {
      ex.printStackTrace();
      Dialogs.showWarningLater(contentPane, ex.getMessage());
      return;
    }
    // The checkbox is hidden for TIME alerts, so any earlier selection is ignored for them.
    if (switchToAlertBook.isVisible() && switchToAlertBook.isSelected())
      ActionRegistry.executeAction(cd, LayoutType.ALERTS.getActionKey(), null);
    closeDialogWindow();
  }
  
  private boolean isUserConfirmationFailed() {
    String message = model.getUserConfirmationText();
    // No confirmation text means no prompt is shown.
    if (message == null)
      return false;
    int result = Dialogs.showConfirm(dialog, message, Dialogs.CONFIRM_TITLE, JOptionPane.OK_CANCEL_OPTION);
    // Any answer other than OK, including closing the prompt, counts as failure.
    return result != JOptionPane.OK_OPTION;
  }

  @Override
  public void validChanged(boolean isValid) {
    contentPane.getOkButton().setEnabled(isValid);
  }

  public void switchAlertType(AlertType alertType) {
    model.switchAlertType(alertType);
    //Dispose previous view
    alertContainerPanel.removeAll();
    // The container always holds exactly one panel, which showDialog later reads as component 0.
    alertContainerPanel.add(model.getPanel(), BorderLayout.CENTER);

    contentPane.updateType(alertType);
    // The look-and-feel refresh and repaint apply to the newly added panel as well.
    LAFUtil.updateComponentTreeUI(contentPane);
    Util.trueRepaint(contentPane);
  }

  public JPanel getContentPane() {
    return contentPane;
  }
  
  public void showDialog(ActionContext actionContext) {
    // The owner is the window holding the mouse event's source. If there is no such window, it is
    // neither a frame nor a dialog, or it is a non-modal JDialog, the context's detached frame is
    // used instead. For example, a click inside a modal JDialog makes that dialog the owner.
    Window window = null;
    if (actionContext.getMouseEvent() != null) {
      Object source = actionContext.getMouseEvent().getSource();
      if (source instanceof Component) {
        window = SwingUtilities.getWindowAncestor((Component) source);
      }
      boolean isNull = window == null;
      boolean isNotFrameOrDialog = !isNull && !(window instanceof Frame) && !(window instanceof Dialog);
      boolean isNotModalDialog = !isNotFrameOrDialog && window instanceof JDialog && !((Dialog) window).isModal();
      if (isNull || isNotFrameOrDialog || isNotModalDialog) {
        window = DetachedFrame.KEY.getValue(actionContext.getContextDescriptor());
      }
    }
    // This covers the case with no mouse event, or a detached frame lookup that gave null.
    if (window == null) {
      window = Dialogs.getSharedOwnerFrame();
    }

    // A window's owner is fixed when it is constructed, so a different owner needs a new dialog.
    // The old one is disposed, stored window listeners are attached again, and the title is
    // applied from TITLE_KEY.
    if (dialog == null || dialog.getParent() != window) {
      if (dialog != null) { // dispose
        dialog.dispose();
      }
      dialog = UIName.set(new AlertEditorPreconfiguredDialog(cd, model, window), "AlertEditorDialog.2");
      windowListeners.forEach(dialog::addWindowListener);
      LAFUtil.updateComponentTreeUI(contentPane);
      dialog.setContentPane(contentPane);
      setTitle(TITLE_KEY);
    }

    // The order matters: reset the model, then choose the type and install its panel, then load
    // the alert data into the model.
    model.reset();
    switchAlertType(AlertEditorDialogModel.defineAlertType(actionContext));
    model.setAlertData(actionContext);
    switchToAlertBook.setSelected(
        TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK.getValue(UserProperties.KEY.getValue(cd)));

    // The cast assumes the type panel is a JScrollPane. Width is fixed at 57.5 font-size units and
    // height follows the scrolled view's preferred height.
    JScrollPane panel = (JScrollPane) alertContainerPanel.getComponent(0);
    Component view = panel.getViewport().getView();
    alertContainerPanel.setPreferredSize(new Dimension(LAFUtil.convertFontSizeToPixels(
        LAFUtil.getCurrent(contentPane), 57.5f), view.getPreferredSize().height));

    dialog.setResizable(false);
    // Packing happens only on the first show, when the width is still 0; later shows keep the
    // earlier size.
    if (dialog.getSize().width == 0) {
      dialog.pack();
    }
    dialog.setLocationRelativeTo(window);
    Dialogs.showDialog(dialog);
  }
  
  /**
   * Listeners are also stored so that dialogs created later in showDialog receive them; the set
   * keeps each listener only once.
   */
  public void addWindowListener(WindowListener listener) {
    if (dialog != null) {
      dialog.addWindowListener(listener);
    }
    windowListeners.add(listener);
  }

  @Override
  public void alertTypeChanged(AlertType alertType) {
    switchAlertType(alertType);
  }

  private void setTitle(PropertyKey<?> key) {
    // Other keys, and updates that arrive before a dialog exists, are ignored; showDialog applies
    // the title once the dialog is built.
    if (key == TITLE_KEY && dialog != null)
      dialog.setTitle(TITLE_KEY.getValue(cd));
  }

  public static AlertEditorDialog getOrCreate(PropertyContext cd) {
    // Returns null when the context has no detached anchor; otherwise a new editor is built on
    // every call.
    ContextDescriptor anchor = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd);
    if (anchor == null) {
      return null;
    }
    return new AlertEditorDialog(anchor);
  }

  public class AlertEditorContentPane extends DialogContentPane {

    public AlertEditorContentPane() {
      createContent();
    }

    @Override
    protected Component createContentPanel() {
      CustomPanel contentPanel =
          UIName.set(new CustomPanel(new BorderLayout()), "AlertEditorDialog.1");
      alertContainerPanel.setLayout(new BorderLayout());
      contentPanel.add(alertContainerPanel, BorderLayout.CENTER);
      return contentPanel;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
      panel.add(switchToAlertBook);
      panel.add(descriptionLabel);
    }

    @Override
    protected JButton createOkButton() {
      return UIName.set(new GreenButton(CREATE_BUTTON), "AlertEditorDialog.5");
    }

    public void updateType(AlertType type) {
      // The checkbox and the description label alternate, and only TIME alerts show the
      // description.
      switchToAlertBook.setVisible(type != AlertType.TIME);
      descriptionLabel.setVisible(type == AlertType.TIME);
    }

  }

}
