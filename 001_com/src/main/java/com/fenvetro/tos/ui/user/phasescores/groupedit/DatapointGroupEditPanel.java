/*
 * Lets the user edit a phase-scores group: its name in a text field and its ordered list of
 * second-level items in a table, both backed by a DatapointGroupEditModel. Name edits reach the
 * model through a document listener, and table edits reach it through an entity list listener.
 * Moves, restore, Save As and item customization push model state back into the widgets. Save runs
 * the model's checks in a fixed order before saving, closing and handing the group to the
 * consumer. openInDialog wraps the panel in a modal dialog whose child context is detached when
 * the window closes.
 */
package com.fenvetro.tos.ui.user.phasescores.groupedit;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.label.SecondaryText;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.FooterPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.phasescores.categoryedit.SecondaryCategoryCustomizationPanel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;

/**
 * Edit datapoints group.
 */
public class DatapointGroupEditPanel extends DialogContentPane {

    /**
     * Localized texts are looked up once, when the class loads, with the English text as fallback.
     */
    private static final String SAVE_AS_DIALOG_TITLE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.SaveGroupAs", "Save Group as");
    private static final String NEW_GROUP = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.NewGroup", "New Group");
    private static final String EMPTY_ITEM_NAME_ERROR = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.EmptyItemNameError",
        "A category name cannot be empty.\nPlease specify a valid category name.");
    /**
     * The %d placeholder is filled with 50 in showTooLongItemNameError, the same limit the name
     * validators and the Save As dialog use.
     */
    private static final String TOO_LONG_ITEM_NAME_ERROR = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.TooLongItemNameError",
        "The length of a category name cannot exceed %d characters.\n" +
            "Please specify a valid category name.");
    /**
     * The %s placeholder receives either the model's current group name or the name typed into the
     * Save As dialog.
     */
    private static final String DUPLICATE_NAME_ERROR = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.DuplicateNameError",
        "Group \"%s\" already exists.\nPlease choose another name for the group.");
    private static final String DUPLICATE_ITEM_NAME_ERROR = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.DuplicateItemNameError",
        "There is a duplicated category name in the list.\nPlease use another category name.");
    private static final String ERROR_TITLE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.ErrorTitle", "Error");
    private static final String GROUP_NAME_HINT = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.GroupNameHint", "Group Name");
    private static final String NEW_GROUP_NOTE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.NewGroupNote",
        "Add or change category names in this category group by typing them into the table below");
    private static final String EDIT_GROUP_NOTE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.EditGroupNote",
        "Double click custom category name to modify it.");
    private static final String ENTER_NAME = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.EnterName", "Enter name");
    private static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.NameIsTooLong", "Name is too long");
    private static final String SAVE_AS = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.SaveAs", "Save as...");
    /**
     * The %s placeholder receives the existing group's name when openInDialog builds the title for
     * an edit.
     */
    private static final String EDIT_GROUP_TITLE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.EditGroupTitle", "Edit %s");
    private static final String NEW_GROUP_TITLE = LocalizerHook.getString_u(
        "userbase.phasescores.groupedit.DatapointGroupEditPanel.NewGroupTitle", "Create New Group");

    /**
     * Comma-separated column keys resolved against PhaseScoresGroupColumn.getColumns(). The mouse
     * handler in createTable opens the customization dialog from whichever column is last, so the
     * key meant to trigger it must stay at the end of this list.
     */
    @NonNls
    private static final String COLUMNS = "GROUP_NAME,SCORES_ENABLED,EDIT_CATEGORY";

    /**
     * Sizes handed to the look-and-feel size scheme getters: the table panel width, the content
     * height, and the vertical gap between the name/note block and the table.
     */
    private static final float TABLE_PANEL_WIDTH = 55.4f;
    private static final float HEIGHT = 40.8f;
    private static final float NOTE_GAP = 0.6f;

    /**
     * BACKGROUND_GETTER colours the whole pane; the other two getters colour the bordered table
     * panel.
     */
    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);
    private static final ResourceGetter<Color> TABLE_BORDER_COLOR =
        new SimpleColorGetter(ColorKey.D_108, ColorKey.B_204);
    private static final ResourceGetter<ComponentColorScheme> TABLE_BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_101, ColorKey.B_236);

    private final ContextDescriptor cd;
    /**
     * Called only after a successful Save, once the panel has already closed, with the model's
     * group.
     */
    private final Consumer<PhaseScoresTopLevelGroup> savedGroupConsumer;
    /**
     * Run by close() after both Save and Cancel; openInDialog passes dialog::dispose here.
     */
    private final Runnable closeListener;
    /**
     * Holds the edited name and items; the table's entity list is a synchronized view of its
     * items.
     */
    private final DatapointGroupEditModel model;

    private CustomTextField nameField;
    private TosNodeTable<PhaseScoresSecondLevelGroup> table;
    /**
     * Last validator in the chain built by addNameValidator; it receives text changes, drives the
     * OK button and is disposed on close.
     */
    private TextValidator nameValidator;

    /**
     * Used as the parent for error dialogs and to find the owner window for Save As.
     */
    private JPanel content;

    private JButton restoreButton;
    private JButton removeButton;
    private JButton moveUpButton;
    private JButton moveDownButton;

    /**
     * The model must exist before createContent, because the name field, note and table read from
     * it. The three update calls at the end dereference the field, validator, table and buttons,
     * so they must run after createContent.
     */
    public DatapointGroupEditPanel(ContextDescriptor cd,
                                   PhaseScoresTopLevelGroup group,
                                   PhaseScoresAgent agent,
                                   Consumer<PhaseScoresTopLevelGroup> savedGroupConsumer,
                                   Runnable closeListener)
    {
        this.cd = cd;
        this.savedGroupConsumer = savedGroupConsumer;
        this.closeListener = closeListener;
        model = new DatapointGroupEditModel(group, agent);

        setColorSchemeGetter(BACKGROUND_GETTER);
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, HEIGHT));

        createContent();

        getOkButton().addActionListener(e -> save());
        getCancelButton().addActionListener(e -> close());
        // Feeds the initial text through the validator chain and into the model. For a new group
        // the field starts empty, so the validator listener can set the OK button state before the
        // user types anything.
        nameTextChanged();
        updateRestoreButton();
        updateTableControls();
    }

    /**
     * Name field and note go on top and the table fills the centre. The panel is kept in content
     * for later use as a dialog parent.
     */
    @Override
    public JPanel createContentPanel() {
        content = new JPanel(new SeahorseBorderLayout(0, NOTE_GAP));
        content.add(createNameAndNotePanel(), BorderLayout.NORTH);
        content.add(createTablePanel(), BorderLayout.CENTER);
        content.setBorder(FormConst.createContainerGapBorder());
        return content;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel buttonsPanel) {
        // Enabled only while model.isChanged() reports edits; see updateRestoreButton.
        restoreButton = new JButton(Buttons.RESTORE);
        restoreButton.addActionListener(e -> restore());
        buttonsPanel.add(restoreButton);
    }

    @Override
    protected void addRightExtraButtons(JPanel panel) {
        // Save As is appended after whatever right-side buttons the superclass adds.
        super.addRightExtraButtons(panel);
        JButton saveAsButton = new CustomButton(SAVE_AS);
        saveAsButton.addActionListener(e -> saveAs());
        panel.add(saveAsButton);
    }

    @Override
    protected JButton createOkButton() {
        // Only the label changes; the constructor wires the button's action to save().
        JButton okButton = super.createOkButton();
        okButton.setText(Buttons.SAVE);
        return okButton;
    }

    /**
     * Reverts the model, then copies its name and items back into the field and the table.
     */
    private void restore() {
        model.restore();
        updateView();
    }

    /**
     * Disposes the head of the validator chain before running the close listener. Both Cancel and
     * a successful Save pass through here.
     */
    private void close() {
        nameValidator.dispose();
        closeListener.run();
    }

    /**
     * The first failing check shows an error and leaves the panel open. The group name's emptiness
     * and length are not checked here, because the validator listener keeps OK disabled while the
     * name field has errors. The consumer runs after close(), so it sees the dialog already
     * disposed.
     */
    private void save() {
        if (model.isDuplicateGroupName()) {
            showDuplicateGroupNameError(model.getGroupName());
            return;
        }
        if (model.isItemNameEmpty()) {
            showEmptyItemNameError();
            return;
        }
        if (model.isItemNameTooLong()) {
            showTooLongItemNameError();
            return;
        }
        if (model.isDuplicateItemName()) {
            showDuplicateItemNameError();
            return;
        }
        model.save();
        close();
        savedGroupConsumer.accept(model.getGroup());
    }

    /**
     * Applies the same item checks as save(), but skips the duplicate group name check. That check
     * is made inside the action against the name typed into the text dialog. This panel stays open
     * afterwards with the refreshed view.
     */
    private void saveAs() {
        if (model.isItemNameEmpty()) {
            showEmptyItemNameError();
            return;
        }
        if (model.isItemNameTooLong()) {
            showTooLongItemNameError();
            return;
        }
        if (model.isDuplicateItemName()) {
            showDuplicateItemNameError();
            return;
        }
        // Returns false after reporting a name that already exists, and true after model.saveAs;
        // the result goes back to TextDialog.
        TextDialog.TextDialogAction action = (name, parent) -> {
            if (model.groupAlreadyExists(name)) {
                showDuplicateGroupNameError(name);
                return false;
            } else {
                model.saveAs(name);
                updateView();
                return true;
            }
        };
        Window owner = SwingUtilities.getWindowAncestor(content);
        // The dialog is prefilled with the current group name.
        TextDialog dialog = new TextDialog(owner, SAVE_AS_DIALOG_TITLE, model.getGroupName(), action,
            7, false);
        // Fresh validator instances are created because the name field's instances are already
        // bound to it.
        createNameValidators().forEach(dialog::addTextValidator);
        // Same 50-character limit as the TooLongTextValidator in createNameValidators.
        dialog.setMaxTextLength(50);
        dialog.setNameHint(NEW_GROUP);
        dialog.showCentered(content);
    }

    private JPanel createNameAndNotePanel() {
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(1, VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.ALL));
        panel.add(createNameField());
        panel.add(createNote());
        return panel;
    }

    /**
     * A null group means a new one is being created. Built-in groups get a hidden name field, so
     * their name cannot be changed here, but validators and listeners are still attached.
     */
    private JComponent createNameField() {
        PhaseScoresTopLevelGroup group = model.getGroup();

        nameField = new CustomTextField();
        if (group != null) {
            nameField.setText(group.getName());
        }
        nameField.setPlaceholderText(GROUP_NAME_HINT);
        // Builds the validator chain; nameValidator must be set before the listener call that
        // follows.
        createNameValidators().forEach(this::addNameValidator);
        // OK is enabled exactly when the chain reports no errors.
        nameValidator.setListener(errors -> getOkButton().setEnabled(errors.isEmpty()));
        nameField.setVisible(group == null || !group.isBuiltIn());
        nameField.selectAll();
        // Every insert, remove or attribute change re-runs nameTextChanged, including programmatic
        // setText calls from updateView.
        nameField.getDocument()
            .addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    nameTextChanged();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    nameTextChanged();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    nameTextChanged();
                }
            });
        return nameField;
    }

    /**
     * Returns new instances on each call, since a validator is bound to a single target by
     * addNameValidator or TextDialog.
     */
    private static List<TextValidator> createNameValidators() {
        return Arrays.asList(
            new EmptyTextValidator(ENTER_NAME, true),
            new TooLongTextValidator(NAME_IS_TOO_LONG, 50, true)
        );
    }

    /**
     * The first validator binds to the text field, and each later one binds to the previous
     * validator, forming a chain. With the two validators from createNameValidators, the
     * empty-text check binds to nameField, the length check binds to the empty-text check, and
     * nameValidator ends as the length check.
     */
    private void addNameValidator(TextValidator validator) {
        if (nameValidator != null) {
            validator.bind(nameValidator);
        } else {
            validator.bind(nameField);
        }
        nameValidator = validator;
    }

    private JComponent createNote() {
        // The hint text depends on whether an existing group is being edited or a new one created.
        return new SecondaryText(model.getGroup() != null ? EDIT_GROUP_NOTE : NEW_GROUP_NOTE);
    }

    private JComponent createTablePanel() {
        table = createTable();
        // The scrolling table sits above the footer of item controls, in a bordered panel of fixed
        // width.
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.setBorder(new SeahorseLineBorder(0.1f, TABLE_BORDER_COLOR));
        panel.setColorSchemeGetter(TABLE_BACKGROUND_GETTER);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(createTableControlsPanel(), BorderLayout.SOUTH);
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(TABLE_PANEL_WIDTH, null));
        return panel;
    }

    private JPanel createTableControlsPanel() {
        // Remove goes on the left; up, down and add go on the right in that order. Add is always
        // enabled, and the other three follow updateTableControls.
        DefaultTitlePanel titlePanel = new DefaultTitlePanel(true);

        removeButton = new FlatButton(IconFontCharacter.TRASH_CAN);
        removeButton.addActionListener(e -> removeItems());
        titlePanel.addToTheLeft(removeButton);

        moveUpButton = new FlatButton(IconFontCharacter.TRIANGLE_UP);
        moveUpButton.addActionListener(e -> moveItemsUp());
        titlePanel.addToTheRight(moveUpButton);

        moveDownButton = new FlatButton(IconFontCharacter.TRIANGLE_DOWN);
        moveDownButton.addActionListener(e -> moveItemsDown());
        titlePanel.addToTheRight(moveDownButton);

        JButton addButton = new FlatButton(IconFontCharacter.ADD);
        addButton.addActionListener(e -> addItem());
        titlePanel.addToTheRight(addButton);

        return new FooterPanel(titlePanel);
    }

    private TosNodeTable<PhaseScoresSecondLevelGroup> createTable() {
        // The table works on its own list built from the model's items. Every change to that list
        // is copied back into the model by entityListChanged.
        EntityList<PhaseScoresSecondLevelGroup> entityList =
            new ArrayEntityList<>(model.getItems());
        entityList.addEntityListListener((list, changedEntities) -> entityListChanged());
        Map<String, TosEntityColumn<PhaseScoresSecondLevelGroup>> columns =
            PhaseScoresGroupColumn.getColumns();
        TosColumnList columnList = TosColumnListFactory.createColumnList(columns, COLUMNS);
        TosNodeTableModel<PhaseScoresSecondLevelGroup> tableModel =
            new TosNodeTableModel<>(cd, entityList, columnList);
        TosNodeTable<PhaseScoresSecondLevelGroup> table = new TosNodeTable<>(cd, ActionGroup.HIDDEN, tableModel);
        // Sorting is disabled and header reordering is turned off below, so row indices equal
        // model item indices and the last column stays fixed. addItem, removeItems and the move
        // methods rely on this.
        tableModel.setSortingModel(null);
        table.setRowSelectionAllowed(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setSelectionModel(new DefaultListSelectionModel());
        table.setAutoscrolls(true);
        // Single-interval selection guarantees that min..max is one contiguous block, which
        // moveItemsUp and moveItemsDown pass to the model.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.getColumnModel().setColumnMargin(0);
        table.setShowVerticalLines(false);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // rowAtPoint returns -1 below the last row, so the row check ignores clicks on
                // empty table area.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    int row = table.rowAtPoint(e.getPoint());
                    int column = table.columnAtPoint(e.getPoint());
                    if (column == table.getColumnCount() - 1 && row >= 0) {
                        editSecondLevelGroup(table.getEntity(row));
                    }
                }
            }
        });
        // Any selection change refreshes the enablement of remove and move.
        table.getSelectionModel()
            .addListSelectionListener(e -> updateTableControls());
        // Draws a matte edge in the table's default grid colour, sized by the look and feel's
        // table row margin.
        table.setBorder(new SeahorseMatteBorder(
            new SingleResourceGetter<>(laf -> new InsetsSizeSchemeImpl(0, 0, laf.getControlsSizeScheme()
                .getTableSizeScheme()
                .getRowMargin(), 0)),
            new SingleResourceGetter<>(
                laf -> laf.getColorScheme().getTableColorScheme().getDefaultGridColor(
                    laf.getControlsSizeScheme().getTableSizeScheme()))));
        return table;
    }

    private void updateTableControls() {
        // -1 means nothing is selected. Move buttons stay enabled at the list edges, and the move
        // methods return early there instead.
        boolean enabled = table.getSelectionModel().getMinSelectionIndex() != -1;
        removeButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
    }

    private void nameTextChanged() {
        // Trimmed before validation and storage, so " A " is stored as "A" and a whitespace-only
        // name counts as empty.
        String newName = nameField.getText().trim();
        nameValidator.textChanged(newName);
        model.setGroupName(newName);
        updateRestoreButton();
    }

    private void entityListChanged() {
        // Replaces the model's items with the table's list, then re-evaluates whether Restore
        // applies.
        updateModelItems();
        updateRestoreButton();
    }

    private void addItem() {
        // Commits any pending cell edit first so it is not lost when the list changes.
        table.stopEditing();
        int index = table.getSelectionModel().getLeadSelectionIndex();
        // The new row goes after the lead selection, or at the end if nothing is selected. With 3
        // rows and lead 1, index becomes 2. With no selection, index is 3, and min(4, 3) keeps it
        // at 3, which appends the row.
        if (index < 0) {
            index = table.getRowCount();
        }
        index = Math.min(index + 1, table.getRowCount());

        // The model gets the item first; the list insertion then fires entityListChanged, which
        // resyncs the model from the table in the same order.
        PhaseScoresSecondLevelGroup newItem = model.addNewItem(index);
        table.getModel()
            .getEntityList()
            .add(index, newItem);

        table.setRowSelectionInterval(index, index);
        // Selects the new row, opens the editor in its first editable column and focuses that
        // editor so the user can type the name straight away.
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.isCellEditable(index, i)) {
                table.editCellAt(index, i);
                Component component = table.getEditorComponent();
                if (component != null) {
                    component.requestFocus();
                }
                break;
            }
        }
    }

    private void removeItems() {
        table.stopEditing();
        // Walks from the end so removing a row does not shift the indices of rows not yet visited.
        for (int i = model.getItems().size() - 1; i >= 0; i--) {
            if (table.isRowSelected(i)) {
                model.removeItem(i);
                table.getModel()
                    .getEntityList()
                    .remove(i);
            }
        }
        // Clearing the selection fires the selection listener, which disables remove and move.
        table.clearSelection();
    }

    private void moveItemsUp() {
        table.stopEditing();

        int min = table.getSelectionModel().getMinSelectionIndex();
        // Clamped to the last row. min <= 0 covers both an empty selection (-1) and a block that
        // already starts at the top. With selection 2..3, the model moves the block and the new
        // selection is 1..2.
        int max = Math.min(table.getSelectionModel().getMaxSelectionIndex(), table.getRowCount() - 1);
        if (min <= 0 || max < 0) {
            return;
        }

        model.moveItemsUp(min, max);
        // Rebuilds the table rows from the reordered model before reselecting.
        updateViewEntities();

        table.setRowSelectionInterval(min - 1, max - 1);
        updateRestoreButton();
    }

    private void moveItemsDown() {
        table.stopEditing();

        int min = table.getSelectionModel().getMinSelectionIndex();
        int max = table.getSelectionModel().getMaxSelectionIndex();
        // Stops when nothing is selected or the block already includes the last row. With 5 rows,
        // selection 1..2 becomes 2..3, while 3..4 stays put because max 4 >= 4.
        if (min < 0 || max < 0 || max >= table.getRowCount() - 1) {
            return;
        }

        model.moveItemsDown(min, max);
        updateViewEntities();

        table.setRowSelectionInterval(min + 1, max + 1);
        updateRestoreButton();
    }

    private void updateModelItems() {
        EntityList<PhaseScoresSecondLevelGroup> entityList =
            table.getModel().getEntityList();
        // A copy, so the model never holds the table's own list.
        List<PhaseScoresSecondLevelGroup> entities = new ArrayList<>(entityList);
        model.setItems(entities);
    }

    private void updateView() {
        // setText triggers the document listener, which re-validates the name and writes the
        // trimmed name back into the model.
        nameField.setText(model.getGroupName());
        updateViewEntities();
        updateRestoreButton();
    }

    private void updateViewEntities() {
        // The cast holds because createTable builds the table over an ArrayEntityList.
        ArrayEntityList<PhaseScoresSecondLevelGroup> entityList =
            (ArrayEntityList<PhaseScoresSecondLevelGroup>) table.getModel().getEntityList();
        entityList.setEntities(model.getItems());
    }

    private void updateRestoreButton() {
        restoreButton.setEnabled(model.isChanged());
    }

    private void editSecondLevelGroup(PhaseScoresSecondLevelGroup secondLevelGroup) {
        // The callback swaps the original item for the updated one in the model and then refreshes
        // the whole view.
        SecondaryCategoryCustomizationPanel.showInDialog(this, secondLevelGroup, updatedSecondLevelGroup -> {
            model.replaceItem(secondLevelGroup, updatedSecondLevelGroup);
            updateView();
        });
    }

    private void showEmptyItemNameError() {
        // Each error helper parents its dialog to content, so it appears over this panel.
        Dialogs.showError(content, EMPTY_ITEM_NAME_ERROR, ERROR_TITLE);
    }

    private void showTooLongItemNameError() {
        String message = String.format(TOO_LONG_ITEM_NAME_ERROR, 50);
        Dialogs.showError(content, message, ERROR_TITLE);
    }

    private void showDuplicateGroupNameError(String groupName) {
        String text = String.format(DUPLICATE_NAME_ERROR, groupName);
        Dialogs.showError(content, text, ERROR_TITLE);
    }

    private void showDuplicateItemNameError() {
        Dialogs.showError(content, DUPLICATE_ITEM_NAME_ERROR, ERROR_TITLE);
    }

    public static void openInDialog(ContextDescriptor cd,
                                    Window owner,
                                    PhaseScoresTopLevelGroup group,
                                    PhaseScoresAgent agent,
                                    Consumer<PhaseScoresTopLevelGroup> savedGroupConsumer) {
        // The panel works in a child context that windowClosed detaches from cd.
        ContextDescriptor dialogCd = new ContextDescriptor(cd);
        // Any owner that is not a Frame is cast to Dialog.
        JDialog dialog = owner instanceof Frame ? new JDialog((Frame) owner) : new JDialog((Dialog) owner);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setTitle(group != null ? String.format(EDIT_GROUP_TITLE, group.getName()) : NEW_GROUP_TITLE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose. Both the close box (DISPOSE_ON_CLOSE) and the
                // panel's close listener lead here.
                dialogCd.detachFromParent();
            }
        });

        // dialog::dispose becomes the close listener, so Save and Cancel both end by disposing
        // this dialog.
        DatapointGroupEditPanel panel =
            new DatapointGroupEditPanel(dialogCd, group, agent, savedGroupConsumer, dialog::dispose);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        Dialogs.showDialog(dialog);
    }

}
