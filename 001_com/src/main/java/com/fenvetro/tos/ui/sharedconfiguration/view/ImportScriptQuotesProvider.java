/*
 * Lets the user name an imported custom quote script and, when no free custom quote slot remains,
 * pick an existing custom column to replace. If CustomQuoteKey reports a free key, the inherited
 * naming flow runs, and getDefaultName and getNextName keep names within 16 characters. Otherwise
 * hasOwnNameChooser turns true, and getOwnNameChooser builds a panel whose column combo copies its
 * display name into the editable name combo. Key events run the chained validators over the editor
 * text and enable or disable the control button, so setControlButton has to run before any key
 * event or getSelectedItem. getScriptQuoteIndex then reports the free slot or the replaced
 * column's index.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.CustomQuotePreviewDialog;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.comparator.ToStringComparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImportScriptQuotesProvider extends ImportDefaultNamesProvider implements KeyListener, DocumentListener {

  /**
   * Only fills the message text; whether a slot is free is decided by
   * CustomQuoteKey.getNextAvailableKey, not by this value.
   */
  private final static int MAX_CUSTOM_COLUMNS_COUNT = 100;
  /**
   * Formatted with the capacity and capacity + 1, so with the current constant it names 100
   * scripts and the 101st.
   */
  private static final String MESSAGE_TEMPLATE = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptQuotesProvider.MessageTemplate",
      "This application can hold only %1$d custom quote scripts, and you are importing the %2$dst.");
  private static final String ADVICE = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptQuotesProvider.Advice",
      "Please choose a script to replace:");
  private static final String REPLACE = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptQuotesProvider.Advice",
      "Replace:");
  private static final String RENAME = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptQuotesProvider.Advice",
      "with name as:");
  private static final String PREVIEW_BUTTON_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptQuotesProvider.PreviewButtonLabel",
      "Preview");


  /**
   * Lists the existing custom quote columns that can be replaced; only getOwnNameChooser fills it.
   */
  private final JComboBox<NameAndQuote> columnSelectionComboBox = UIName.set(new JComboBox<>(), "ImportScriptQuotesProvider.1");
  /**
   * Editable; its editor text is the name that validateName checks and getSelectedItem returns.
   */
  private final CustomComboBox<String> nameCombo = new CustomComboBox<>();
  /**
   * Used only as the prototype display value, so the column combo is sized for a 16-character
   * name, matching getMaxTextLength.
   */
  private final NameAndQuote nameAndQuotePrototype = new NameAndQuote("0123456789012345", "none");

  /**
   * Holds the last validator added by addTextValidator, the end of the chain; while it is null,
   * validateName reports invalid and leaves the button alone.
   */
  @Nullable
  private TextValidator validator;

  /**
   * Enabled or disabled by validateName; its parent also owns the preview dialog.
   */
  JButton controlButton;

  /**
   * Order matters: the empty-text validator binds to the name combo first, then the too-long
   * validator binds to it, so the field ends up holding the too-long validator.
   */
  ImportScriptQuotesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
    super(cd, lineages, cfgItem);
    addTextValidator(new EmptyTextValidator(EMPTY_TEXT_HINT));
    addTextValidator(new ScriptQuoteTooLongValidator(NAME_IS_TOO_LONG, getMaxTextLength()));
    nameCombo.setEditable(true);
    nameCombo.setPrototypeDisplayValue("0123456789012345");
    nameCombo.addKeyListener(this);
  }

  @Override
  public boolean isNameable() {
    return true;
  }

  @Override
  public int getMaxTextLength() {
    return 16;
  }

  /**
   * Cuts the config name to 16 characters, then asks getNextName for numbered variants until
   * checkForNameOverrideConflict finds no clash; the loop ends only on a free name. For example, a
   * taken "Daily Gap Scanner" becomes "Daily Gap Scanne", then "Daily Gap S (1)", "Daily Gap S
   * (2)" and so on.
   */
  @Override
  public String getDefaultName() {

    String returnedName = getNameFromConfig();

    if (returnedName.length() > getMaxTextLength()) {
      returnedName = returnedName.substring(0, getMaxTextLength());
    }

    int count = 1;
    while (checkForNameOverrideConflict(returnedName)) {
      returnedName = getNextName(count++);
    }
    return returnedName;
  }

  /**
   * Keeps at most 11 characters of the config name so that " (n)" can follow; count 12 on "Daily
   * Gap Scanner" gives "Daily Gap S (12)", which is 11 + 5 = 16 characters.
   */
  @Override
  protected String getNextName(int count) {
    String returnedName = getNameFromConfig();
    if (returnedName.length() > getMaxTextLength() - 5) {
      returnedName = returnedName.substring(0, getMaxTextLength() - 5);
    }
    return String.format("%s (%d)", returnedName, count);
  }

  /**
   * A free slot wins over the selected column: the replaced column's index is used only when no
   * key is free, and 0 when there is neither.
   */
  @Override
  public int getScriptQuoteIndex() {
    if (getNextAvailableKey() != null) {
      return getNextAvailableKey().getIndex();
    } else if (getSelectedColumnKey() != null) {
      return getSelectedColumnKey().getIndex();
    }
    return 0;
  }

  /**
   * Returns new instances of the two checks the constructor chains, separate from the ones bound
   * to the name combo.
   */
  @Override
  public Collection<TextValidator> getValidators() {
    List<TextValidator> validators = new ArrayList<>();
    validators.add(new EmptyTextValidator(EMPTY_TEXT_HINT));
    validators.add(new ScriptQuoteTooLongValidator(NAME_IS_TOO_LONG, getMaxTextLength()));
    return validators;
  }

  /**
   * True exactly when no free custom quote key remains, which is when the replace panel is needed.
   */
  @Override
  public boolean hasOwnNameChooser() {
    return getNextAvailableKey() == null;
  }

  /**
   * Fills the column combo with each CUSTOM category column of FullQuoteColumn, sorted by display
   * name, selects the first and seeds the name combo with its name. The panel stacks the capacity
   * message, the advice, and a grid with the column combo and preview button on one row and the
   * name combo on the next.
   */
  @Override
  @Nullable
  public JPanel getOwnNameChooser() {
    List<NameAndQuote> nameAndQuoteIndex = new ArrayList<>();
    Map<String, TosEntityColumn<FullQuoteEntity>> columns = FullQuoteColumn.getColumns();
    for (TosEntityColumn<FullQuoteEntity> fullQuoteColumn : columns.values()) {
      if (fullQuoteColumn.getColumnCategory() == ColumnCategory.CUSTOM) {
        String guiName = fullQuoteColumn.getGuiName();
        String uniqueName = fullQuoteColumn.getName();
        nameAndQuoteIndex.add(new NameAndQuote(guiName, uniqueName));
      }
    }
    // ToStringComparator sorts by toString, which is the column's display name.
    nameAndQuoteIndex.sort(new ToStringComparator());
    JTextField field = (JTextField) nameCombo.getEditor().getEditorComponent();
    // Key events of an editable combo reach its editor field, so the listener goes there as well
    // as on the combo itself.
    field.addKeyListener(this);
    nameAndQuoteIndex.forEach(columnSelectionComboBox::addItem);
    columnSelectionComboBox.setPrototypeDisplayValue(nameAndQuotePrototype);
    columnSelectionComboBox.setSelectedIndex(0);
    if (columnSelectionComboBox.getSelectedItem() != null) {
      nameCombo.addItem(columnSelectionComboBox.getSelectedItem().toString());
    }
    JLabel messageLabel = UIName.set(new JLabel(String.format(MESSAGE_TEMPLATE, MAX_CUSTOM_COLUMNS_COUNT, MAX_CUSTOM_COLUMNS_COUNT + 1)), "ImportScriptQuotesProvider.2");
    JLabel adviceLabel = UIName.set(new JLabel(ADVICE), "ImportScriptQuotesProvider.3");
    JLabel replaceLabel = UIName.set(new JLabel(REPLACE), "ImportScriptQuotesProvider.4");
    JButton previewButton = UIName.set(new JButton(new AbstractAction(PREVIEW_BUTTON_LABEL) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        // Previews the column currently chosen for replacement, owned by the control button's
        // parent, so setControlButton must have run.
        CustomQuotePreviewDialog.preview(cd, controlButton.getParent(), getSelectedColumnKey());
      }
    }), "ImportScriptQuotesProvider.5");
    JLabel renameLable = UIName.set(new JLabel(RENAME), "ImportScriptQuotesProvider.6");
    JPanel selectionAndRenamePanel = UIName.set(new JPanel(new GridBagLayout()), "ImportScriptQuotesProvider.7");
    // One constraints object serves both grids, and fields not reset carry over: the rename label
    // and name combo keep the LINE_END anchor set for the preview button.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    selectionAndRenamePanel.add(replaceLabel, gbc);
    gbc.gridx = 1;
    selectionAndRenamePanel.add(columnSelectionComboBox, gbc);
    gbc.gridx = 2;
    gbc.anchor = GridBagConstraints.LINE_END;
    selectionAndRenamePanel.add(previewButton, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    selectionAndRenamePanel.add(renameLable, gbc);
    gbc.gridx = 1;
    selectionAndRenamePanel.add(nameCombo, gbc);
    JPanel content = UIName.set(new JPanel(new GridBagLayout()), "ImportScriptQuotesProvider.8");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    content.add(messageLabel, gbc);
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    content.add(adviceLabel, gbc);
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.LINE_START;
    content.add(selectionAndRenamePanel, gbc);
    content.setBorder(FormConst.createContainerGapBorder());

    // Registered after the initial selection, so setSelectedIndex(0) does not fire it; addItem
    // seeds the first name instead.
    columnSelectionComboBox.addItemListener(this::itemStateChanged);
    return content;
  }

  /**
   * Fires for both the deselected and the newly selected item; Swing sends the selection last, so
   * the editor ends up with the new column's display name, which the user can still edit.
   */
  private void itemStateChanged(ItemEvent e) {
    nameCombo.getEditor().setItem(e.getItem().toString());
  }

  /**
   * Without a free key the import always replaces an existing column, so the risk is reported in
   * exactly that case.
   */
  @Override
  public boolean riskOfMistakenOverwrite(SharedConfigNameTarget target) {
    return getNextAvailableKey() == null;
  }

  /**
   * Maps the selected column's unique name to its key; null when nothing is selected.
   */
  @Nullable
  private CustomQuoteKey getSelectedColumnKey() {
    NameAndQuote nameAndQuote = (NameAndQuote) columnSelectionComboBox.getSelectedItem();
    if (nameAndQuote != null) {
      return CustomQuoteKey.getCustomQuoteIndex(nameAndQuote.getUniqueName());
    }
    return null;
  }

  /**
   * Queried afresh on each call, so the answer follows the context's current slot state.
   */
  private CustomQuoteKey getNextAvailableKey() {
    return CustomQuoteKey.getNextAvailableKey(cd);
  }

  @Override
  public void setControlButton(JButton btn) {
    controlButton = btn;
  }

  /**
   * All three key events re-validate; keyReleased comes after the keystroke has been handled, so
   * the last check sees the edited text.
   */
  @Override
  public void keyPressed(KeyEvent e) {
    validateName();
  }

  @Override
  public void keyReleased(KeyEvent e) {
    validateName();
  }

  @Override
  public void keyTyped(KeyEvent e) {
    validateName();
  }

  /**
   * Runs the chain from its last validator on the editor text and enables the control button to
   * match the result.
   */
  private boolean validateName() {
    if (validator != null) {
      boolean valid = validator.textChanged(nameCombo.getEditor().getItem().toString());
      controlButton.setEnabled(valid);
      return valid;
    }
    return false;
  }

  /**
   * Null while the name fails validation; otherwise a target for the typed name, passing true
   * where the overwrite lists of the other providers pass false, and no shared link.
   */
  @Override
  @Nullable
  public SharedConfigNameTarget getSelectedItem() {
    if (!validateName()) {
      return null;
    }
    return new SharedConfigNameTarget(nameCombo.getEditor().getItem().toString(), true, null);
  }

  /**
   * Builds a chain: the first validator binds to the name combo, and each later one binds to the
   * previous validator and becomes the new head kept in the field.
   */
  private void addTextValidator(TextValidator validator) {
    if (this.validator != null) {
      validator.bind(this.validator);
    } else {
      validator.bind(nameCombo);
    }

    this.validator = validator;
  }

  /**
   * Document changes re-validate the same way as key events.
   */
  @Override
  public void insertUpdate(DocumentEvent e) {
    validateName();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    validateName();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    validateName();
  }


  /**
   * Pairs a column's display name with its unique name; toString gives the display name, which the
   * combo shows, the sort uses and itemStateChanged copies.
   */
  private static class NameAndQuote {
    private final String guiName;
    private final String uniqueName;

    NameAndQuote(@NotNull String guiName, String uniqueName) {
      this.guiName = guiName;
      this.uniqueName = uniqueName;
    }

    String getUniqueName() {
      return uniqueName;
    }


    @Override
    public String toString() {
      return guiName;
    }
  }

  /**
   * Appends the current and maximum length to the inherited message: a 20-character name against
   * 16 gives the message followed by "(20/16)". A null message, meaning no error, passes through
   * unchanged.
   */
  private static class ScriptQuoteTooLongValidator extends TooLongTextValidator {
    /**
     * Own copy of the limit, kept for that formatting.
     */
    private final int maxLength;

    public ScriptQuoteTooLongValidator(String errorMessage, int maximumLength) {
      super(errorMessage, maximumLength);
      maxLength = maximumLength;
    }

    @Override
    protected String getErrorMessage(String text) {
      String err = super.getErrorMessage(text);
      return err == null ? null : String.format("%s(%d/%d)", err, text.length(), maxLength);
    }
  }
}
