/*
 * A rich-text scratch pad panel: a styled text editor in a scroll pane, a toolbar for cut, copy,
 * paste, bold, italic, underline and text colour, and clipboard handling that carries HTML and
 * images. The constructor first replaces several editor actions and collects them by name into a
 * command map. The toolbar buttons and key bindings then look their handlers up in that map, so
 * that map must be filled first. Caret moves and styling actions refresh the toggle buttons from
 * the editor kit's input attributes. Mouse clicks turn the text under the pointer (URL, order,
 * nickname, status line, image) into action contexts for the action registry. collectTextBlocks
 * splits the document into styled runs with their on-screen bounds.
 */
package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.editorkit.TosStyledEditorKit;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadActionItem;
import com.fenvetro.tos.ui.user.util.ScrollPaneStatusWrapper;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.widgets.StickyScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;

import org.jetbrains.annotations.NonNls;

/**
 * Acts as its own caret listener so that every caret move refreshes the toolbar. Acts as its own
 * action provider so that clicks in the editor are turned into action contexts by
 * getActionContext.
 */
public class ScratchPad extends ListenableJPanel  implements LAFAware, ActionProvider, CaretListener {
    @NonNls
    private static final Logging log = Logging.getLogging(ScratchPad.class);
    /**
     * Localized tooltip texts for the toolbar buttons, read once when the class loads.
     */
    private static final String CUT_KEY = LocalizerHook.getString_u("userbase.pad.ScratchPad.CutKey", "Cut (Ctrl+X)");
    private static final String COPY_KEY  = LocalizerHook.getString_u("userbase.pad.ScratchPad.CopyKey", "Copy (Ctrl+C)");
    private static final String PASTE_KEY  = LocalizerHook.getString_u("userbase.pad.ScratchPad.PasteKey", "Paste (Ctrl+V)");
    private static final String BOLD_KEY   = LocalizerHook.getString_u("userbase.pad.ScratchPad.BoldKey", "Bold (Ctrl+B)");
    private static final String ITALIC_KEY = LocalizerHook.getString_u("userbase.pad.ScratchPad.ItalicKey", "Italic (Ctrl+I)");
    private static final String UNDERLINE_KEY = LocalizerHook.getString_u("userbase.pad.ScratchPad.UnderlineKey", "Underline (Ctrl+U)");
    private static final String FONT_KEY = LocalizerHook.getString_u("userbase.pad.ScratchPad.FontKey", "Font Color");

    /** Swing/AWT action string to handle pasting image from clipboard.
     *
     */
    @NonNls
    public static final String PASTE_IMAGE_FROM_CLIPBOAD = "paste-image-from-clipboard";

    /** Short strings/descriptions for actions, presented in this pad.
     *
     */
    private static final PadActionResource[] ACTION_RESOURCES = {
        new PadActionResource("X", IconFontCharacter.CUT, CUT_KEY, "cut-to-clipboard"),
        new PadActionResource("C", IconFontCharacter.COPY, COPY_KEY, "copy-to-clipboard"),
        new PadActionResource("V", IconFontCharacter.PASTE, PASTE_KEY, "paste-from-clipboard"),
        null, // join separator
        new PadActionResource("B", IconFontCharacter.BOLD, BOLD_KEY, "font-bold"),
        new PadActionResource("I", IconFontCharacter.ITALIC, ITALIC_KEY, "font-italic"),
        new PadActionResource("U", IconFontCharacter.UNDERLINE, UNDERLINE_KEY, "font-underline"),
        null, // join separator
        new PadActionResource("A", IconFontCharacter.CUT, FONT_KEY, null)
    };

    /**
     * Passed to ScrollPaneStatusWrapper whenever setStatusComponent attaches a status component
     * below the scroll pane.
     */
    private static final float STATUS_H_INSET = 0.2F;

    protected final ContextDescriptor cd;
    /**
     * When false, getActions registers no PasteImageAction. PasteActionHandler then finds nothing
     * under PASTE_IMAGE_FROM_CLIPBOAD and falls back to the default paste for image content.
     */
    private final boolean allowImages; // true by default


    /**
     * Assigned inside createToolBar by matching resource names. updateButtonsState dereferences
     * these fields, so it must not run before the toolbar exists; createToolBar calls it only
     * after the loop has assigned all of them.
     */
    private AbstractButton bold;
    private AbstractButton italic;
    private AbstractButton underline;
    /**
     * Set only by the "A" toolbar entry. updateButtonsState pushes the current input colour into
     * it.
     */
    private ColorPickerButton foregroundColorButton;
    /**
     * Consulted first by getActionContext; any non-null context it returns replaces the built-in
     * URL, order and nickname detection.
     */
    private CustomPadActionContextProvider actionContextProvider;

    /** Swing-editor for styled-text documents.
     *
     */
    protected CustomTextPane editor;

    /** Toolbar for different styling actions.
     *
     */
    protected JPanel toolBar;

    /** Scroll-pane, holding styled-text editor.
     *
     */
    protected JScrollPane sp;

    /** Top-level panel of this pad.
     *
     */
    private JComponent body;


    /** Map for actions, presented in this pad. Key - action name, value is action itself.
     *
     */
    private final Map<Object, Action>  commands = new HashMap<>();

    /**
     * Cleared and refilled by each getActionContext call. The same list instance goes into the
     * returned ActionContext, so the next call replaces the contents seen through an earlier
     * context.
     */
    protected final List<Object> actionContextData = new ArrayList<>();
    /**
     * Kept in a field so that setDocument can remove and later re-add the very same listener
     * instance.
     */
    private final MouseAdapter mouseAdapter;
    /**
     * When set, it is appended after the URL in the data of the open-URL context built for cursor
     * clicks.
     */
    private ChatDescription chatDescription;

    /** Creates <code>ScratchPad</code> object, initializing styled-text editor, toolbar and scroll-pane.
     *
     */
    public ScratchPad(ContextDescriptor cd) {
        // No custom context provider; images stay allowed through the two-argument constructor.
        this(cd, null);
    }

    public ScratchPad(ContextDescriptor cd, CustomPadActionContextProvider padActionProvider) {
        // Images allowed, with the given custom context provider, or none when it is null.
        this(cd, true, padActionProvider);
    }

    public ScratchPad(ContextDescriptor cd, boolean allowImages) {
        // No custom context provider.
        this(cd, allowImages, null);
    }

