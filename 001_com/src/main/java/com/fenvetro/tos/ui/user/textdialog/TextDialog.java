/*
 * Shows a modal dialog for entering one name, either in a text field or in an editable combo box,
 * with an optional multi-line note area below it. The public constructors all chain into a private
 * one, which builds the dialog, the MainPanel layout and the Save and Cancel buttons. The dialog
 * itself listens to action, key and document events. Each edit runs updateControls, which asks the
 * latest name validator and note validator whether the text is acceptable and enables Save to
 * match. Save or Enter goes through processOkButton to the TextDialogAction, and the dialog closes
 * only if that action accepts the text. Validators, hints and notes are set up first; show or
 * showCentered then lays the dialog out, places it, hides any popup menu hosting the anchor and
 * displays it.
 */
package com.fenvetro.tos.ui.user.textdialog;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.BorderedScrollPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.PlaceholderOwner;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pops up a small string-editing window. The client should implement the interface {@link TextDialog.TextDialogAction}.
 */

public class TextDialog implements ActionListener, KeyListener, DocumentListener {

    /**
     * Localized messages are looked up once, when the class is initialized, not each time a dialog
     * opens.
     */
    public static final String ENTER_NAME = LocalizerHook.getString_u("userbase.textdialog.TextDialog.EnterName", "Enter name");
    public static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u("userbase.textdialog.TextDialog.NameIsTooLong", "Name is too long");
    public static final String NAME_IS_EMPTY = LocalizerHook.getString_u("userbase.textdialog.TextDialog.NameIsEmpty", "Enter text, please");

    /**
     * Runs on Save or Enter with the current name text and the dialog's content panel. Returning
     * false keeps the dialog open; returning true lets it close.
     */
    public interface TextDialogAction {
        public boolean applyText(String text, Component dialogContent);
    }

