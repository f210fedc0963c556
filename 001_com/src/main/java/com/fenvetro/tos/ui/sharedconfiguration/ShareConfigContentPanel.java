/*
 * Builds the body of a dialog for sharing a configuration item, in one of two modes. The
 * constructor that takes a config builder makes an editable share view with a description, image,
 * how-to-share panel and an optional script panel. The constructor that takes an existing item
 * makes a read-only preview with a copy-link panel. Both first fill the model with the user's
 * existing lineages of the same type group, then call the inherited createContent. The layout
 * chosen in createContentPanel depends on the shared-item versioning permission and on preview
 * mode. Note text and the dialog's resize requests flow through the shared model and an optional
 * adjust-size callback.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.controls.LabelledNotesArea;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDescriptionPanel;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.EventSemaphore;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ShareConfigContentPanel extends DialogContentPane {

    /**
     * Shared by every separator made in createSeparator; the color scheme is built from two fixed
     * palette keys.
     */
    private static final ResourceGetter<ComponentColorScheme> SEPARATOR_COLOR_SCHEME_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(new SimpleColorGetter(ColorKey.D_141, ColorKey.B_236));

    private static final ResourceGetter<SeparatorSizeScheme> SEPARATOR_SIZE_SCHEME_GETTER =
        new FixedResourceGetter<>(new SeparatorSizeSchemeImpl(0.1f, 0));

    /**
     * Vertical gap handed to SeahorseVerticalLineLayout for both the outer content pane and the
     * script holder panel.
     */
    private static final float VGAP_FS = 1.0f;
    private static final String TYPE_YOUR_NOTE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigContentPanel.TypeYourNote", "Type your note...");
    private static final String ADD_NOTE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigContentPanel.AddNote", "Add a note to self");
    /**
     * Format template with a %d placeholder; createNoteArea fills it with the same 150 used as the
     * validator's limit.
     */
    private static final String NOTE_MAX_SIZE_VALIDATION = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.ShareConfigContentPanel.NoteMaxSizeValidation",
        "Note must be maximum %d characters long");

    /**
     * Used with matches(), so the whole last path segment must fit: an optional leading '!' then
     * one or more ASCII letters or digits. For example "abc123" and "!abc123" pass, while "abc-1"
     * and "" fail.
     */
    private static final Pattern SHARED_LINK_PATTERN = Pattern.compile("\\!?[a-zA-Z0-9]+");
    private final ShareConfigDialogModel model;
    private final JPanel shareNamePanel;
    private final JPanel howToSharePanel;
    private final JPanel itemImagePanel;
    private final JPanel thinkScriptHolderPanel;
    /**
     * Assigned only by the share-mode constructor and left null in preview mode, which is why
     * setAdjustSizeListener checks it.
     */
    ShareConfigItemDescriptionPanel shareDescriptionPanel;
    private Runnable adjustSizeListener;
    /**
     * True when the user's passport allows ENABLE_SHARED_ITEM_VERSIONING; it drives the layout
     * branches and note reporting.
     */
    private final boolean prefLineages;
    /**
     * False for the share-mode constructor and true for the item-preview constructor.
     */
    boolean previewMode;
    private final SharedConfigurationsClickStreamReporter reportOn;

    public ShareConfigContentPanel(ContextDescriptor cd, ShareConfigDialogModel model,
            SharedConfigBuilder configBuilder, MyTradeProfileTask profileRequestTask) {
        this.reportOn = new SharedConfigurationsClickStreamReporter(cd);
        this.prefLineages = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
        this.previewMode = false;
        this.model = model;
        // Runs before any panel is built, so the model already holds the sorted lineages when it
        // is passed to the panels below.
        loadModelWithPotentialVersionKeys(model, cd);
        shareDescriptionPanel =
            UIName.set(new ShareConfigItemDescriptionPanel(cd, model), "ShareConfigContentPanel.9");
        // In share mode the editable description panel also fills the name slot used by
        // createContentPanel.
        shareNamePanel = shareDescriptionPanel;
        itemImagePanel =
            UIName.set(new ShareConfigItemImagePanel(model), "ShareConfigContentPanel.11");
        howToSharePanel = UIName.set(new HowToSharePanel(cd, model, profileRequestTask), "ShareConfigContentPanel.12");
        // May be null when there are no user studies and the studies check is already complete.
        thinkScriptHolderPanel = createThinkScriptHolderPanel(cd, model, configBuilder);
        createContent();
    }

    public ShareConfigContentPanel(ContextDescriptor cd, ShareConfigDialogModel model, SharedConfigItem item) {
        this.prefLineages = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
        this.reportOn = new SharedConfigurationsClickStreamReporter(cd);
        this.model = model;
        loadModelWithPotentialVersionKeys(model, cd);
        shareNamePanel = UIName.set(new ViewSharedConfigItemDescriptionPanel(item, prefLineages),
            "ShareConfigContentPanel.13");
        itemImagePanel = UIName.set(new ShareConfigItemImagePanel(cd, item), "ShareConfigContentPanel.2");
        howToSharePanel = UIName.set
                (new CopyLinkPanel(model), "ShareConfigContentPanel.14");
        // Preview mode never shows the script panel, so createContentPanel skips it on the null
        // check.
        thinkScriptHolderPanel = null;
        // previewMode is assigned before createContent runs, so the layout built from this
        // instance sees preview mode.
        previewMode = true;
        createContent();
    }

    /**
     * The listener is also read later by adjustSize from the note area and the delayed studies
     * callback, so it can be set after construction. In preview mode there is no description panel
     * to forward it to.
     */
    public void setAdjustSizeListener(Runnable adjustSizeListener) {
        this.adjustSizeListener = adjustSizeListener;
        if (shareDescriptionPanel != null) {
            shareDescriptionPanel.setAdjustSizeListener(adjustSizeListener);
        }
    }

    /**
     * Stacks the rows vertically, with the image and name side by side on the first row. With
     * versioning in preview mode, the note area sits under the name in the same row. Without
     * versioning, separators, the how-to-share panel and the note area follow below. For example,
     * with versioning in share mode only the image, name and script holder rows appear, with no
     * note area or how-to-share panel.
     */
    @Override
    protected Component createContentPanel() {
        CustomPanel contentPane =
            UIName.set(new CustomPanel(new SeahorseVerticalLineLayout(VGAP_FS)), "ShareConfigContentPanel.8");
        contentPane.setBorder(FormConst.createContainerGapBorder());
        JPanel previewPanel =
            UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEADING, 2.0f)),
                "ShareConfigContentPanel.10");
        previewPanel.add(itemImagePanel);
        if (prefLineages && previewMode) {
            JPanel namesAndNotePanel = new JPanel();
            namesAndNotePanel.setLayout(new BorderLayout());
            namesAndNotePanel.add(shareNamePanel, BorderLayout.NORTH);
            JPanel notePanel = new JPanel();
            notePanel.setLayout(new VerticalFlowLayout());
            notePanel.add(createNoteArea());
            namesAndNotePanel.add(notePanel, BorderLayout.CENTER);
            previewPanel.add(namesAndNotePanel);
        } else {
            previewPanel.add(shareNamePanel);
        }
        contentPane.add(previewPanel);
        if (thinkScriptHolderPanel != null) {
            contentPane.add(thinkScriptHolderPanel);
        }
        if (!prefLineages) {
            contentPane.add(createSeparator());
            contentPane.add(howToSharePanel);
            contentPane.add(createSeparator());
            contentPane.add(createNoteArea());
        }
        return contentPane;
    }

    /**
     * Returns null only when the builder reports no used studies and its checker is ready.
     * Otherwise it returns a holder with a separator above the script panel. If the checker is not
     * ready, a DelayedUserStudiesChecker later passes the studies to the panel, shows the holder
     * and requests a resize.
     */
    private JPanel createThinkScriptHolderPanel(ContextDescriptor cd, ShareConfigDialogModel model,
            SharedConfigBuilder configBuilder)
    {
        Collection<String> userStudies = configBuilder.getUsedUserStudies();
        boolean delayedCheck = !configBuilder.isUserStudiesCheckerReady();
        // 1) Skip UI creating if there are no user studies and no pending check
        if (userStudies.isEmpty() && !delayedCheck) {
            return null;
        }
        // 2) Otherwise create it
        CustomThinkScriptPanel thinkScriptPanel =
            UIName.set(new CustomThinkScriptPanel(cd, model, configBuilder), "ShareConfigContentPanel.7");
        JPanel holderPanel =
            UIName.set(new JPanel(new SeahorseVerticalLineLayout(VGAP_FS)), "ShareConfigContentPanel.3");
        holderPanel.add(createSeparator());
        holderPanel.add(thinkScriptPanel);
        if (delayedCheck) {
            // 3) Hide while empty; the checker callback updates the label and makes the panel visible
            if (userStudies.isEmpty()) {
                holderPanel.setVisible(false);
            }
            DelayedUserStudiesChecker delayedUserStudiesChecker = new DelayedUserStudiesChecker(configBuilder,
                    studies -> {
                        thinkScriptPanel.updateCustomThinkScriptQuestionLabel(studies);
                        holderPanel.setVisible(true);
                        adjustSize();
                    });
            // The stop hook is registered before start, so disposing the model stops the checker
            // even if its callback has not fired.
            model.addDisposeListener(delayedUserStudiesChecker::stop);
            delayedUserStudiesChecker.start();
        } else {
            // With the check already done, the label is filled at once from the builder's current
            // studies.
            thinkScriptPanel.updateCustomThinkScriptQuestionLabel(configBuilder.getUsedUserStudies());
        }
        return holderPanel;
    }

    /**
     * On focus loss, reports a note event with the type group's GUI name and the link identifier
     * taken from the model's link. Nothing is reported when the link is null or its last segment
     * does not fit SHARED_LINK_PATTERN.
     */
    private void addReporter(final CustomTextArea notesArea) {
        notesArea.addFocusListener(new FocusListener() {
            @Override public void focusGained(FocusEvent e) {
            }
            @Override public void focusLost(FocusEvent e) {
                String simpleLink = getLinkFromURL(model.getLink());
                if (simpleLink == null || simpleLink.isEmpty()) {
                    return;
                }
                reportOn.previewWindowNote(model.getTypeGroup().getGuiName(), simpleLink);
            }
        });
    }

    /**
     * Builds a two-row wrapping note field seeded from the model and wrapped in a labelled area
     * that calls adjustSize. A validator flags text over 150 characters, and edits and model
     * changes are mirrored both ways. Each call makes a new component, so the panel can hold at
     * most one, depending on which branch of createContentPanel adds it.
     */
    private Component createNoteArea() {
        CustomTextArea notesArea =  UIName.set(new CustomTextArea(), "ShareConfigContentPanel.5");
        notesArea.setRows(2);
        notesArea.setPlaceholderText(TYPE_YOUR_NOTE);
        notesArea.setText(model.getNotes());
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        // Focus reporting is attached only in the versioned preview layout, the only place
        // createNoteArea is called while previewMode is true.
        if (previewMode && prefLineages){
            addReporter(notesArea);
        }
        CustomLabel notesAreaLabel = UIName.set(new CustomLabel(ADD_NOTE, SeahorseIconsCache.getIcon(
            IconFontCharacter.ADD_NOTE)), "ShareConfigContentPanel.6");
        LabelledNotesArea labeledNotesArea =
            UIName.set(new LabelledNotesArea(notesAreaLabel, notesArea, this::adjustSize),
                "ShareConfigContentPanel.1");
        TextValidator notesValidator =
            new TooLongTextValidator(String.format(NOTE_MAX_SIZE_VALIDATION, 150), 150);
        model.listenTo(notesValidator);
        EventSemaphore semaphore = new EventSemaphore();
        // Every document edit feeds the validator and writes the text into the model. Both
        // directions run through the same EventSemaphore instance, because setText from the model
        // listener below fires this document listener again.
        notesArea.getDocument().addDocumentListener((DocumentListenerAdapter) e -> semaphore.run(() -> {
            String text = notesArea.getText();
            notesValidator.textChanged(text);
            model.setNotes(text);
        }));
        // Keeps the area in step when the model's notes change from elsewhere.
        model.addNotesListener(() -> semaphore.run(() -> notesArea.setText(model.getNotes())));
        notesValidator.bind(labeledNotesArea.getScroller());
        return labeledNotesArea;
    }

    /**
     * A no-op until setAdjustSizeListener has supplied a callback.
     */
    private void adjustSize() {
        if (adjustSizeListener != null) {
            adjustSizeListener.run();
        }
    }
    
    /**
     * Returns a new instance on each call, because a Swing component can have only one parent and
     * several separators may be added.
     */
    private static JSeparator createSeparator() {
        CustomSeparator separator = UIName.set(new CustomSeparator(SwingConstants.HORIZONTAL),
            "ShareConfigContentPanel.15");
        separator.setColorSchemeGetter(SEPARATOR_COLOR_SCHEME_GETTER);
        separator.setSizeSchemeGetter(SEPARATOR_SIZE_SCHEME_GETTER);
        return separator;
    }

    /**
     * Keeps only the latest lineages whose type maps to the model's type group and whose lineage
     * id is non-empty, sorted newest timestamp first. The result is stored on the model.
     */
    private static ShareConfigDialogModel loadModelWithPotentialVersionKeys(ShareConfigDialogModel model, 
            ContextDescriptor cd) {
        BaseSharedConfigCentral configCentral = UserSharedConfigCentral.
            USER_CENTRAL_KEY.getValue(cd);
        List<SharedConfigItem> sharedConfigItems = configCentral.getLatestLineages().stream()
                .filter(ci -> SharedConfigTypeGroup.findByType(ci.getType()) == model.getTypeGroup())
                .filter(ci -> ci.getLineageId() != null && !ci.getLineageId().isEmpty())
                .sorted(Comparator.comparing(SharedConfigItem::getTimestamp).reversed())
                .collect(Collectors.toList());
        model.setExistingLineages(sharedConfigItems);
        return model;
    }

    /**
     * Takes the text after the last '/', or the whole string when there is none, and returns it
     * only if it fits SHARED_LINK_PATTERN. For example "x/y/abc123" gives "abc123", while "x/y/"
     * leaves "" and returns null.
     */
    private static String getLinkFromURL(String url) {
        if (url == null) {
            return null;
        }
        int slash = url.lastIndexOf('/');
        if (slash != -1) {
            url = url.substring(slash + 1);
        }
        if (!SHARED_LINK_PATTERN.matcher(url).matches()) {
            return null;
        }
        return url;
    }
}
