/*
 * Builds a rename dialog for a shared item, with the title "Rename " plus the item type. The name
 * is checked against three validators in turn: it must not be empty, must not exceed the given
 * length limit, and must pass the action's own name check. For script study and script strategy
 * items, typed characters are also limited to letters, digits and underscore.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.actions.RenameSharedItemAction;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class RenameItemDialog extends TextDialog {

    private static final String EMPTY_TEXT_HINT = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.RenameItemDialog.EmptyTextHint",
                    "Enter valid name");
    private static final String RENAME_LABEL_PREFIX = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.RenameItemDialog.RenameLabelPrefix",
                    "Rename ");

    private final RenameSharedItemAction action;

    public RenameItemDialog(String itemType, String defaultName, int nameLengthLimit,
            RenameSharedItemAction action) {
        // The action is passed to the TextDialog constructor and also kept in a field, so the
        // validators can ask it for its item type and name checks.
        super(Dialogs.getSharedOwnerFrame(), RENAME_LABEL_PREFIX + itemType, defaultName,
                action, 0, false);
        this.action = action;
        setOkButtonText(Buttons.OKAY);
        // The validators are added in order: empty, too long, then the action's own check. So the
        // basic length rules are checked before the action's rule.
        addTextValidator(new EmptyTextValidator(EMPTY_TEXT_HINT));
        addTextValidator(new TooLongTextValidator(NAME_IS_TOO_LONG, nameLengthLimit));
        addTextValidator(new TextValidator() {
            @Override
            public String getErrorMessage(String text) {
                return action.validateItemName(text);
            }
        });
        addTextValidation();
    }

    private void addTextValidation() {
        // Only SCRIPT_STUDY and SCRIPT_STRATEGY items get the character filter, and other item
        // types accept any typed character.
        SharedConfigType itemType = action.getItemType();
        if (itemType.equals(SharedConfigType.SCRIPT_STUDY)
                || itemType.equals(SharedConfigType.SCRIPT_STRATEGY)) {
            JTextField nameField = (JTextField) getNameField();
            nameField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    char keyChar = e.getKeyChar();
                    // Consuming the key event drops the character. For example, typing "my-study"
                    // produces "mystudy", while "my_study" is kept as typed.
                    if (!Character.isDigit(keyChar)
                            && !Character.isLetter(keyChar)
                            && keyChar != '_') {
                        e.consume();
                    }
                }
            });
        }

    }
}