    private final TextDialogAction   action;
    private final JButton            okButton, cancelButton;
    /**
     * Message label under the name field; updateControls hides it while its text is empty.
     */
    private final JLabel             note = UIName.set(new JLabel("", SwingConstants.CENTER), "TextDialog.3");
    private final PreconfiguredDialog dialog;
    private final JComponent         nameField;
    private final MainPanel          content;
    /**
     * Holds extra components, such as the note scroll pane, laid out with epGbc so that they take
     * the spare space.
     */
    private final JPanel             extendPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "TextDialog.6");
    private final GridBagConstraints epGbc = new GridBagConstraints();

    /**
     * Body of the dialog, stacked in one column: an optional hint label, the name field, the note
     * label, the extension panel, then the button area.
     */
    private class MainPanel extends DialogContentPane {

        private final int deskPosition;
        private final boolean forceLabelHint;
        private Hint nameHint;

        /**
         * Both fields are assigned before createContent runs, because createContentPanel reads
         * them.
         */
        public MainPanel(int deskPosition, boolean forceLabelHint) {
            this.deskPosition = deskPosition;
            this.forceLabelHint = forceLabelHint;
            createContent();
        }

        @Override
        public JPanel createContentPanel() {
            JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "TextDialog.7");

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            if (deskPosition == SwingConstants.SOUTH)
                gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            // From here on, every component ends its own row, so the rows stack vertically.
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            // A label above the field is used when the caller forces it or when the field cannot
            // show placeholder text; otherwise the hint appears inside the field.
            if (forceLabelHint || !(nameField instanceof PlaceholderOwner)) {
                JLabel hintLabel = UIName.set(new JLabel(), "TextDialog.10");
                nameHint = Hint.labelHint(hintLabel);
                content.add(hintLabel, gbc);
            } else {
                nameHint = Hint.placeholderHint((PlaceholderOwner) nameField);
            }

            content.add(nameField, gbc);

            // gbc is reused for every row, so each later row resets the settings an earlier row
            // changed, such as fill and insets.
            gbc.insets.top = 5;
            gbc.fill = GridBagConstraints.NONE;
            content.add(note, gbc);

            // weighty 1 makes the extension panel take any extra height, for example when the
            // dialog is resized.
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            content.add(extendPanel, gbc);

            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.insets.top = 10;
            content.add(buttonAreaFirstComponent(), gbc);

            content.setBorder(FormConst.createContainerGapBorder());
            return content;
        }

        /**
         * nameHint is assigned only inside createContentPanel, so this works only after the
         * content has been built.
         */
        public void setNameHint(String hint) {
            nameHint.setText(hint);
        }
    }

    @Nullable
    private TextValidator      validator;
    /**
     * Caps the text that setText puts into the field and sets the field width through
     * getCharsInField.
     */
    private int                maxTextLength = 250;
    private CustomTextArea noteTextArea;
    private TextValidator      noteValidator;
    private BorderedScrollPane noteScrollPane;

    /**
     * Text-field variant, owned by the context's window, with the description placed at WEST.
     */
    public TextDialog(ContextDescriptor cd, String title, String inputText, TextDialogAction action, boolean useLabelHint) {
        this(getDialogOwner(cd), title, inputText, action, SwingConstants.WEST, useLabelHint);
    }

    /**
     * Tries to find a proper owner for the dialog.
     * The dialogs should always appear over a topmost (i.e. not {@link JPopupMenu}) component.
     * @param c the component under the mouse pointer.
     * @return the parent of <i>c</i> which is considered a valid owner.
     */
    @Nullable
    public static Window getOwnerFromComponent(@Nullable Component c) {
        // Walks up the parent chain to the nearest Frame or Dialog; other component types,
        // including other Window types, are passed over. It returns null when there is no such
        // ancestor.
        while (c != null && !(c instanceof Frame) && !(c instanceof Dialog))
            c = c.getParent();
        return c == null ? null : (Window)c;
    }

    @NotNull
    public static Window getOwnerFromComponent(@Nullable Component c, ContextDescriptor cd) {
        Window window = getOwnerFromComponent(c);
        if (window != null)
            return window;
        return getDialogOwner(cd);
    }

    @Nullable
    private static JPopupMenu getPopupFromComponent(@Nullable Component c) {
        // Returns the nearest enclosing JPopupMenu, or null if there is none.
        while (c != null && !(c instanceof JPopupMenu))
            c = c.getParent();
        return (JPopupMenu) c;
    }

    /**
     * Closes the popup menu that contains the anchor component, so the menu does not stay open
     * over the dialog.
     */
    private static void hideRelativeToPopup(@Nullable Component relativeTo) {
        JPopupMenu popupMenu = getPopupFromComponent(relativeTo);
        if (popupMenu != null) {
            SeahorseMenuSelectionManagerUtil.hideMenuElement(popupMenu);
        }
    }

    /**
     * Looks for a window to be the owner of the dialog.
     * @return the {@link DetachedFrame} for the given context
     * or, if the current module is AdminGUI, any top-level {@link Frame} in the application;
     * <p><b>null</b> otherwise
     */

    public static Window getDialogOwner(ContextDescriptor cd) {
        Window owner = DetachedFrame.lookup(cd);
        if (owner == null && CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI))
            owner = Dialogs.frameForComponent(null);
        return owner;
    }

    /**
     * Creates a combobox input dialog
     */
    public TextDialog(ContextDescriptor cd, String title, String inputText, Collection<String> names, TextDialogAction action) {
        // The names are copied into an array for the combo box; the owner comes from the context,
        // and the hint is not forced into a label.
        this(title,
                (JComponent) UIName.set(new CustomComboBox(names.toArray(new String[names.size()])), "TextDialog.2"),
                action, SwingConstants.WEST, getDialogOwner(cd), false);

        JComboBox nameField = (JComboBox) this.nameField;

        nameField.setEditable(true);
        // The combo's own action events are ignored by actionPerformed, so Enter in the editor is
        // handled through the key listener on the editor's text field instead.
        nameField.addActionListener(this);
        JTextField field = (JTextField) nameField.getEditor().getEditorComponent();
        field.addKeyListener(this);
        field.getDocument().addDocumentListener(this);

        // Selecting the initial text and then selecting it all lets typing replace the whole
        // value.
        nameField.setSelectedItem(inputText);
        nameField.getEditor().selectAll();
    }

    /**
     * Creates a text input dialog
     */
    public TextDialog(Window owner, String title, String inputText, TextDialogAction action, int descPosition, boolean useLabelHint) {
        this(title, (JComponent) UIName.set(new CustomTextField(inputText), "TextDialog.1"), action, descPosition, owner, useLabelHint);

        CustomTextField nameField = (CustomTextField) this.nameField;

        nameField.addActionListener(this);
        // Null or empty input leaves the field as CustomTextField was created with it.
        if (inputText != null && !inputText.isEmpty()) {
            nameField.setText(inputText);
        }
        nameField.getDocument().addDocumentListener(this);
        nameField.selectAll();
    }

    /**
     * Adds a word-wrapped note area six rows high and getCharsInField columns wide, placed in the
     * extension panel.
     */
    public TextDialog(Window owner, String title, String inputText, TextDialogAction action, int descPosition, boolean useLabelHint, String notePlaceholderText) {
        this(owner, title, inputText, action, descPosition, useLabelHint);

        noteTextArea = UIName.set(
                new CustomTextArea("", 6, getCharsInField()), "UserNoteEditor.1"
        );
        noteTextArea.setLineWrap(true);
        noteTextArea.setWrapStyleWord(true);
        noteTextArea.setPlaceholderText(notePlaceholderText);
        noteTextArea.setCaretPosition(0);

        // Edits to the note also run updateControls, so the note validator can enable or disable
        // Save.
        noteTextArea.getDocument().addDocumentListener(this);

        noteScrollPane = UIName.set(new BorderedScrollPane(noteTextArea), "UserNoteEditor.2");
        addExtendedComponent(noteScrollPane);
    }

    private TextDialog(String title, JComponent nameField, TextDialogAction action, int descPosition, Window owner, boolean forceLabelHint) {

        this.nameField = nameField;
        this.action = action;

        // A null owner is passed through the Dialog constructor. Any owner that is neither a Frame
        // nor a Dialog is rejected.
        if (owner instanceof Frame)
            dialog = UIName.set(new PreconfiguredDialog((Frame) owner), "TextDialog.9");
        else if (owner instanceof Dialog || owner == null)
            dialog = UIName.set(new PreconfiguredDialog((Dialog) owner), "TextDialog.4");
        else
            throw new IllegalArgumentException("The owner should be a Frame, a Dialog or null");

        Dialogs.addTopmostWindow(dialog);

        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setTitle(title);

        // At this point maxTextLength is still its default of 250. The width therefore comes out
        // as min(40, 287) = 40 columns, and any initial text is cut to 250 characters.
        updateTextFieldWidth();

        content = new MainPanel(descPosition, forceLabelHint);
        okButton = content.getOkButton();
        okButton.setText(Buttons.SAVE);
        // Save stays disabled until updateControls runs, which happens on the first edit or when
        // the dialog is shown.
        okButton.setEnabled(false);
        okButton.addActionListener(this);
        cancelButton = content.getCancelButton();
        cancelButton.addActionListener(this);

        // Only the direct children of content get the key listener, so Enter in those components
        // goes through processOkButton.
        for (int i = 0; i < content.getComponentCount(); i++)
            content.getComponent(i).addKeyListener(this);

        // Every extended component ends its row and fills both directions.
        epGbc.gridwidth = GridBagConstraints.REMAINDER;
        epGbc.fill = GridBagConstraints.BOTH;
        epGbc.weightx = 1;
        epGbc.weighty = 1;
    }

    /**
     * Adds a {@link TextValidator} to this.
     * Every next call will add one more {@link TextValidator}
     * associated with this dialog. All field events and
     * methods will be delegated to all of those.
     * @param validator The validator to associate with this dialog.
     */
    public void addTextValidator(TextValidator validator) {
        // The first validator binds to the name field; each later one binds to the previous
        // validator, and the newest becomes the head of the chain.
        if (this.validator != null)
            validator.bind(this.validator);
        else if (nameField instanceof CustomComboBox){
            validator.bind((CustomComboBox) nameField);
        }
        else if (nameField instanceof CustomTextField){
            validator.bind((CustomTextField) nameField);
        }
        this.validator = validator;
    }

    /**
     * Adds a {@link TextValidator} to this dialog's note text area.
     * Every next call will add one more {@link TextValidator}
     * associated with this note text area. All field events and
     * methods will be delegated to all of those.
     * @param noteValidator The validator to associate with this note text area.
     */
    public void addNoteTextValidator(TextValidator noteValidator) {
        // The first note validator binds to noteScrollPane, which is set only by the note
        // constructor.
        if (this.noteValidator != null) {
            noteValidator.bind(this.noteValidator);
        } else {
            noteValidator.bind(noteScrollPane);
        }
        this.noteValidator = noteValidator;
    }

    /**
     * Fills the first slot of the button row; by default it is an empty zero-size panel, and
     * subclasses can put something there.
     */
    protected Component buttonAreaFirstComponent() {
        JPanel panel = UIName.set(new JPanel(), "TextDialog.8");
        panel.setPreferredSize(new Dimension(0, 0));
        return panel;
    }

    /**
     * A later updateControls call, from an edit or from showing the dialog, sets Save again from
     * the validators, whatever was set here.
     */
    public void setTextSaveEnabled(boolean isEnabled) {
        nameField.setEnabled(isEnabled);
        okButton.setEnabled(isEnabled);
    }

    /**
     * Only a text field is made read-only; combo-box input is left as it is.
     */
    public void makeReadOnly() {
        okButton.setVisible(false);
        cancelButton.setText(Buttons.CLOSE);
        if (nameField instanceof JTextField) {
            ((JTextComponent) nameField).setEditable(false);
        }
    }

    public JComponent getNameField() {
        return nameField;
    }

    /**
     * Shows the dialog at the position of the given mouse event
     **/
    public void show(MouseEvent me) {
        // Uses a zero-size rectangle at the click point, in the coordinates of the event's
        // component.
        if (me != null)
            show(me.getComponent(), new Rectangle(me.getX(), me.getY(), 0, 0));
        else
            show(null, null);
    }

    /**
     * Shows the dialog relative to the given component
     **/
    public void show(Component relativeTo) {
        // Uses a rectangle covering the component itself, with origin 0,0 in its own coordinates.
        if (relativeTo != null)
            show(relativeTo,
                    new Rectangle(0, 0, relativeTo.getWidth(), relativeTo.getHeight()));
        else
            show(null, null);
    }

    /**
     * Shows the dialog relative to the rectangle specified by relativeTo and bounds
     **/
    public void show(Component relativeTo, Rectangle bounds) {

        // Validation runs before pack, so the note label's visibility and the Save state are
        // settled before the dialog is sized.
        updateControls();

        dialog.getContentPane().setLayout(new GridLayout(1, 1, 5, 5));
        dialog.getContentPane().add(content);
        dialog.pack();

        PopupHelperUtil.setLocation(relativeTo, bounds, dialog);

        // The popup is hidden only after the location has been worked out from the anchor, which
        // may lie inside that popup.
        hideRelativeToPopup(relativeTo);

        Dialogs.showDialog(dialog);
    }

    /**
     * Shows the dialog centered relative to the given component
     **/
    public void showCentered(Component relativeTo) {
        // Unlike show, this path goes through setDialogContent, which also requests focus for the
        // name field.
        setDialogContent();
        Dialogs.setLocationRelativeTo(dialog, relativeTo);
        hideRelativeToPopup(relativeTo);
        Dialogs.showDialog(dialog);
    }

    /**
     * Sets the dialog content
     **/
    public void setDialogContent() {
        updateControls();

        dialog.getContentPane().setLayout(new GridLayout(1, 1, 5, 5));
        dialog.getContentPane().add(content);
        dialog.pack();

        nameField.requestFocusInWindow();
    }

    /**
     * 	Returns current dialog
     */
    public JDialog getDialog() {

        return dialog;
    }

    public void setResizable(boolean resizable) {
        this.dialog.setResizable(resizable);
    }

    /**
     * Affects later setText calls and getCharsInField; it does not resize the field built in the
     * constructor.
     */
    public void setMaxTextLength(int length) {
        this.maxTextLength = length;
    }

    public String getText() {
        return (getNameFieldText());
    }

    public void setText(String text) {
        if (text == null)
            text = "";
        // Null becomes empty. Text longer than the limit is cut; with maxTextLength 4, "abcdef"
        // becomes "abcd".
        setNameFieldText(text.substring(0, Math.min(text.length(), maxTextLength)));
    }

    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    public void setNote(String text) {
        note.setText(text);
    }

    public void setNameHint(String nameHint) {
        content.setNameHint(nameHint);
    }

    public void addExtendedComponent(JComponent component) {
        extendPanel.add(component, epGbc);
    }

    public void actionPerformed(ActionEvent e) {

        // Enter in a text field fires an action event here, and it is treated like Save. Combo-box
        // action events do not match either branch.
        if (e.getSource() == okButton
                || (e.getSource() == nameField && nameField instanceof JTextField)) {
            processOkButton();
        } else if (e.getSource() == cancelButton)
            close();
    }

    /**
     * Every change to the name or note document reruns validation and re-packs the dialog.
     */
    public void insertUpdate(DocumentEvent e) {
        updateControls();
    }

    public void removeUpdate(DocumentEvent e) {
        updateControls();
    }

    public void changedUpdate(DocumentEvent e) {
        updateControls();
    }

    public void keyPressed(KeyEvent e) {

        // Enter goes through processOkButton, which does nothing while Save is disabled.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            processOkButton();
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}

    /**
     * Sets the width, then reapplies the current text through setText so that it is cut to
     * maxTextLength.
     */
    private void updateTextFieldWidth() {
        setTextFieldWidth(nameField);
        setText(getNameFieldText());
    }

    private void setTextFieldWidth(JComponent nameField) {
        int charsInField = getCharsInField();

        if (nameField instanceof JTextField)
            ((JTextField) nameField).setColumns(charsInField);

        if (nameField instanceof JComboBox) {
            Dimension prefSize = nameField.getPreferredSize();
            // The combo's width is the width of an "H" label times the character count; for
            // example, an 8-pixel "H" at 40 characters gives 320 pixels. The height keeps its
            // current preferred value.
            prefSize.width = UIName.set(new JLabel("H"), "TextDialog.5").getPreferredSize().width * charsInField;
            nameField.setPreferredSize(prefSize);
        }
    }

    public int getCharsInField() {
        // For example, with the default of 250: 250 × 1.15 = 287.5, cast to 287, capped at 40.
        // With a limit of 10: 11.5 becomes 11.
        return Math.min(40, (int) (maxTextLength * 1.15));
    }

    private void processOkButton() {
        // The guard stops Enter from bypassing validation while Save is disabled. If the action
        // rejects the text, the dialog stays open; with no action, the dialog just closes.
        if (!okButton.isEnabled())
            return;

        if (action != null && !action.applyText(getNameFieldText(), content))
            return;

        close();
    }

    /**
     * Disposes the dialog and the newest name validator.
     */
    public void close() {
        dialog.dispose();
        if (validator != null) {
            validator.dispose();
        }
    }

    public void updateControls() {

        // Because of the short-circuit, the note validator is not asked while the name is invalid.
        // A null validator counts as valid.
        boolean valid = (validator == null || validator.textChanged(getNameFieldText())) &&
                        (noteValidator == null || noteValidator.textChanged(noteTextArea.getText()));
        okButton.setEnabled(valid);

        // The dialog is re-packed after each check, because showing or hiding the note label
        // changes its size.
        note.setVisible(!Util.isEmpty(note.getText()));
        dialog.pack();
    }


    private void setNameFieldText(final String value) {
        // For a combo box the value becomes the selected item, which an editable combo shows in
        // its editor.
        if (nameField instanceof JTextField)
            ((JTextComponent) nameField).setText(value);
        if (nameField instanceof JComboBox) {
            ((JComboBox) nameField).setSelectedItem(value);
        }
    }

    private String getNameFieldText() {
        // An editable combo reads the editor's current item, including uncommitted typing; a
        // non-editable combo reads its selection. Any other field type gives null.
        if (nameField instanceof JTextField)
            return ((JTextComponent) nameField).getText();
        if (nameField instanceof JComboBox) {
            JComboBox comboBox = ((JComboBox) nameField);
            return (String) (comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem());
        }
        return null;
    }

    /**
     * noteTextArea is set only by the note constructor; with the other constructors it stays null.
     */
    public void setNoteTextArea (final String text) {
        noteTextArea.setText(text);
    }

    public String getNoteText() {
        return noteTextArea.getText();
    }

    public void setNoteTextAreaEnabled(boolean isEnabled) {
        noteTextArea.setEnabled(isEnabled);
    }

    public void setNoteTextAreaEditable(boolean isEditable) {
        noteTextArea.setEditable(isEditable);
    }

    public CustomTextArea getNoteTextArea() {
        return noteTextArea;
    }
}
