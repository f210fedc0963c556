/*
 * Builds the description part of the share dialog: a share-name field with chained validators and
 * a user name and timestamp panel, plus a lineage combo box, a notes area and an update toggle
 * when the passport allows shared item versioning. The constructor reads that permission before
 * createContent, because the layout branches on it. It then collects the user's existing share
 * names and, when the name is editable and empty, generates a unique default. Edits flow from the
 * widgets into ShareConfigDialogModel, and the model's user name, timestamp, notes and
 * dialog-shown events flow back. setAdjustSizeListener lets the owner re-lay out when visibility
 * changes.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static java.util.stream.Collectors.toSet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggle;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TextInputSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.controls.LabelledNotesArea;
import com.fenvetro.tos.ui.sharedconfiguration.controls.TextCounter;
import com.fenvetro.tos.ui.sharedconfiguration.controls.UserNamePanel;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.EventSemaphore;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel which displays left-align user name with timestamp
 * and allows to choose share name for shared config item.
 * <p>
 * Changes in the panel are reported
 * using given {@link ShareConfigDialogModel}.
 */
@SuppressWarnings("serial")
public class ShareConfigItemDescriptionPanel extends JPanel {
    /**
     * Foreground colour for the user name panel; the note label at createNoteArea reuses it.
     */
    private static final ResourceGetter<ComponentColorScheme> USER_NAME_COLOR_GETTER =
                    new SimpleForegroundLabelResourceGetter(
                                    new SimpleColorGetter(ColorKey.D_113, ColorKey.B_202));