    /**
     * The order of steps matters: editor and kit first, then the actions (which read the kit's
     * action map), then the toolbar (which reads the command map), then the key bindings.
     */
    public ScratchPad(ContextDescriptor cd, boolean allowImages, CustomPadActionContextProvider padActionProvider) {
        super(new BorderLayout());
        this.actionContextProvider = padActionProvider;
        this.cd = cd;
        this.allowImages = allowImages;

        // During input-method composition, the editor kit is told to ignore style updates. The
        // finally block turns this back on even if processing throws; when the kit is not a
        // TosStyledEditorKit, the Optional is empty and nothing is toggled.
        editor = UIName.set(new CustomTextPane(new PadDocument()) {
            @Override
            protected void processInputMethodEvent(InputMethodEvent e) {
                Optional<TosStyledEditorKit> kit = TosStyledEditorKit.cast(getStyledEditorKit());
                kit.ifPresent(k -> k.setIgnoreStyleUpdate(true));
                try {
                    super.processInputMethodEvent(e);
                } finally {
                    kit.ifPresent(k -> k.setIgnoreStyleUpdate(false));
                }
            }
        }, "ScratchPad.3");
        // The kit must be installed before getActions runs, because ActionAdapter pulls
        // "font-bold", "font-italic" and "font-underline" from the editor's action map, and a
        // StyledEditorKit supplies those names.
        editor.setEditorKit(new TosStyledEditorKit());
        editor.addCaretListener(this);
        // Every click runs whatever context getActionContext builds for the cursor reason. That
        // context is either an open-URL item or an empty context without an item.
        mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ActionRegistry.executeAction(getActionContext(e, ActionProvider.ACTION_CURSOR));
            }
        };
        editor.addMouseListener(mouseAdapter);
        // editor is already assigned here, so the overridden setForeground also colours the
        // editor.
        setForeground(PadHelper.getDefaultColor());
        sp = UIName.set(new StickyScrollPane(editor), "ScratchPad.2");
        // Links the pad to its document and to viewport changes. setDocument detaches exactly
        // these two hooks from the old document before attaching them to a new one.
        getDocument().registerViewComponent(this);
        sp.getViewport().addChangeListener(getDocument().getChangeListener());
        setBody(sp);

        // Keys are each action's NAME value. With augmentList, the replaced cut, copy, paste and
        // styling handlers win over the kit's defaults of the same name.
        Action[] actions = getActions();
        for (Action action : actions) {
            commands.put(action.getValue(Action.NAME), action);
        }

        // The toolbar buttons take their listeners from commands, so the command map must be
        // complete before this point.
        toolBar = createToolBar();
        addToolBar(toolBar);

        InputMap inputMap = editor.getInputMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), getAction("font-bold"));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), getAction("font-italic"));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), getAction("font-underline"));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK), getAction(DefaultEditorKit.cutAction));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), getAction(DefaultEditorKit.copyAction));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK), getAction(DefaultEditorKit.pasteAction));
        // Paired with ActionController.uninstall in setDocument, which removes it when the
        // document is swapped.
        ActionController.install(editor, this);
    }

    /** Changes bottom status-component at this pad.
     *
     * @param statusComponent bottom status-component.
     */
    public void setStatusComponent(JComponent statusComponent) {
        // A null component restores the bare scroll pane. Otherwise the same scroll pane is
        // wrapped together with the status component.
        setBody(statusComponent != null ? new ScrollPaneStatusWrapper(sp, statusComponent, STATUS_H_INSET) : sp);
    }

    /** Changes view component inside this top-level panel.
     *
     * @param newBody new view component.
     */
    private void setBody(JComponent newBody) {
        // Removes the previous body first so that only one component occupies CENTER. A null body
        // leaves CENTER empty.
        if (body != null)
            remove(body);
        body = newBody;
        if (body != null)
            add(body, BorderLayout.CENTER);
    }

    /** Adds specified panel to top part of this top-level panel.
     *
     */
    private void addToolBar(JComponent toolbar) {
        // The toolbar sits in NORTH and the body in CENTER of the BorderLayout.
        add(toolbar, BorderLayout.NORTH);
    }

    /** Returns true if images enabled in this pad.
     *
     * @return true if images enabled.
     */
    public boolean isAllowImages() {
        return allowImages;
    }

    /** Assigns a styled document to this document.
     *
     * @param document styled document.
     */
    public void setDocument(PadDocument document) {
        // Tear-down mirrors the constructor's wiring: document registration, viewport listener,
        // caret listener, action controller and mouse listener all come off before anything is
        // attached.
        PadDocument old_document = (PadDocument)editor.getStyledDocument();
        old_document.removeViewComponent(this);
        sp.getViewport().removeChangeListener(old_document.getChangeListener());
        editor.removeCaretListener(this);
        ActionController.uninstall(editor, this);
        editor.removeMouseListener(mouseAdapter);
        editor.setStyledDocument(new PadDocument()); // do not damage to current document
        // With a null argument, the editor stays on the blank document with no caret, mouse or
        // controller hooks, and that blank document is not registered with the pad.
        if (document != null) { // setup new document
            document.registerViewComponent(this);
            sp.getViewport().addChangeListener(document.getChangeListener());
            editor.setStyledDocument(document);
            editor.addCaretListener(this);
            editor.addMouseListener(mouseAdapter);
            ActionController.install(editor, this);
        }
    }

    /** Returns styled document, associated with this pad.
     *
     * @return styled document.
     */
    public PadDocument getDocument() {
        // The cast holds because this class only ever installs PadDocument instances in the
        // editor.
        return (PadDocument)editor.getStyledDocument();
    }

    /** Changes visibility state for this toolbar.
     *
     */
    public void setToolBarVisible(boolean visible) {
        // The toolbar is hidden without being removed, so its buttons keep their listeners and
        // their state.
        toolBar.setVisible(visible);
    }

    /** Returns toolbar, associated with this pad.
     *
     * @return toolbar.
     */
    public JPanel getToolBar() {
        return toolBar;
    }

    /** Return styled-text editor, associated with this pad.
     *
     * @return styled-text editor.
     */
    public CustomTextPane getEditor() {
        return editor;
    }

    /**
     * Moves the listed order and symbol actions into the LOCAL group for the given descriptor. The
     * third argument rises in call order: 201 to 204 for order items and 300 to 314 for symbol
     * items.
     */
    public static void addOrderActionItems(ContextDescriptor cd) {
        ActionRegistry.relocateAction(cd, OrderActionItem.CREATE_SIMILAR_ORDER, ActionGroup.LOCAL, 201);
        ActionRegistry.relocateAction(cd, OrderActionItem.CREATE_OPPOSITE_ORDER, ActionGroup.LOCAL, 202);

        ActionRegistry.relocateAction(cd, OrderActionItem.ANALYZE_SIMILAR_TRADE, ActionGroup.LOCAL, 203);
        ActionRegistry.relocateAction(cd, OrderActionItem.ANALYZE_OPPOSITE_TRADE, ActionGroup.LOCAL, 204);

        ActionRegistry.relocateAction(cd, SymbolActionItem.QUICK_QUOTE, ActionGroup.LOCAL, 300);
        ActionRegistry.relocateAction(cd, SymbolActionItem.REGIONAL, ActionGroup.LOCAL, 301);
        ActionRegistry.relocateAction(cd, SymbolActionItem.LEVEL_II, ActionGroup.LOCAL, 302);
        ActionRegistry.relocateAction(cd, SymbolActionItem.QUICK_CHART, ActionGroup.LOCAL, 303);
        ActionRegistry.relocateAction(cd, SymbolActionItem.COMPANY_PROFILE, ActionGroup.LOCAL, 304);
        ActionRegistry.relocateAction(cd, SymbolActionItem.MONITOR, ActionGroup.LOCAL, 305);
        ActionRegistry.relocateAction(cd, SymbolActionItem.TRADE, ActionGroup.LOCAL, 306);
        ActionRegistry.relocateAction(cd, SymbolActionItem.ALERTS, ActionGroup.LOCAL, 307);
        ActionRegistry.relocateAction(cd, SymbolActionItem.ANALYZE, ActionGroup.LOCAL, 308);
        ActionRegistry.relocateAction(cd, SymbolActionItem.TOS_CHARTS, ActionGroup.LOCAL, 309);
        ActionRegistry.relocateAction(cd, SymbolActionItem.CHARTS2, ActionGroup.LOCAL, 310);
        ActionRegistry.relocateAction(cd, SymbolActionItem.NEWS, ActionGroup.LOCAL, 311);
        ActionRegistry.relocateAction(cd, SymbolActionItem.THINKBACK, ActionGroup.LOCAL, 312);
        ActionRegistry.relocateAction(cd, SymbolActionItem.FUNDAMENTALS, ActionGroup.LOCAL, 313);
        ActionRegistry.relocateAction(cd, SymbolActionItem.EARNINGS, ActionGroup.LOCAL, 314);
    }

    /**
     * Read once in createToolBar during construction. An override therefore runs before any
     * subclass field initializers and must not depend on them.
     */
    protected boolean isFontColorButtonVisible() {
        return true;
    }

    /** Returns <code>Action</code> object associated with specified key command.
     *
     * @param cmd command key.
     * @return <code>Action</code> object associated with specified key command.
     */
    private Action getAction(@NonNls String cmd) {
        // Returns null for any name missing from commands; the "A" resource has a null command,
        // for example.
        return commands.get(cmd);
    }

    /** Returns array of <code>Action</code> objects associated with this pad.
     *
     * @return array of <code>Action</code> objects associated with this pad.
     */
    private Action[] getActions() {
        // Each ActionAdapter is built here, before the map.put loop below, so it wraps the kit's
        // original styling action rather than itself.
        Action[] common_actions = {
            new CopyActionHandler(), new PasteActionHandler(), new CutActionHandler(),
            new ActionAdapter(this, "font-bold"), new ActionAdapter(this, "font-italic"),
            new ActionAdapter(this, "font-underline")
        };
        // With images allowed, one slot is added for PasteImageAction: 7 substitute actions
        // instead of 6.
        Action[] substitute_actions = allowImages ? new Action[common_actions.length + 1] : common_actions;
        if (allowImages) {
            System.arraycopy(common_actions, 0, substitute_actions, 0, common_actions.length);
            substitute_actions[substitute_actions.length - 1] = new PasteImageAction();
        }
        // Replaces the editor's own bindings by name, so key presses and toolbar clicks reach the
        // pad's handlers and not the kit's defaults.
        ActionMap map = editor.getActionMap();
        for (Action substitute_action : substitute_actions) {
            map.put(substitute_action.getValue(Action.NAME), substitute_action);
        }
        // augmentList lets entries of the second array override same-named entries of the first,
        // so the result holds the kit's actions with these replacements.
        return TextAction.augmentList(editor.getActions(), substitute_actions);
    }

    /** Creates toolbar panel with buttons for different styling actions.
     *
     * @return toolbar panel with buttons for different styling actions.
     */
    private JPanel createToolBar() {
        // Builds the toolbar from ACTION_RESOURCES in order. Null entries become empty panels
        // between the clipboard group and the style group, and between the style group and the
        // colour button.
        CustomPanel toolbar = UIName.set(new CustomPanel(), "ScratchPad.4");
        toolbar.setColorSchemeGetter((ResourceGetter) new SimpleBackgroundPanelResourceGetter(
                ColorKey.D_CONTENT_BACKGROUND,
                ColorKey.B_CONTENT_BACKGROUND
        ));
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (PadActionResource action_resource : ACTION_RESOURCES) {
            if (action_resource == null)
                toolbar.add(UIName.set(new JPanel(), "ScratchPad.5")); // separator
            else {
                JComponent button;
                // The "B", "I" and "U" buttons are also kept in fields so that their selected
                // state can follow the input attributes. The "A" entry gets a colour picker
                // instead, and its icon character and null command are never used.
                if (action_resource.name.equals("B"))
                    button = bold = createToolbarButton(action_resource);
                else if (action_resource.name.equals("I"))
                    button = italic = createToolbarButton(action_resource);
                else if (action_resource.name.equals("U"))
                    button = underline = createToolbarButton(action_resource);
                else if (action_resource.name.equals("A")) {
                    button = createColorPickerButton();
                    button.setVisible(isFontColorButtonVisible());
                    foregroundColorButton = (ColorPickerButton)button;
                    button.setToolTipText(action_resource.tooltip);
                } else
                    button = createToolbarButton(action_resource);
                toolbar.add(button);
            }
        }
        // The glue after the last button keeps the buttons packed to the left.
        toolbar.add(Box.createHorizontalGlue());
        // Runs only after bold, italic, underline and foregroundColorButton have all been assigned
        // by the loop above.
        updateButtonsState();
        return toolbar;
    }

    /** Creates and returns toggle button, for specified resource.
     *
     * @param resource resource of icon, action-command, tool-tip.
     * @return toggle button, for specified resource.
     */
    private AbstractButton createToolbarButton(PadActionResource resource) {
        // The listener is the action stored under the resource's command, so clicking Bold runs
        // the ActionAdapter, which applies the style and then refreshes the toggles.
        AbstractButton b = UIName.set(new IconButton(resource.character), "ScratchPad.1");
        b.addActionListener(getAction(resource.command));
        b.setActionCommand(resource.command);
        b.setToolTipText(resource.tooltip);
        return b;
    }

    private JButton createColorPickerButton() {
        // A chosen colour is applied to the current selection with replace set to false, so other
        // character attributes survive. It is also merged into the input attributes, so text typed
        // next uses it. For a selection from 5 to 12 the call is setCharacterAttributes(5, 7,
        // attr, false); with no selection only the input attributes change.
        return SeahorseColorPickers.createColorPickerButton(this, getForeground(), new ColorPickerListenerAdapter() {
            public void colorChanged(Color color) {
                int start = editor.getSelectionStart();
                int end = editor.getSelectionEnd();

                MutableAttributeSet attr = new SimpleAttributeSet();
                StyleConstants.setForeground(attr, color);

                if (start != end)
                    getDocument().setCharacterAttributes(start, end - start, attr, false);

                MutableAttributeSet inputAttributes = editor.getInputAttributes();
                inputAttributes.addAttributes(attr);
                updateButtonsState();
            }
        });
    }

    /**
     * Keeps the editor's enabled state in step with the panel; the clipboard handlers check
     * editor.isEnabled().
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editor.setEnabled(enabled);
    }

    /**
     * The null check is needed because the JPanel superclass constructor installs look-and-feel
     * colours and fonts through these overridden methods before editor is assigned.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (editor != null)
            editor.setForeground(fg);
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (editor != null)
            editor.setFont(font);
    }

    /**
     * After a look-and-feel change, the default pad colour is reapplied to the panel and the
     * editor.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        setForeground(PadHelper.getDefaultColor());
    }

    public ChatDescription getChatDescription() {
        return chatDescription;
    }

    public void setChatDescription(ChatDescription chatDescription) {
        this.chatDescription = chatDescription;
    }

    /**
     * Captures the kit's input attribute set now and reads it later on the event queue through
     * Threads.invokeLater, so the toggles show its contents at the time the task runs. A style
     * counts as on only when its value equals Boolean.TRUE. A missing colour falls back to the
     * panel foreground: input attributes holding only bold=TRUE give Bold selected, Italic and
     * Underline cleared, and the panel colour.
     */
    private void updateButtonsState() {
        StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
        MutableAttributeSet attrs = kit.getInputAttributes();

        Threads.invokeLater(() -> {
            if ( attrs != null ) {
                Object attr_value = attrs.getAttribute(Attrs.BOLD.attr_name);
                bold.setSelected(attr_value != null && attr_value.equals(Boolean.TRUE));

                attr_value = attrs.getAttribute(Attrs.ITALIC.attr_name);
                italic.setSelected(attr_value != null && attr_value.equals(Boolean.TRUE));

                attr_value = attrs.getAttribute(Attrs.UNDERLINE.attr_name);
                underline.setSelected(attr_value != null && attr_value.equals(Boolean.TRUE));

                attr_value = attrs.getAttribute(Attrs.FOREGROUND.attr_name);
                Color foregroundColor = attr_value != null ? (Color) attr_value : getForeground();
                foregroundColorButton.setColor(foregroundColor);
            } else {
                bold.setSelected(false);
                italic.setSelected(false);
                underline.setSelected(false);
                foregroundColorButton.setColor(getForeground());
            }
        });
    }

    /** Removes all input style attributes of the editor and refreshes toolbar buttons.
     *
     */
    public void resetStyleAttributes() {
        // The removal list is a snapshot copy of the attributes, so every attribute present at
        // call time is removed. The toolbar then falls back to unselected toggles and the panel
        // colour.
        StyledEditorKit kit = (StyledEditorKit) editor.getEditorKit();
        MutableAttributeSet attrs = kit.getInputAttributes();
        attrs.removeAttributes(new SimpleAttributeSet(attrs));
        updateButtonsState();
    }

    /**
     * Each caret move can land in text with other styles, so the toggles are recomputed every
     * time.
     */
    public void caretUpdate(CaretEvent e) {
        updateButtonsState();
    }

    /**
     * Builds the context for a mouse event. Cursor clicks only look for a URL. Other reasons
     * gather every entity found under the pointer into actionContextData and add clipboard
     * selections when text is selected.
     */
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        PadDocument document = getDocument();
        // A provider that returns null falls through to the built-in detection below.
        if (actionContextProvider != null) {
            ActionContext customAction = actionContextProvider.getActionContext(cd, editor, me);
            if (customAction != null) {
                return customAction;
            }
        }

        // Cursor reason: a URL under the pointer yields a LOCAL OPEN_URL context whose data is the
        // URL and then the chat description when set. Otherwise the context has no item and no
        // data.
        if (reason == ActionProvider.ACTION_CURSOR) {
            SelectionEntity url_entity = fetchURL(document, me.getPoint());
            if (url_entity != null) {
                actionContextData.clear();
                actionContextData.add(url_entity.value);
                if (getChatDescription() != null) {
                    actionContextData.add(getChatDescription());
                }
                return new ActionContext(cd, ActionGroup.LOCAL, PadActionItem.OPEN_URL, actionContextData, this, me);
            }
            return new ActionContext(cd, ActionGroup.LOCAL, null, null, this, me);
        }

        // From here on the list collects values for a USER menu context; earlier contents are
        // discarded.
        actionContextData.clear();

        // selectDocumentFragment always returns true, so only the first entity found, in the order
        // image, order, nickname, status, URL, becomes the editor selection; later ones only add
        // their values. For a nickname inside URL text, the nickname range is selected and both
        // values are added.
        boolean can_set_selection = true;

        // The image's value is not added to the data list; the image only decides what clipboard
        // selections are offered further down.
        SelectionEntity image_entity = fetchImage(editor, me.getPoint());
        if (image_entity != null && can_set_selection)
            can_set_selection = !selectDocumentFragment(image_entity);

        SelectionEntity order_entity = fetchOrder(document, me.getPoint());
        if (order_entity != null) {
            actionContextData.add(order_entity.getValue());
            if (can_set_selection)
                can_set_selection = !selectDocumentFragment(order_entity);
        }

        SelectionEntity nickname_entity = fetchByAttribute(document, me.getPoint(), "chat_user");
        if (nickname_entity != null) {
            actionContextData.add(nickname_entity.getValue());
            if (can_set_selection)
                can_set_selection = !selectDocumentFragment(nickname_entity);
        }

        SelectionEntity status_entity = fetchByAttribute(document, me.getPoint(), "chat_message");
        if (status_entity != null) {
            actionContextData.add(status_entity.getValue());
            if (can_set_selection)
                can_set_selection = !selectDocumentFragment(status_entity);
        }

        SelectionEntity url_entity = fetchURL(document, me.getPoint());
        if (url_entity != null) {
            actionContextData.add(url_entity.getValue());
            if (can_set_selection)
                selectDocumentFragment(url_entity);
        }

        // --- selection processing ---------------------------------------------------------------------------------
        // Status lines (a message without a nickname) get no copy-paste actions.
        boolean hide_copy_paste = status_entity != null && nickname_entity == null;
        // The selection is read again here, after the entity checks above may have changed it.
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        if (start != end) {
            // When the pointer is over an image, two selections are offered, the image alone and
            // the image with HTML, instead of the selected HTML text.
            if (image_entity != null) {
                Element image_element = (Element) image_entity.getValue();
                actionContextData.add(prepareImageOnlySelection(image_element));
                actionContextData.add(prepareImageAndHTMLSelection(image_element));
            } else if (!hide_copy_paste) { // do not copy-paste status
                actionContextData.add(prepareHTMLSelection());
            }
        }
        // For status lines, null is passed in place of this pad as the provider argument.
        return new ActionContext(cd, ActionGroup.USER, null, actionContextData, hide_copy_paste ? null : this, me);
    }

    /**
     * With backward bias, the position is moved left one so that the character before the click
     * point is examined. An icon occupying offset 10 that is clicked on its right half gives pos
     * 11, then 10, and yields an entity from 10 to the element end, 11. An icon inside the current
     * selection, tested with start inclusive and end exclusive, is ignored.
     */
    public static SelectionEntity fetchImage(JTextPane editor, Point mouse_point) {
        PadDocument document = (PadDocument)editor.getDocument();
        // 1. Fetch image icon, the one whose element name is "icon" under the mouse pointer
        //  (and not under text selection fragment).
        Position.Bias[] bias = new Position.Bias[1];
        int pos = editor.getUI().viewToModel(editor, mouse_point, bias);
        if (bias[0] == Position.Bias.Backward)
            pos--;

        Element element = document.getCharacterElement(pos);
        if (element != null && StyleConstants.IconElementName.equals(element.getName())) {
            if (!(pos >= editor.getSelectionStart() && pos < editor.getSelectionEnd())) // image does not belong to
                return new SelectionEntity(element, pos, element.getEndOffset());       // current selection fragment
        }
        return null;
    }

    /** Fetches and returns order text, next to mouse-pointer.
     *
     * @param document styled-document, associated with pad.
     * @param mouse_point mouse pointer location.
     * @return order text, next to mouse-pointer.
     */
    private SelectionEntity fetchOrder(PadDocument document, Point mouse_point) {
        // When the pointer is inside a selection, only text up to the selection end is parsed, and
        // the start stays at the selection start. Otherwise the whole text is parsed around the
        // pointer, and the parser's ParsePosition arguments supply the entity's range. A null
        // order or a BadLocationException gives null.
        int mouse_pos = editor.viewToModel(mouse_point);
        try {
            OrderData order;
            ParsePosition start_pos, end_pos;
            boolean fragment_selected = isMouseInSelectionFragment(mouse_pos);
            if (fragment_selected) {
                start_pos = new ParsePosition(editor.getSelectionStart());
                end_pos = new ParsePosition(editor.getSelectionStart());
                order = DataParsers.DEFAULT.parseOrder(document.getText(0, editor.getSelectionEnd()), end_pos);
            } else {
                start_pos = new ParsePosition(mouse_pos);
                end_pos = new ParsePosition(mouse_pos);
                order = DataParsers.DEFAULT.parseOrder(document.getText(0, document.getLength()), start_pos, end_pos);
            }
            if (order == null)
                return null;
            else {
                return new SelectionEntity(order, start_pos.getIndex(), end_pos.getIndex());
            }
        } catch (BadLocationException e) {}
        return null;
    }

    /** Fetches and returns the text range carrying the given attribute value under the mouse-pointer.
     *
     * @param document styled-document, associated with pad.
     * @param mouse_point mouse pointer location.
     * @param attr attribute name.
     * @return attribute value with its range, next to mouse-pointer.
     */
    private SelectionEntity fetchByAttribute(PadDocument document, Point mouse_point, String attr) {
        // Grows a half-open range outward from the pointer while neighbouring characters carry the
        // identical attribute object; values that are merely equal stop the growth. An attribute
        // on offsets 20 to 27 with the pointer at 23 gives the range 20 to 28.
        int mouse_pos = editor.viewToModel(mouse_point);

        Element element = document.getCharacterElement(mouse_pos);
        Object value = element.getAttributes().getAttribute(attr);
        if (value == null)
            return null;

        int start_pos = mouse_pos;
        int end_pos = mouse_pos;
        while (start_pos > 0 && document.getCharacterElement(start_pos - 1).getAttributes().getAttribute(attr) == value)
            start_pos--;
        while (end_pos < document.getLength() && document.getCharacterElement(end_pos).getAttributes().getAttribute(attr) == value)
            end_pos++;

        // The range is accepted when the pointer is inside a selection that matches the range
        // exactly, or when it is outside any selection and the range is non-empty. A partial
        // selection over the value yields null.
        boolean fragment_selected = isMouseInSelectionFragment(mouse_pos);
        if (fragment_selected && editor.getSelectionStart() == start_pos && editor.getSelectionEnd() == end_pos
            || !fragment_selected && start_pos != end_pos)
            return new SelectionEntity(value, start_pos, end_pos);
        else
            return null;
    }

    /** Fetches and returns URL, next to mouse-pointer.
     *
     * @param document styled-document, associated with pad.
     * @param mouse_point mouse pointer location.
     * @return URL, next to mouse-pointer.
     */
    private SelectionEntity fetchURL(PadDocument document, Point mouse_point) {
        // Inside a selection, exactly the selected text must parse as a URL. Otherwise
        // PadDocument.fetchURL moves both ParsePositions to the text it finds around the pointer.
        // Malformed text or a bad offset gives null.
        int mouse_pos = editor.viewToModel(mouse_point);
        try {
            URL url;
            ParsePosition start_pos, end_pos;
            if (isMouseInSelectionFragment(mouse_pos)) {
                start_pos  = new ParsePosition(editor.getSelectionStart());
                end_pos  = new ParsePosition(editor.getSelectionEnd());
                url = PadDocument.parseURL(document.getText(start_pos.getIndex(), end_pos.getIndex() - start_pos.getIndex()));
            } else {
                start_pos  = new ParsePosition(mouse_pos);
                end_pos  = new ParsePosition(mouse_pos);
                String text = document.fetchURL(start_pos, end_pos);
                url = PadDocument.parseURL(text);
            }
            if (url == null)
                return null;
            else {
                return new SelectionEntity(url, start_pos.getIndex(), end_pos.getIndex());
            }
        } catch (BadLocationException | MalformedURLException e) {}
        return null;
    }

    /**
     * Both ends are inclusive: for a selection from 5 to 9, positions 5 through 9 all count as
     * inside. An empty selection never counts.
     */
    private boolean isMouseInSelectionFragment(int mouse_pos) {
        return editor.getSelectionStart() < editor.getSelectionEnd()  // has selection fragment
                && mouse_pos >= editor.getSelectionStart() && mouse_pos <= editor.getSelectionEnd(); // mouse pointer is inside it
    }

    /**
     * Always returns true; getActionContext negates this to stop later entities from replacing the
     * selection.
     */
    private boolean selectDocumentFragment(SelectionEntity entity) {
        editor.requestFocus();
        editor.select(entity.startPos, entity.endPos);
        return true;
    }

    /**
     * An IllegalStateException from the clipboard gives error feedback, and the method reports
     * false.
     */
    public boolean isClipboardContainsTextOrHTML() {
        Clipboard clipboard = editor.getToolkit().getSystemClipboard();
        Transferable content = null;
        try {
            content = clipboard.getContents(null);
        } catch (IllegalStateException e) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
        return content != null && (content.isDataFlavorSupported(PadSelection.PLAIN_TEXT_FLAVOR) ||
                                   content.isDataFlavorSupported(PadSelection.STRING_FLAVOR) ||
                                   content.isDataFlavorSupported(PadSelection.HTML_FLAVOR));
    }

    /**
     * Same clipboard access as the text check; only the image flavour counts here.
     */
    public boolean isClipboardContainsImage() {
        Clipboard clipboard = editor.getToolkit().getSystemClipboard();
        Transferable content = null;
        try {
            content = clipboard.getContents(null);
        } catch (IllegalStateException e) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
        return content != null && content.isDataFlavorSupported(PadSelection.IMAGE_FLAVOR);
    }

    /**
     * Deletes any selection first. The icon is then inserted as a single space carrying the icon
     * attribute, at the caret's dot as read after the removal; a BadLocationException is only
     * logged.
     */
    public void insertImage(PadImage image) {
        removeSelection();
        SimpleAttributeSet attr_set = new SimpleAttributeSet();
        StyleConstants.setIcon(attr_set, image);
        try {
            getDocument().insertString(editor.getCaret().getDot(), " ", attr_set);
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Deletes any selection, then lets PadHelper parse and insert the HTML at the caret's dot.
     */
    public void insertHTML(String html) {
        removeSelection();
        PadHelper.getInstance().insertHTML(html, getDocument(), editor.getCaret().getDot());
    }

    /**
     * Reads the stream in 10000-byte chunks until read returns zero or less. 25000 bytes take
     * reads of 10000, 10000 and 5000, then the loop ends on -1. The bytes are decoded as UTF-8 and
     * then passed through PadSelection's conversion.
     */
    private static String fetchHTML(Transferable content) throws UnsupportedFlavorException, IOException {
        InputStream in = (InputStream)content.getTransferData(PadSelection.HTML_FLAVOR);

        @NonNls ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        byte[] buf = new byte[10000];
        int len = in.read(buf);
        while (len > 0) {
            baos.write(buf, 0, len);
            len = in.read(buf);
        }
        String html = baos.toString("UTF-8");
        html = PadSelection.convertClipboardToCompatibleHTMLString(html);
        return html;
    }

    /**
     * Dot and mark may come in either order. A dot of 12 and a mark of 4 remove 8 characters
     * starting at offset 4; with equal values nothing is removed.
     */
    public void removeSelection() {
        try {
            if (editor.getCaret().getDot() != editor.getCaret().getMark())  // selection exists
                getDocument().remove(Math.min(editor.getCaret().getDot(), editor.getCaret().getMark()),
                                    Math.abs(editor.getCaret().getDot() - editor.getCaret().getMark()));
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
        }
    }

    /** Returns selected image only.
     *
     * @param element - model element, containing image.
     * @return selected image only.
     */
    private static PadSelection prepareImageOnlySelection(Element element) {
        // The icon must be a PadImage, as insertImage produces; any other icon type makes the cast
        // throw.
        return new PadSelection((PadImage) StyleConstants.getIcon(element.getAttributes()), true);
    }

    /** Returns selection containing image and HTML.
     *
     * @param element - model element, containing image.
     * @return selected image and HTML.
     */
    private static PadSelection prepareImageAndHTMLSelection(Element element) {
        // Same icon cast as prepareImageOnlySelection, with false passed as the flag instead of
        // true.
        return new PadSelection((PadImage) StyleConstants.getIcon(element.getAttributes()), false);
    }

    /** Returns selected text and corresponding HTML element for styled-text associated with this pad.
     *
     * @return selected text and corresponding HTML element for styled-text associated with this pad.
     */
    private PadSelection prepareHTMLSelection() {
        // Normalizes dot and mark the same way removeSelection does, so copy and cut work on the
        // same range.
        Caret caret = editor.getCaret();
        int pos = Math.min(caret.getDot(), caret.getMark());
        int len = Math.abs(editor.getCaret().getDot() - editor.getCaret().getMark());
        return prepareHTMLSelection(pos, len);
    }

    /** Returns selected text and corresponding HTML element for styled-text associated with this pad.
     *
     * @param pos start position for selection.
     * @param len length of selection.
     * @return selected text and corresponding HTML element for styled-text associated with this pad.
     */
    public PadSelection prepareHTMLSelection(int pos, int len) {
        // If getText throws, the plain text stays empty and the HTML stays the empty html element.
        // If only getHTML throws, the text is kept with that default HTML. Non-ASCII characters in
        // the HTML are always escaped, the reverse of the unescape in PasteActionHandler.
        String data = "";
        @NonNls String html_data = "<html></html>";
        try {
            StyledDocument doc = getDocument();
            data = doc.getText(pos, len);
            html_data = PadHelper.getInstance().getHTML(getDocument(), pos, len);
        } catch (BadLocationException ex) {
            log.error(ex.getMessage(), ex);
        }
        return new PadSelection(data, PadHelper.escapeNonASCIISymbols(html_data));
    }

    /**
     * A block is kept when its attribute set defines at least one of the given names; an empty
     * collection keeps nothing.
     */
    public List<TextBlock> collectTextBlocks(Collection<String> attributes) {
        return collectTextBlocks().stream()
                .filter(block -> {
                    for (String attribute : attributes)
                        if (block.getAttributes().isDefined(attribute))
                            return true;
                    return false;
                })
                .collect(Collectors.toList());
    }

    /**
     * Cuts the document into runs. A block ends where the character attributes change or where a
     * newline is found, and the newline itself is left out of both neighbouring blocks. "ab\ncd"
     * with uniform styling gives "ab" from 0 to 2 and "cd" from 3 to 5. Two newlines in a row add
     * a block with empty text. An empty document returns an empty list.
     */
    public List<TextBlock> collectTextBlocks() {
        List<TextBlock> result = new ArrayList<>();
        StyledDocument doc = getDocument();
        int length = doc.getLength();
        if (length > 0) {
            int blockStart = 0;
            AttributeSet lastAttributes = doc.getCharacterElement(0).getAttributes();
            for (int i = 0; i < length; i++) {
                Element element = doc.getCharacterElement(i);
                AttributeSet attributes = element.getAttributes();
                boolean linefeed = isCRLF(doc, i);
                if (!attributes.isEqual(lastAttributes) || linefeed) {
                    addTextBlock(result, blockStart, i, lastAttributes);
                    blockStart = i + (linefeed ? 1 : 0);
                    lastAttributes = attributes;
                }
            }
            if (blockStart < length)
                addTextBlock(result, blockStart, length, lastAttributes);
        }
        return result;
    }

    /**
     * Only a single "\n" counts as a line break; an offset outside the document gives false.
     */
    private static boolean isCRLF(StyledDocument doc, int offset) {
        try {
            return doc.getText(offset, 1).equals("\n");
        } catch (BadLocationException ignore) {
            return false;
        }
    }

    /**
     * Text with no foreground attribute takes the editor's caret colour. The bounds are the union
     * of the rectangles at every offset from start through end inclusive, shifted by the editor's
     * position in its parent. A BadLocationException adds no block.
     */
    private void addTextBlock(List<TextBlock> accumulator, int startPosition, int endPosition, AttributeSet attributes) {
        try {
            String text = getDocument().getText(startPosition, endPosition - startPosition);
            Color color = (Color) attributes.getAttribute(StyleConstants.ColorConstants.Foreground);
            if (color == null)
                color = editor.getCaretColor();
            Rectangle bounds = editor.modelToView(startPosition);
            for (int i = startPosition; i <= endPosition; i++)
                bounds = mergeBounds(bounds, editor.modelToView(i));
            bounds.y += editor.getBounds().y;
            bounds.x += editor.getBounds().x;
            accumulator.add(new TextBlock(text, attributes, color, bounds));
        } catch (BadLocationException ignore) {
        }
    }

    /**
     * Null rectangles are skipped, and first is enlarged in place and returned. (0,0,5,10) merged
     * with (8,2,4,10) gives left 0, top 0, right 12, bottom 12, which is (0,0,12,12).
     */
    private static Rectangle mergeBounds(Rectangle first, Rectangle second) {
        if (first == null)
            return second;
        if (second == null)
            return first;
        int left = Math.min(first.x, second.x);
        int top = Math.min(first.y, second.y);
        int right = Math.max(first.x + first.width, second.x + second.width);
        int bottom = Math.max(first.y + first.height, second.y + second.height);
        first.x = left;
        first.y = top;
        first.width = right - left;
        first.height = bottom - top;
        return first;
    }

    /**
     * One styled run from collectTextBlocks: its text, attributes, effective colour, and bounds in
     * the editor's parent coordinates.
     */
    public static class TextBlock {
        private final String text;
        private final AttributeSet attributes;
        private final Color color;
        private final Rectangle bounds;

        public TextBlock(String text, AttributeSet attributes, Color color, Rectangle bounds) {
            this.text = text;
            this.attributes = attributes;
            this.color = color;
            this.bounds = bounds;
        }

        public String getText() {
            return text;
        }

        public AttributeSet getAttributes() {
            return attributes;
        }

        public Color getColor() {
            return color;
        }

        public Rectangle getBounds() {
            return bounds;
        }
    }

    /** Helper class, storing data for actions/tooltips, associated with this pad.
     *
     */
    private static class PadActionResource {
        /**
         * name only picks which toolbar field receives the button. command is the action name
         * looked up in commands, and character is the icon font glyph.
         */
        @NonNls String name;
        IconFontCharacter character;
        String tooltip;
        String command;

        private PadActionResource(@NonNls  String name, IconFontCharacter character, String tooltip, @NonNls String command) {
            this.name = name;
            this.character = character;
            this.tooltip = tooltip;
            this.command = command;
        }
    }

    /** Action-handler, sending selected text with corresponding HTML element to system clipboard.
     *
     */
    private class CopyActionHandler extends DefaultEditorKit.CopyAction {

        private static final long serialVersionUID = -8815575230617933915L;

        /** Copies selected text with corresponding HTML element to system clipboard.
         *
         * @param e action event, initiating this copy action.
         */
        public void actionPerformed(ActionEvent e) {
            // Copying needs the editor to be enabled but not editable. The clipboard receives both
            // plain text and escaped HTML, built from the current dot and mark.
            Clipboard clipboard = editor.getToolkit().getSystemClipboard();
            if (editor.isEnabled() && clipboard != null)
                try {
                    clipboard.setContents(prepareHTMLSelection(), null);
                } catch (IllegalStateException e1) {
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                }
        }
    }

    /** Action-handler, moving selected text with corresponding HTML element to system clipboard.
     *
     */
    private class CutActionHandler extends DefaultEditorKit.CutAction {

        private static final long serialVersionUID = -7717034153704410894L;

        /** Sends selected text with corresponding HTML element to system clipboard and removes it from the document.
         *
         * @param e action event, initiating this cut action.
         */
        public void actionPerformed(ActionEvent e) {
            // The selection is removed only after it has been placed on the clipboard. When the
            // editor is read-only or disabled, or the clipboard throws, only error feedback is
            // given.
            Clipboard clipboard = editor.getToolkit().getSystemClipboard();
            if (editor.isEditable() && editor.isEnabled() && clipboard != null)
                try {
                    clipboard.setContents(prepareHTMLSelection(), null);
                    removeSelection();
                } catch (IllegalStateException ex) {
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                }
            else
                UIManager.getLookAndFeel().provideErrorFeedback(editor);
        }
    }

    /** Action-handler, fetching HTML or image from system clipboard and inserting it
     * to document associated with this pad.
     *
     */
    private class PasteActionHandler extends DefaultEditorKit.PasteAction {

        private static final long serialVersionUID = 8293196512121678748L;

        /** Fetches HTML or image from system clipboard and inserts it to document associated with this pad,
         * falling back to the default paste otherwise.
         *
         * @param e action event, initiating this paste action.
         */
        public void actionPerformed(ActionEvent e) {
            // Before reading the clipboard, every focus listener of the editor receives a
            // synthetic focusGained event with id 0.
            if (editor.isEditable() && editor.isEnabled()) {
                Clipboard clipboard = editor.getToolkit().getSystemClipboard();
// todo: FIND or MAKE more elegant solution!!!
                FocusEvent evt = new FocusEvent(editor, 0);
                for (FocusListener listener : editor.getFocusListeners())
                    listener.focusGained(evt);
                try {
                    Transferable content = clipboard.getContents(null);
                    // HTML is preferred over an image. When neither is handled, or any exception
                    // is logged with a beep, execution reaches the default paste at the end.
                    if (content.isDataFlavorSupported(PadSelection.HTML_FLAVOR)) {
                        // Reverses the non-ASCII escaping that prepareHTMLSelection applies when
                        // copying.
                        String html = PadHelper.unescapeNonASCIISymbols(fetchHTML(content));
                        insertHTML(html);
                        return; // no need to apply default action if HTML is accepted!
                    } else if (content.isDataFlavorSupported(PadSelection.IMAGE_FLAVOR)) {
                        // The image action is present only when allowImages was true at
                        // construction; without it the image content goes to the default paste.
                        Action paste_action = editor.getActionMap().get(PASTE_IMAGE_FROM_CLIPBOAD);
                        if (paste_action != null) {
                            paste_action.actionPerformed(e);
                            return; // no need to apply default action if IMAGE is accepted!
                        }
                        // else - default behavior and event-descriptor are not handled.
                    }
                } catch (Exception ex) {
                    log.error("Paste error: " + ex.getMessage(), ex);
                    getToolkit().beep();
                }
                super.actionPerformed(e);
            }
        }
    }

    /** Action-handler pasting image from clipboard into this document/pad.
     *
     */
    private class PasteImageAction extends TextAction {

        private static final long serialVersionUID = 4802388882197834048L;

        /** Constructs this paste-image action.
         *
         */
        private PasteImageAction() {
            super(PASTE_IMAGE_FROM_CLIPBOAD);
        }

        /** Handles image paste-event.
         *
         * @param e paste action/evnet.
         */
        public void actionPerformed(ActionEvent e) {
            // Does nothing when the clipboard holds no image flavour. When it also holds HTML that
            // PadHelper reports as containing an encoded image, that HTML is inserted instead of
            // the raw image. Otherwise the image is wrapped in a PadImage, and any failure is
            // logged with a beep.
            if (editor.isEditable() && editor.isEnabled()) {
                Clipboard clipboard = editor.getToolkit().getSystemClipboard();
                Transferable content;
                try {
                    content = clipboard.getContents(null);
                } catch (IllegalStateException ex) {
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                    return;
                }
                if (content.isDataFlavorSupported(PadSelection.IMAGE_FLAVOR)) {
                    try {
                        if (content.isDataFlavorSupported(PadSelection.HTML_FLAVOR)) {
                            String html = fetchHTML(content);
                            if (PadHelper.containsEncodedImage(html)) {
                                insertHTML(html);
                                return;
                            }
                        }

                        Image source_image = (Image)content.getTransferData(PadSelection.IMAGE_FLAVOR);
                        insertImage(new PadImage(source_image));
                    } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
                        getToolkit().beep();
                    }
                }
            }
        }
    }

    /**
     * A detected value with its half-open document range. endPos has no getter;
     * selectDocumentFragment reads it directly, and the private constructor means only ScratchPad
     * creates entities.
     */
    public static class SelectionEntity {
        private final Object value;

        public Object getValue() {
            return value;
        }

        public int getStartPos() {
            return startPos;
        }

        private final int startPos;
        private final int endPos;

        private SelectionEntity(Object value, int startPos, int endPos) {
            this.value = value;
            this.startPos = startPos;
            this.endPos = endPos;
        }
    }

    /** Helper class, delegating to default handler and updating toolbar button's state for actions, specified in this pad.
     *
     */
    private static class ActionAdapter implements Action {
        /**
         * Wraps whatever action the editor's action map held under the given name when the adapter
         * was built. Every Action method delegates to it, so the NAME and enabled state are the
         * wrapped action's own.
         */
        private final Action action;
        private final ScratchPad   pad;

        private ActionAdapter(ScratchPad pad, @NonNls String action_name) {
            this.pad = pad;
            action = pad.editor.getActionMap().get(action_name);
        }

        @Override
        public Object getValue(String key) {
            return action.getValue(key);
        }

        @Override
        public void putValue(String key, Object value) {
            action.putValue(key, value);
        }

        @Override
        public void setEnabled(boolean b) {
            action.setEnabled(b);
        }

        @Override
        public boolean isEnabled() {
            return action.isEnabled();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            action.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            action.removePropertyChangeListener(listener);
        }

        /** Handles setting/resetting of different styling attributes for specified range of document.
         *
         * @param e action event, initiating this styling action.
         */
        public void actionPerformed(ActionEvent e) {
            // The refresh comes after the style action, and updateButtonsState defers its reading
            // further, so the toggles reflect the attributes as changed by the action.
            action.actionPerformed(e);
            pad.updateButtonsState();
        }
    }
}