    protected static final ResourceGetter<ToggleColorScheme> TOGGLE_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getToggleColorScheme());

    private static final ResourceGetter<ComponentColorScheme> CHARACTER_COUNTER_COLOR_SCHEME_GETTER =
                    new SimpleForegroundLabelResourceGetter(
                                    new SimpleColorGetter(ColorKey.D_112, ColorKey.B_207));

    private static final ResourceGetter<ComponentColorScheme> INFO_STRING_COLOR_SCHEME_GETTER =
                    new SimpleForegroundLabelResourceGetter(
                                    new SimpleColorGetter(ColorKey.D_126, ColorKey.B_208));

    /**
     * The %d is filled with the 50-character limit used by both the length validator and the
     * character counter.
     */
    private static final String SHARE_NAME_LENGTH_VALIDATION =
                    getString_u("userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.ShareNameLengthValidation",
                                    "Share name must be maximum %d characters long");

    private static final String SHARE_NAME_SHOULD_BE_UNIQUE =
                    getString_u("userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.ShareNameShouldBeUnique",
                                    "Share name should be unique");

    private static final String SHARE_NAME_MUST_NOT_BE_EMPTY =
                    getString_u("userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.ShareNameMustNotBeEmpty",
                                    "Share name must not be empty");

    private static final String UPDATE_TOGGLE_TEXT =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.UpdateToggleText",
                    "Update previously shared item");

    private static final String WILL_BE_UPDATED =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.WillBeUpdated",
                    "Users who’ve imported the item, will be notified on updates");

    private static final String AFTER_SHARING =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.AfterSharing",
                    "A link for this item will be generated after sharing\n" +
                            "Items recently shared on tradedesk at Northwind Brokerage will be available the following day on tradedesk at Contoso Securities.\n" +
                            "Previously shared items however should be immediately available.");

    private static final String TYPE_YOUR_NOTE =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.TypeYourNote",
                    "Type your note...");

    private static final String ADD_NOTE =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.AddNote",
                    "Add a note to self");

    private static final String NOTE_MAX_SIZE_VALIDATION =
            getString_u(
                    "userbase.sharedconfiguration.ShareConfigItemDescriptionPanel.NoteMaxSizeValidation",
                    "Note must be maximum %d characters long");

    /**
     * Every edit made in this panel is written to this model, and its listeners drive the user
     * name panel, notes area and initial focus.
     */
    protected final ShareConfigDialogModel model;
    private UserNamePanel userNamePanel;
    private CustomTextField shareNameField;
    private TextValidator shareNameValidator;
    /**
     * Share names the user has already shared, collapsed into a set. It is assigned only after
     * createContent returns, so it is null while the widgets are built. The uniqueness validator
     * reads it later, when the text changes, and generateShareName reads it at the end of the
     * constructor.
     */
    private final Set<String> existingShareNames;
    private CustomComboBox<LineageSelectItem> lineageNameField;
    /**
     * When false, the lineage combo, notes area and toggle are never added to the layout.
     */
    private final boolean versioningSharedItemsEnabled;
    /**
     * Optional owner callback; adjustSize does nothing while it is null.
     */
    private Runnable adjustSizeListener;
    /**
     * Stays null when the share name is not editable, which is why callers check
     * isShareNameEditable before touching it.
     */
    private TextCounter characterCounter;
    private final SharedConfigurationsClickStreamReporter reportOn;

    public ShareConfigItemDescriptionPanel(ContextDescriptor cd, ShareConfigDialogModel model) {
        this.model = model;

        this.reportOn = new SharedConfigurationsClickStreamReporter(cd);

        UserPassport passport = UserPassportProperty.lookup(cd);
        versioningSharedItemsEnabled =
            passport.isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);

        // Must run before the listeners below, which dereference the userNamePanel that
        // createContent creates.
        createContent();

        model.addUserNameListener(() -> this.userNamePanel.update());
        model.addTimestampListener(() -> this.userNamePanel.update());
        // Initial fill, since the listeners only react to later changes.
        this.userNamePanel.update();

        BaseSharedConfigCentral configCentral = UserSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
        this.existingShareNames = configCentral.getSharedConfigItems().stream()
                        .map(SharedConfigItem::getShareName)
                        .collect(toSet());
        // Only editable types with a null or empty name get a generated one, and an order group
        // keeps the model's name as is. The setText below fires the field's document listener,
        // which validates the name against the now-filled set and writes it back to the model.
        if (isShareNameEditable() && (model.getShareName() == null || model.getShareName().isEmpty())) {
            model.setShareName(generateShareName(model));
            shareNameField.setText(model.getShareName());
        }
    }

    public void setAdjustSizeListener(Runnable adjustSizeListener) {
        this.adjustSizeListener = adjustSizeListener;
    }


    /**
     * Order group items keep a fixed share name; every other type group can be renamed.
     */
    private boolean isShareNameEditable() {
        return model.getTypeGroup() != SharedConfigTypeGroup.ORDER_GROUP;
    }

    /**
     * Tries the base name first, then suffixes 1, 2, 3 and so on until the name is not taken. For
     * example, if the base name and the name with suffix "1" both exist, the loop returns
     * model.generateShareName("2").
     */
    private String generateShareName(ShareConfigDialogModel model) {
        String name = model.generateShareName(null);
        int suffix = 1;
        while (existingShareNames.contains(name)) {
            name = model.generateShareName(String.valueOf(suffix++));
        }
        return name;
    }

    /**
     * The share name field is built first because buildLineageNameField copies its size and
     * buildUserNamePanel attaches the character counter to it.
     */
    private void createContent() {
        JComponent shareNameField = buildShareNameField();

        lineageNameField = buildLineageNameField();

        JPanel userNamePanel = buildUserNamePanel();

        JPanel namesPanel = new JPanel();

        namesPanel.setLayout(new VerticalFlowLayout());
        namesPanel.add(shareNameField);

        if (versioningSharedItemsEnabled) {
            namesPanel.add(lineageNameField);
        }

        namesPanel.add(userNamePanel);


        setLayout(new BorderLayout());
        add(namesPanel, BorderLayout.NORTH);
        // With versioning, the notes area goes under the user name panel and the toggle panel
        // fills the south edge.
        if (versioningSharedItemsEnabled) {
            namesPanel.add(createNoteArea());
            add(buildLineageToggle(), BorderLayout.SOUTH);
        }
    }

    @SuppressWarnings("MagicConstant")
    protected Component buildLineageToggle() {
        JPanel togglePanel = new JPanel(new VerticalFlowLayout());

        setLeftAlignment(togglePanel);
        CustomLabel willBeUpdatedLabel = new CustomLabel(WILL_BE_UPDATED);
        willBeUpdatedLabel.setColorSchemeGetter(INFO_STRING_COLOR_SCHEME_GETTER);
        setLeftAlignment(willBeUpdatedLabel);

        JTextArea afterSharingTextArea = new JTextArea(AFTER_SHARING);
        afterSharingTextArea.setLineWrap(true);
        afterSharingTextArea.setWrapStyleWord(true);
        setLeftAlignment(afterSharingTextArea);
        CustomToggle customToggle = UIName.set(new CustomToggle(null, UPDATE_TOGGLE_TEXT),
                "ShareConfigItemDescriptionPanel.6");
        customToggle.setColorSchemeGetter(TOGGLE_COLOR_SCHEME_GETTER);
        setLeftAlignment(customToggle);


        // On: hides the share name field, after-sharing text and character counter, and shows the
        // lineage combo and the will-be-updated label; off reverses this. The model's useLineage
        // follows the toggle, and adjustSize lets the owner re-lay out for the changed visible
        // components.
        customToggle.addActionListener(e -> {
            boolean toggleSetToOn = customToggle.isOn();
            model.setUseLineage(toggleSetToOn);
            shareNameField.setVisible(!toggleSetToOn);
            lineageNameField.setVisible(toggleSetToOn);
            willBeUpdatedLabel.setVisible(toggleSetToOn);
            afterSharingTextArea.setVisible(!toggleSetToOn);
            // The counter exists only for editable names, so this guard avoids a null dereference
            // for order groups.
            if (isShareNameEditable()) characterCounter.getCounterLabel().setVisible(!toggleSetToOn);
            adjustSize();
        });
        
        // With no lineage to update, the toggle is both disabled and hidden, so its listener can
        // never fire.
        if (model.getExistingLineages().isEmpty()) {
            customToggle.setEnabled(false);
            customToggle.setVisible(false);
        }
        else {
            // This enables the panel itself, not the toggle.
            this.setEnabled(true);
        }
        
        // Starts hidden so the initial view matches the toggle's off state, in which the
        // after-sharing text is shown instead.
        willBeUpdatedLabel.setVisible(false);

        togglePanel.add(customToggle);
        togglePanel.add(afterSharingTextArea);
        togglePanel.add(willBeUpdatedLabel);

        return togglePanel;
    }

    private static void setLeftAlignment(JComponent comp) {
        comp.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    /**
     * Stores the field in shareNameField as well as returning it. For editable types it also wires
     * validation and the model update on each keystroke.
     */
    protected CustomTextField buildShareNameField() {
        shareNameField = UIName.set(new CustomTextField(), "ShareConfigItemDescriptionPanel.1");

        // Only the height of the default text input size scheme is changed.
        shareNameField.setSizeSchemeGetter(new SingleResourceGetter<>(
                laf -> new TextInputSizeSchemeImpl() {
                    @Override
                    public float getHeight() {
                        return 2.3F;
                    }
                }
        ));

        shareNameField.setColumns(32);
        shareNameField.setText(model.getShareName());
        // Read-only for order groups.
        shareNameField.setEditable(isShareNameEditable());


        if (isShareNameEditable()) {
            TextValidator shareNameLengthValidator = new TooLongTextValidator(
                    String.format(SHARE_NAME_LENGTH_VALIDATION,
                            50),
                    50);

            // Returns null when the name is not among existing share names, which means no error.
            TextValidator shareNameUniquenessValidator = new TextValidator() {
                @Override
                protected String getErrorMessage(String text) {
                    return existingShareNames.contains(text) ? SHARE_NAME_SHOULD_BE_UNIQUE : null;
                }
            };

            TextValidator emptyShareNameValidator = new EmptyTextValidator(SHARE_NAME_MUST_NOT_BE_EMPTY);


            // These calls link uniqueness, length and empty checks in that order and end at the
            // field. Only the head of the chain is kept, fed new text and registered with the
            // model.
            shareNameUniquenessValidator.bind(shareNameLengthValidator);
            shareNameLengthValidator.bind(emptyShareNameValidator);
            emptyShareNameValidator.bind(shareNameField);

            shareNameValidator = shareNameUniquenessValidator;
            model.listenTo(shareNameValidator);
            shareNameField.setEditable(true);

            // Fires on every document change, including programmatic setText calls made after this
            // listener is added. The text is validated first and then stored in the model.
            shareNameField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> {
                shareNameFieldChanged();
                model.setShareName(shareNameField.getText());
            });
        }

        // Registered for every type group. Selecting all text when the dialog appears lets typing
        // replace the generated name.
        model.addDialogShownListener(() -> {
            shareNameField.requestFocus();
            shareNameField.selectAll();
        });

        return shareNameField;
    }


    /**
     * Builds one combo entry per existing lineage. The combo starts hidden and only the toggle
     * shows it.
     */
    protected CustomComboBox<LineageSelectItem> buildLineageNameField() {
        List<LineageSelectItem> selectList = model.getExistingLineages()
                .stream().map(LineageSelectItem::new)
                .collect(Collectors.toList());

        CustomComboBox<LineageSelectItem> combo = new CustomComboBox<>();

        selectList.forEach(combo::addItem);
        combo.setEditable(false);
        combo.setVisible(false);
        combo.setSize(shareNameField.getSize());

        // set default item
        String preloadedName = model.getShareName();
        // Preselects the lineage whose share name equals the model's name; if several match, the
        // last one stays selected.
        if (preloadedName != null && !preloadedName.isEmpty()) {
            for (LineageSelectItem item  : selectList) {
                if (preloadedName.contentEquals(item.getItemShareName())) {
                    combo.setSelectedItem(item);
                }
            }
        }

        // The null check covers an empty combo or a cleared selection; otherwise the chosen item
        // becomes the model's selected lineage.
        combo.addActionListener(e -> {
            if (combo.getSelectedItem() != null) {
                LineageSelectItem sel = (LineageSelectItem) combo.getSelectedItem();
                model.setSelectedLineage(sel.getItem());
            }
        });

        return combo;
    }

    /**
     * The character counter is created only for editable names, so UserNamePanel receives null for
     * order groups.
     */
    protected JPanel buildUserNamePanel() {
        if (isShareNameEditable()) {
            characterCounter = new TextCounter(shareNameField, 50);
            characterCounter.getCounterLabel().setColorSchemeGetter(CHARACTER_COUNTER_COLOR_SCHEME_GETTER);
        }

        // The values are passed as suppliers so each update() call re-reads the current type
        // group, timestamp and user name from the model.
        userNamePanel = UIName.set(new UserNamePanel(
                        () -> model.getTypeGroup().getGuiName(),
                        model::getTimestamp, model::getMyTradeUsername,
                        USER_NAME_COLOR_GETTER, versioningSharedItemsEnabled, characterCounter),
                    "ShareConfigItemDescriptionPanel.4");
        userNamePanel.setBorder(new SeahorseEmptyBorder(3 * .1f, 0, 0, 0));
        return userNamePanel;
    }

    /**
     * Reached only from the listener added for editable names, which is the only case where
     * shareNameValidator is set.
     */
    private void shareNameFieldChanged() {
        String text = shareNameField.getText();
        shareNameValidator.textChanged(text);
    }



    /**
     * Builds the labelled notes area. It caps notes at 150 characters, syncs text both ways with
     * the model, and reports to the click stream when focus leaves the area.
     */
    private Component createNoteArea() {
        CustomTextArea notesArea = UIName.set(new CustomTextArea(), "ShareConfigContentPanel.5");

        notesArea.setRows(2);
        notesArea.setPlaceholderText(TYPE_YOUR_NOTE);
        notesArea.setText(model.getNotes());
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);

        CustomLabel notesAreaLabel = UIName.set(new CustomLabel(ADD_NOTE,
                SeahorseIconsCache.getIcon(IconFontCharacter.ADD_NOTE)), "ShareConfigContentPanel.6");
        notesAreaLabel.setColorSchemeGetter(USER_NAME_COLOR_GETTER);

        setLeftAlignment(notesAreaLabel);

        LabelledNotesArea labeledNotesArea = UIName.set(new LabelledNotesArea(notesAreaLabel, notesArea, this::adjustSize),
                "ShareConfigContentPanel.1");
        setLeftAlignment(labeledNotesArea);

        TextValidator notesValidator = new TooLongTextValidator(
                String.format(NOTE_MAX_SIZE_VALIDATION, 150),
                150);
        model.listenTo(notesValidator);

        // Shared semaphore keeps the text area and the model from re-triggering
        // each other's updates: area changes go to the model, model changes go back to the area.
        EventSemaphore semaphore = new EventSemaphore();

        // Area edits are validated and then stored in the model.
        notesArea.getDocument().addDocumentListener(
                (DocumentListenerAdapter) e -> semaphore.run(() -> {
                    String text = notesArea.getText();
                    notesValidator.textChanged(text);
                    model.setNotes(text);
                }));
        model.addNotesListener(
                () -> semaphore.run(() -> notesArea.setText(model.getNotes()))
        );
        notesArea.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Reports the type group's GUI name and the current share name each time the notes
                // area loses focus.
                reportOn.shareItemWindowNote(model.getTypeGroup().getGuiName(), model.getShareName());
            }
        });

        // Binds the validator to the scroll pane rather than the text area.
        notesValidator.bind(labeledNotesArea.getScroller());
        return labeledNotesArea;
    }

    private void adjustSize() {
        if (adjustSizeListener != null) {
            adjustSizeListener.run();
        }
    }

    /**
     * Combo entry that wraps a lineage's SharedConfigItem; toString provides the fixed-width text
     * the combo shows.
     */
    private static class LineageSelectItem {
        private final SharedConfigItem item;

        LineageSelectItem(SharedConfigItem item) {
            this.item = item;
        }

        public SharedConfigItem getItem() { return item; }

        public String getItemShareName() {
            return item.getShareName();
        }

        private String getItemDate() {
            return CommonFormatters.formatDateTime(item.getTimestamp());
        }


        /**
         * Truncates or pads a string to exactly 20 characters. A 25-character name becomes its
         * first 17 characters plus "...", and "abc" gets 17 trailing spaces. The padding source is
         * 20 spaces, enough even for an empty string.
         */
        private static String constCharString(String in) {
            String retVal = in;
            if (retVal.length() > 20) {
                retVal = retVal.substring(0, 17) + "...";
            }
            else if (retVal.length() < 20) {
                int count = 20 - retVal.length();
                retVal += ("          " + "          ").substring(0, count);
            }
            return retVal;
        }
        @Override
        public String toString() {
            // With notes, the text is the padded name, the date, three spaces and the padded
            // notes; without notes, it is the padded name, the date and one trailing space.
            if (item.getNotes() != null) {
                return constCharString(item.getShareName()) + " " + getItemDate() + "   " + constCharString(item.getNotes());
            }
            return constCharString(getItemShareName()) + " " + getItemDate() + " " ;
        }
    }
}
