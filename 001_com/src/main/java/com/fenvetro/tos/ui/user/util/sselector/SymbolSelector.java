/*
 * Builds a symbol entry widget: a combo-box editor with an optional watch-list button and a
 * symbol-group button. It keeps the context's SymbolProperty in step with what the user types.
 * Enter in the editor goes through setSymbolFromField, which validates the text and writes the
 * property. Property changes return through propertyFired, which picks a state, runs the symbol
 * transformers and rewrites the field text. Instrument and futures-spread callbacks later move the
 * state to loaded or not-found, or rewrite the symbol. An EventController guard stops the selector
 * from reacting to its own writes, and static helpers save and restore the symbol, group and watch
 * list id in Preferences.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BalloonTipMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ExchangePermissionUtil;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.ui.user.util.SymbolMarginingSubscriptionTracker;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.WLSubMenuGroup;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Every state change goes through updateState, which also refreshes the placeholder, the
 * loaded-symbol property and the optional change listener, so callbacks never assign the state
 * field directly.
 */
public class SymbolSelector implements PropertyListener, SymbolRecipient,
        FuturesSpreadListener, InstrumentListener, WatchListStateProvider, ActionListener {

    /**
     * The same message serves as the not-found balloon text and as the rejection message returned
     * by ICESymbolValidator.
     */
    public static final String ERROR_MESSAGE = LocalizerHook.getString_u(
            "userbase.util.sselector.SymbolSelector.ErrorMessage",
            "We can't find this symbol");
    public static final String WAIT_ACTION_TEXT = LocalizerHook.getString_u(
            "userbase.util.sselector.SymbolSelector.WaitActionText", "Enter a symbol above");
    public static final String PROGRESS_TEXT = LocalizerHook.getString_u(
            "userbase.util.sselector.SymbolSelector.ProgressText", "Waiting for data...");

    /**
     * Width of the strut placed on the west side of the selector panel, passed to
     * SeahorseBox.createHorizontalStrut.
     */
    private static final float LEFT_GAP = 0.1f;
    /**
     * Per-context override for the waiting-for-input placeholder, written by
     * overrideWaitActionText; when it holds null or an empty string, WAIT_ACTION_TEXT is shown
     * instead.
     */
    private static final PropertyKey<String> WAIT_ACTION_TEXT_KEY = new PropertyKey<>();
    /**
     * Size scheme for the error balloons created in setErrorState; it changes only the popup
     * content vertical margin, to 0.4f.
     */
    private static final ResourceGetter<BalloonTipMenuSizeScheme> BALLOON_SIZE_SCHEME = new SingleResourceGetter<BalloonTipMenuSizeScheme>(
            laf -> new BalloonTipMenuSizeSchemeImpl() {
                @Override
                public float getPopupContentVerticalMargin() {
                    return 0.4f;
                }
            });

    @NonNls
    public static final String SYMBOL_KEY = "SYMBOL";

    /**
     * Stored by setGroup when the group is null or has index 0; getGroup accepts only indexes
     * above 0, so this value reads back as null.
     */
    private static final int UNLINKED_GROUP_VALUE = -1;

    /**
     * A canonized entry equal to this opens the symbol lookup instead of being committed as a
     * symbol.
     */
    private static final String QUESTION_MARK = "?";
    /**
     * Fallback used by getSymbol(Preferences) when the node holds no active symbol.
     */
    private static final String DEFAULT_SYMBOL = "";

    /**
     * Selector that last committed text through setSymbolFromField; setErrorState refocuses the
     * editor only for that instance. The weak reference does not keep a discarded selector from
     * being collected.
     */
    private static WeakReference<SymbolSelector> lastSymbolEntry = null;

    protected final ContextDescriptor cd;
    protected final SymbolSelectorComboBox symbolField;
    protected final JPanel selectorPanel;
    private WatchListButton watchListButton;
    /**
     * When true, a permanent focus loss keeps the typed text. getSelectorComponent and
     * getSymbolSelectorOnly set it to false, while getPresetSymbolSelectorOnly and
     * disableResetOnFocusLost set it to true, so the last of these calls wins.
     */
    private boolean reusable;
    /**
     * Null while no error balloon exists; setErrorState creates it and setNormalState disposes it
     * and sets it back to null.
     */
    protected BalloonTipController balloonTipController;
    /**
     * Holds the constructor's validator combined with ICESymbolValidator, so a symbol must pass
     * both checks.
     */
    protected final SymbolValidator validator;
    protected boolean inside;
    protected final PopupPosition popupPosition;
    private final InstrumentAgent instrumentAgent;
    private final FuturesSpreadTransformer futuresSpreadTransformer;
    private final JComponent symbolGroupActionItem;

    /**
     * Applied in list order to each non-empty symbol in propertyFired; the constructor adds only
     * the futures spread transformer.
     */
    private final List<SymbolTransformer> transformers = new ArrayList<>();
    /**
     * Entered around the selector's own writes to SymbolProperty (the transformed symbol and the
     * not-found reset) so that propertyFired ignores the notifications those writes cause.
     */
    private final EventController internalSymbolUpdate = new EventController();

    /**
     * The text last written by updateSymbolFieldText; a permanent focus loss puts it back into the
     * field.
     */
    private String lastInputText;
    /**
     * Null only until the constructor ends or the first SymbolProperty notification is handled,
     * whichever comes first.
     */
    private SymbolSelectorState state;
    @Nullable
    private SymbolSelectorChangeListener changeListener;
    /**
     * Optional key that mirrors SymbolProperty while the state is LOADED_SUCCESS and holds null in
     * every other state.
     */
    private PropertyKey<String> loadedSymbolProperty;

    /**
     * The shorter constructors fill in defaults step by step: the COMPOSITE validator, a FLOATING
     * popup, a visible link button, no watch-list menu, the REGULAR namespace and local watch
     * lists shown.
     */
    public SymbolSelector(ContextDescriptor cd) {
        this(cd, SymbolValidator.COMPOSITE);
    }

    public SymbolSelector(ContextDescriptor cd, SymbolValidator validator) {
        this(cd, validator, PopupPosition.FLOATING);
    }

    public SymbolSelector(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition) {
        this(cd, validator, popupPosition, true, WatchListMenuMode.NO_MENU);
    }

    public SymbolSelector(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition,
                          boolean linkButtonVisible, WatchListMenuMode watchlistMenuMode)
    {
        this(cd, validator, popupPosition, linkButtonVisible, watchlistMenuMode, InstrumentNamespace.REGULAR);
    }

    public SymbolSelector(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition,
                          boolean linkButtonVisible, WatchListMenuMode watchlistMenuMode,
                          InstrumentNamespace namespace) {
        this(cd, validator, popupPosition, linkButtonVisible, watchlistMenuMode, namespace, true);
    }

    public SymbolSelector(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition,
                          boolean linkButtonVisible, WatchListMenuMode watchlistMenuMode,
                          InstrumentNamespace namespace, boolean showLocal)
    {
        this.cd = cd;
        // The agent is created first because the ICESymbolValidator inside the composite validator
        // needs it for instrument lookups.
        this.instrumentAgent = new InstrumentAgent(cd);
        this.validator = new SymbolValidator.CompositionValidatror(validator, new ICESymbolValidator(instrumentAgent));
        JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "SymbolSelector.3");
        // The combo receives the validator argument as given, while this.validator keeps the
        // composite used by processSymbol, setSymbolFromField and the lookup's accept options. The
        // ContentPanelUpdater fills contentPanel whenever the popup opens.
        symbolField = createSymbolSelectorCombo(cd, validator, popupPosition, contentPanel,
                new ContentPanelUpdater(contentPanel), namespace);
        // Any text insert or removal in the editor drops a displayed watch list, unless the
        // watch-list button is itself changing the text.
        symbolField.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            private void onChange() {
                if (watchListButton != null && !watchListButton.isWatchListUpdating()) {
                    // Deferred because clearWatchListSelection sets the field text, and a Swing
                    // document cannot be changed from inside its own listener notification.
                    Threads.invokeLater(SymbolSelector.this::clearWatchListSelection);
                }
            }
        });
        // The panel passes focus requests on to the combo, so callers that focus the panel land in
        // the editor.
        selectorPanel = (JPanel) UIName.set(new JPanel(new BorderLayout()) {
            @Override
            public void requestFocus() {
                symbolField.requestFocus();
            }
        }, "SymbolSelector.4");
        selectorPanel.add(SeahorseBox.createHorizontalStrut(LEFT_GAP), BorderLayout.WEST);
        selectorPanel.add(symbolField, BorderLayout.CENTER);
        JPanel buttonsPanel = new PanelWithSeparators.HorizontalLayoutPanel();
        selectorPanel.add(buttonsPanel, BorderLayout.EAST);
        // Without a menu the button is never created, so watchListButton stays null and
        // isWatchListSet returns false. EnumSet.of returns a mutable set, which lets LOCAL be
        // added below.
        if (watchlistMenuMode != WatchListMenuMode.NO_MENU) {
            Set<WLSubMenuGroup> subMenus = EnumSet.of(
                    WLSubMenuGroup.NONE_ITEM,
                    WLSubMenuGroup.PUBLIC_AND_DYNAMIC,
                    WLSubMenuGroup.SIMPLE_AND_INDUSTRIES,
                    WLSubMenuGroup.MIDNIGHT_TRADER,
                    WLSubMenuGroup.SOCIAL_MEDIA);
            if (showLocal) {
                subMenus.add(WLSubMenuGroup.LOCAL);
            }
            watchListButton = UIName.set(
                    new WatchListButton(
                            cd,
                            this,
                            selectorPanel,
                            watchlistMenuMode,
                            subMenus),
                    "SymbolSelector.5");
            buttonsPanel.add(watchListButton);
        }
        // The group button is always created, so getGroupButton never returns null, but it is
        // added to the panel only when linkButtonVisible is true.
        symbolGroupActionItem = createSymbolGroupButton(cd);
        if (linkButtonVisible) {
            buttonsPanel.add(symbolGroupActionItem);
        }
        // Enter in the editor reaches actionPerformed, which commits the typed text interactively.
        symbolField.addEditorActionListener(this);
        symbolField.addEditorFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus lets a new entry replace the old one; this is
                // skipped while a watch list name is shown.
                if (!isWatchListSet()) {
                    symbolField.selectAll();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // On a permanent focus loss the field shows the last accepted text again,
                // unless a watch list is shown or the selector is reusable.
                if (!e.isTemporary() && !isWatchListSet() && !reusable) {
                    symbolField.setText(lastInputText);
                }
            }
        });
        // A second focus listener on both the editor and the group button hides the error balloon
        // on focus loss and shows it again on focus gain.
        symbolField.addEditorFocusListener(new BallonHidingFocusAdapter());
        symbolGroupActionItem.addFocusListener(new BallonHidingFocusAdapter());

        instrumentAgent.setListener(this);

        // The spread agent is not kept in a field; only the transformer that wraps it holds on to
        // it, and this selector receives its spreadsUpdated callbacks.
        FuturesSpreadAgent futuresSpreadAgent = new FuturesSpreadAgent(cd);
        futuresSpreadAgent.setListener(this);

        futuresSpreadTransformer = new FuturesSpreadTransformer(futuresSpreadAgent);
        transformers.add(futuresSpreadTransformer);

        // Transformers and agents are set up before this registration because propertyFired, which
        // this listener drives, relies on them.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        if (watchListButton != null) {
            // Group changes only clear the watch-list selection, so the listener is needed only
            // when the watch-list button exists.
            cd.addListener(SymbolGroupProperty.KEY, this);
        }
        // Up and Down in the editor are bound to the action that opens the symbol lookup.
        initializeInputMap(symbolField.getEditorInputMap());
        initializeActionMap(symbolField.getEditorActionMap());
        SymbolMarginingSubscriptionTracker.install(cd);
        this.popupPosition = popupPosition;
        // Runs after all listeners are registered and sets WAIT_INPUT only when no earlier
        // SymbolProperty notification has set a state.
        if (state == null) {
            updateState(SymbolSelectorState.WAIT_INPUT);
        }
    }

    /**
     * Overridable factory for the group (link) button.
     */
    protected FlatDropDownButton createSymbolGroupButton(ContextDescriptor cd) {
        return SymbolGroupActionItem.createSymbolGroupButton(cd);
    }

    /**
     * Overridable factory for the combo box; the selector passes itself as the combo's owner.
     */
    protected SymbolSelectorComboBox createSymbolSelectorCombo(
            ContextDescriptor cd,
            SymbolValidator validator,
            PopupPosition popupPosition,
            JPanel contentPanel,
            ContentPanelUpdater updater,
            InstrumentNamespace namespace) {
        return UIName.set(new SymbolSelectorComboBox(cd, validator,
                popupPosition, this, contentPanel, updater, namespace), "SymbolSelector.1");
    }

    public final SymbolSelectorState getState() {
        return state;
    }

    public final void setChangeListener(@Nullable SymbolSelectorChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Does nothing when no change listener is set; otherwise the listener gets a fresh event on
     * each state update.
     */
    private void fireStateChanged() {
        if (changeListener == null) {
            return;
        }
        SymbolSelectorChangeEvent changeEvent = new SymbolSelectorChangeEvent(this);
        changeListener.stateChanged(changeEvent);
    }

    /**
     * Order matters: the state is stored first, so the not-found handling and
     * updateLoadedSymbolProperty see the new state. On not-found, the symbol is cleared under the
     * guard, and the loaded property then gets null.
     */
    private void updateState(SymbolSelectorState state) {
        this.state = state;
        if (state == SymbolSelectorState.LOADED_NOT_FOUND) {
            showNotFoundError();
        }
        updateLoadedSymbolProperty();
        updatePlaceholder();
        fireStateChanged();
    }

    /**
     * WAIT_INPUT shows the input prompt, WAIT_DATA shows the progress text with animation, and
     * both loaded states clear the text and stop the animation.
     */
    private void updatePlaceholder() {
        switch (state) {
            case WAIT_INPUT:
                String waitActionText = WAIT_ACTION_TEXT_KEY.getValue(cd);
                if (waitActionText == null || waitActionText.isEmpty()) {
                    waitActionText = WAIT_ACTION_TEXT;
                }
                TosPlaceholderStatusKeyUtil.setText(cd, waitActionText);
                TosPlaceholderStatusKeyUtil.stopAnimation(cd);
                break;
            case WAIT_DATA:
                TosPlaceholderStatusKeyUtil.setText(cd, PROGRESS_TEXT);
                TosPlaceholderStatusKeyUtil.startAnimation(cd);
                break;
            case LOADED_SUCCESS:
            case LOADED_NOT_FOUND:
                TosPlaceholderStatusKeyUtil.clearText(cd);
                TosPlaceholderStatusKeyUtil.stopAnimation(cd);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the field in a normal state: disposes any error balloon and clears the field's error
     * flag.
     */
    private void setNormalState() {
        if (balloonTipController != null) {
            balloonTipController.dispose();
            balloonTipController = null;
        }
        symbolField.setErrorState(false);
    }

    protected void onErrorState() {
        // The balloon is shown only while the field is on screen, but the error flag is set in any
        // case so that a later focus gain can show the balloon.
        if (balloonTipController != null && symbolField.isShowing()) {
            balloonTipController.show(4);
        }
        symbolField.setErrorState(true);
    }

    /**
     * Replaces any existing balloon with a new one that holds the message, selects the field text
     * so the next entry overwrites it, then shows the error.
     */
    public void setErrorState(String message) {
        if (balloonTipController != null) {
            balloonTipController.dispose();
        }
        BalloonTip balloonTip = (BalloonTip) UIName.set(new ErrorBalloonTip(BALLOON_SIZE_SCHEME), "SymbolSelector.2");
        balloonTip.add(UIName.set(new BalloonMultilineLabel(message), "SymbolSelector.6"));
        balloonTipController = new BalloonTipController(balloonTip, symbolField, true);
        symbolField.selectAll();
        onErrorState();
        // Only the selector that last committed text takes focus back, so an error raised
        // elsewhere does not pull focus away from another component.
        if (lastSymbolEntry != null && lastSymbolEntry.get() == this) {
            symbolField.getEditor().getEditorComponent().requestFocus(); // we don't have to propagate focus to field
        }                                         // in case we already got in from somewhere else
    }

    private static void initializeInputMap(InputMap im) {
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "UP");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "DOWN");
    }

    /**
     * One action serves both arrow keys; while the lookup is already visible it does nothing.
     */
    private void initializeActionMap(ActionMap am) {
        Action action = new AbstractAction() {
            private static final long serialVersionUID = 8206306618819607587L;

            public void actionPerformed(ActionEvent e) {
                if (!symbolField.isLookupVisible()) {
                    showSymbolLookupDialog();
                }
            }
        };
        am.put("UP", action);
        am.put("DOWN", action);
    }

    public JComponent getGroupButton() {
        return symbolGroupActionItem;
    }

    /**
     * Returns the whole panel and turns reset-on-focus-loss back on.
     */
    public JPanel getSelectorComponent() {
        reusable = false;
        return selectorPanel;
    }

    public SymbolSelectorComboBox getSymbolSelectorOnly() {
        reusable = false;
        return symbolField;
    }

    /**
     * Shows the given symbol in the field without writing SymbolProperty; lastInputText is updated
     * too, and focus loss will keep the text.
     */
    public JComponent getPresetSymbolSelectorOnly(String symbol) {
        reusable = true;
        symbolField.resetLastSearch();
        updateSymbolFieldText(symbol);
        symbolField.disableSymbolLookupToolTip();
        return symbolField;
    }

    /**
     * Disables field reset on focus lost.
     * By default the symbol selector resets its text if focus is lost. This method allows to disable
     * this behavior to keep the entered text.
     */
    public void disableResetOnFocusLost() {
        reusable = true;
    }

    /**
     * Reads the context property, not the editor text, so it can differ from what is currently
     * typed.
     */
    public String getSymbol() {
        return SymbolProperty.KEY.getValue(cd);
    }

    /**
     * Writes only while the field is on screen; a hidden selector ignores the call. The
     * transformer rewrite and the not-found reset also go through here, so they are skipped while
     * the field is hidden.
     */
    public void setSymbol(String symbol) {
        if (symbolField.isShowing()) {
            SymbolProperty.KEY.setValue(cd, symbol);
        }
    }

    /**
     * Writes the property whether or not the field is visible.
     */
    public void setSymbolIfNotShowing(String symbol) {
        SymbolProperty.KEY.setValue(cd, symbol);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // Drops notifications caused by the selector's own guarded writes.
            if (internalSymbolUpdate.busy()) {
                return;
            }
            clearWatchListSelection();
            String symbol = SymbolProperty.KEY.getValue(cd);
            if (symbol != null && !symbol.isEmpty()) {
                // A composite entry is split into its parts. If all of them are already loaded,
                // the state is decided at once; otherwise the state waits for onInstrumentEvent.
                List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
                if (instrumentAgent.isAlreadyLoaded(symbols)) {
                    updateState(isAllowed(symbols) ? SymbolSelectorState.LOADED_SUCCESS
                            : SymbolSelectorState.LOADED_NOT_FOUND);
                    if (state == SymbolSelectorState.LOADED_NOT_FOUND) {
                        // The not-found path already showed the balloon and cleared the property,
                        // so the typed text stays in the field instead of being overwritten below.
                        return;
                    }
                } else {
                    updateState(SymbolSelectorState.WAIT_DATA);
                }
                // The guard makes the re-entrant notification from setSymbol return at once. For
                // example, if a transformer turns X into Y, the property becomes Y and this call
                // continues with Y for the field text and the MRU list.
                internalSymbolUpdate.enter();
                final String original = symbol;
                for (SymbolTransformer transformer : transformers) {
                    symbol = transformer.transform(symbol);
                }
                if (!Objects.equals(original, symbol)) {
                    setSymbol(symbol);
                }
                internalSymbolUpdate.leave();
            } else {
                // A null or empty symbol means no entry, and the field is then filled from
                // textToShow of that value.
                updateState(SymbolSelectorState.WAIT_INPUT);
            }
            symbolField.hidePopup();
            updateSymbolFieldText(symbol);
            setNormalState();
            symbolField.selectAll();
            if (symbol != null) {
                // Any non-null symbol, including an empty string, is passed to the MRU list.
                MRUSymbolProvider.getInstance().updateMRUList(symbol);
            }
            // Called again because a transformer may have changed the property after updateState
            // last wrote the loaded value.
            updateLoadedSymbolProperty();
        } else if (key == SymbolGroupProperty.KEY) {
            clearWatchListSelection();
        }
    }

    /**
     * Value written to SymbolProperty after a not-found result; this version returns null, which
     * clears the symbol.
     */
    public String getSymbolIfNotExist() {
        return null;
    }

    @Override
    public void processSymbol(String symbol) {
        if (symbol == null) {
            return;
        }
        setNormalState();
        String convertedSymbol = FutureUtil.toTwoDigitNotation(symbol);
        String message = validator.verifySymbol(convertedSymbol);
        if (message != null) {
            Dialogs.showErrorLater(symbolField, message);
        } else {
            setSymbol(convertedSymbol);
        }
    }

    @Override
    public boolean canProcess() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setNormalState();
        setSymbolFromField(true);
    }

    /**
     * This method accepts single symbol event and composite event which contains all symbols in
     * composite as payload. That's why in it set intersection is used instead of usual
     * {@link Collection#contains} or {@link Collection#containsAll}
     */
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // The current parts are compared both as they are (retainAll) and with the exchange
        // dropped (anyMatch); the event is ignored only if neither matches. When only the
        // exchange-free form matches, the kept list is empty, isAllowed returns true and the
        // result depends only on the event type.
        Collection<String> eventSymbols = e.getSymbols();
        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(getSymbol());
        boolean intersectsWithEventSymbols = symbols.stream()
                .map(SymbolUtil::dropExchange)
                .anyMatch(eventSymbols::contains);
        symbols.retainAll(eventSymbols);
        if (symbols.isEmpty() && !intersectsWithEventSymbols) {
            return;
        }
        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR || !isAllowed(symbols)) {
            updateState(SymbolSelectorState.LOADED_NOT_FOUND);
        } else {
            updateState(SymbolSelectorState.LOADED_SUCCESS);
        }
    }

    /**
     * Every symbol's instrument must pass the exchange permission check for the context's user
     * passport; for an empty collection allMatch returns true.
     */
    private boolean isAllowed(Collection<String> symbols) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        return symbols.stream()
                .map(instrumentAgent::getInstrument)
                .allMatch(instrument -> ExchangePermissionUtil.isInstrumentAllowed(instrument, passport));
    }

    /**
     * Shows the balloon, clears the property under the guard so propertyFired ignores the change,
     * then opens the prediction popup on a later event-queue pass.
     */
    private void showNotFoundError() {
        setErrorState(ERROR_MESSAGE);
        internalSymbolUpdate.enter();
        setSymbol(getSymbolIfNotExist());
        internalSymbolUpdate.leave();
        Threads.invokeLater(symbolField::showPredictionPopup);
    }

    /**
     * The arguments are not used; new spread data simply reruns the transformer on the current
     * symbol. This write has no guard, so propertyFired handles the new symbol like any other
     * change.
     */
    @Override
    public void spreadsUpdated(String product, List<String> spreads) {
        String original = getSymbol();
        String converted = futuresSpreadTransformer.transform(original);
        if (!Objects.equals(original, converted)) {
            setSymbol(converted);
        }
    }

    @Override
    public boolean isWatchListSet() {
        return watchListButton != null && watchListButton.isWatchListSet();
    }

    /**
     * Acts only while a watch list name is shown and the button is not updating; it empties the
     * field and resets the button to its default.
     */
    private void clearWatchListSelection() {
        if (isWatchListSet() && watchListButton != null && !watchListButton.isWatchListUpdating()) {
            symbolField.setText("");
            watchListButton.reset();
        }
    }

    /**
     * The text is canonized first. A question mark restores the current symbol and, when
     * interactive, opens the lookup. A validation message becomes a balloon only when interactive;
     * otherwise the symbol is written unless the field is already in an error state.
     */
    public void setSymbolFromField(boolean interactive) {
        String text = symbolField.getText();
        String symbol = Util.canonizeSymbol(text);
        if (QUESTION_MARK.equals(symbol)) {
            if (interactive) {
                symbolField.setText(textToShow(getSymbol()));
                showSymbolLookupDialog();
            }
            symbol = getSymbol();
        }
        if (symbol != null) {
            String message = validator.verifySymbol(symbol);
            if (message != null && interactive) {
                setErrorState(message);
            }
        }
        updateSymbolFieldText(symbol);
        if (!symbolField.isErrorState()) {
            setSymbol(symbol);
        }
        // Marks this selector as the most recent one to commit, which setErrorState checks before
        // taking focus.
        lastSymbolEntry = new WeakReference<>(this);
    }

    /**
     * Clears the symbol (only while the field is showing) and displays the watch list name through
     * setLimitedText instead.
     */
    public void setWatchListAsSymbolField(String watchListName) {
        setSymbol(null);
        symbolField.setLimitedText(watchListName);
    }

    /**
     * Opening the popup makes ContentPanelUpdater build a fresh lookup panel; the last search is
     * reset afterwards.
     */
    protected void showSymbolLookupDialog() {
        symbolField.showPopup();
        symbolField.resetLastSearch();
    }

    public void focusInputField() {
        symbolField.requestFocus();
    }

    public void addKeyListener(KeyListener listener) {
        symbolField.addKeyListener(listener);
    }

    public void addDocumentListener(DocumentListener listener) {
        symbolField.addDocumentListener(listener);
    }

    /**
     * Keeps lastInputText equal to what the field shows, so a focus-loss restore puts back exactly
     * this text.
     */
    private void updateSymbolFieldText(String symbol) {
        symbolField.setText(lastInputText = textToShow(symbol));
    }

    /**
     * Overridable display form; by default it drops the default namespace from the symbol.
     */
    protected String textToShow(String symbol) {
        return FutureUtil.dropDefaultNamespace(symbol);
    }

    /**
     * Writes the current loaded value at once, so a key attached after loading is filled without
     * waiting for the next state change.
     */
    public void setLoadedSymbolProperty(PropertyKey<String> loadedSymbolProperty) {
        this.loadedSymbolProperty = loadedSymbolProperty;
        updateLoadedSymbolProperty();
    }

    private void updateLoadedSymbolProperty() {
        if (loadedSymbolProperty != null) {
            loadedSymbolProperty.setValue(cd,
                    state == SymbolSelectorState.LOADED_SUCCESS ? SymbolProperty.KEY.getValue(cd) : null);
        }
    }

    protected JComponent getWatchListButton() {
    	return watchListButton;
    }

    @Nullable
    public BalloonTipController getBalloonTipController() {
        return balloonTipController;
    }
    
    /**
     * Popup listener that builds a new lookup panel inside the combo's content panel each time the
     * popup opens and destroys it when the popup closes.
     */
    public class ContentPanelUpdater implements PopupMenuListener {
        private final JPanel contentPanel;
        private SymbolLookupDialog symbolLookupDialog;

        public ContentPanelUpdater(JPanel contentPanel) {
            this.contentPanel = contentPanel;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            contentPanel.removeAll();
            String symbol = symbolField.getText();
            // The lookup starts from the current field text and the combo's last search, and it
            // uses the validator's accept options.
            symbolLookupDialog = SymbolLookupDialog.getPanelForCombobox(
                    cd, symbol, symbolField.getLastSearch(), SymbolSelector.this,
                    validator.acceptOptions(), symbolField);
            LAFUtil.updateComponentTreeUI(symbolLookupDialog);
            contentPanel.add(symbolLookupDialog, BorderLayout.CENTER);
            // Focus is requested on a later pass; the null check covers a popup that closed first,
            // since closing sets the field to null.
            Threads.invokeLater(() -> {
                if (symbolLookupDialog != null) { // it could be already closed
                    symbolLookupDialog.requestFocus();
                }
            });
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            contentPanel.removeAll();
            if (symbolLookupDialog != null) {
                symbolLookupDialog.destroy();
                symbolLookupDialog = null;
            }
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    /**
     * Strings starting with "/ES", "/NQ" or "/EB" get weights 1, 2 and 3 and sort in that order
     * when both sides have different weights. All other pairs fall back to TosMath.compare; for
     * example, "/NQ…" against "/ES…" is 2 against 1, so "/ES…" comes first.
     */
    public static final Comparator<String> SYMBOL_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            int w1 = getSymbolWeight(s1);
            int w2 = getSymbolWeight(s2);
            if (w1 >= 0 && w2 >= 0 && w1 != w2)
                return Integer.compare(w1, w2);
            return TosMath.compare(s1, s2);
        }

        private int getSymbolWeight(@NonNls String s) {
            // Only strings of at least three characters that start with a slash can get a weight;
            // everything else gets -1.
            if (s != null && s.length() >= 3 && s.charAt(0) == '/') {
                if (s.startsWith("/ES"))
                    return 1;
                if (s.startsWith("/NQ"))
                    return 2;
                if (s.startsWith("/EB"))
                    return 3;
                return -1;
            }
            return -1;
        }
    };

    public static String getSymbol(Preferences node) {
        return getSymbol(node, DEFAULT_SYMBOL);
    }

    public static String getSymbol(Preferences node, String defaultSymbol) {
        // A stored symbol, or the default, is converted to two-digit notation on the way out.
        String symbol = node.get(PreferencesConstants.ACTIVE_SYMBOL_PROPERTY, defaultSymbol);
        return FutureUtil.toTwoDigitNotation(symbol);
    }

    public static void setSymbol(Preferences node, String symbol) {
        // A null symbol removes the key rather than storing a null value.
        if (symbol != null) {
            node.put(PreferencesConstants.ACTIVE_SYMBOL_PROPERTY, symbol);
        } else {
            node.remove(PreferencesConstants.ACTIVE_SYMBOL_PROPERTY.getName());
        }
    }

    public static SymbolProperty getGroup(Preferences node) {
        // Index 0, the stored unlinked value -1 and indexes beyond GROUPS all read back as null.
        int index = node.get(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY);
        return (index > 0 && index < SymbolProperty.GROUPS.length) ? SymbolProperty.GROUPS[index] : null;
    }

    public static void setGroup(Preferences node, SymbolProperty group) {
        // A null group and a group with index 0 are both stored as UNLINKED_GROUP_VALUE.
        int valueToStore = group != null && group.getIndex() != 0 ? group.getIndex() : UNLINKED_GROUP_VALUE;
        node.put(PreferencesConstants.ACTIVE_SYMBOL_GROUP_PROPERTY, valueToStore);
    }

    public static void restoreSymbol(ContextDescriptor cd, Preferences node, String defaultSymbol) {
        // Writing the context property notifies its listeners, including any selector bound to
        // this context.
        SymbolProperty.KEY.setValue(cd, SymbolSelector.getSymbol(node, defaultSymbol));
    }

    public static void storeSymbol(ContextDescriptor cd, Preferences node) {
        SymbolSelector.setSymbol(node, SymbolProperty.KEY.getValue(cd));
    }

    public static void restoreGroup(ContextDescriptor cd, Preferences node) {
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, SymbolSelector.getGroup(node));
    }

    public static void storeGroup(ContextDescriptor cd, Preferences node) {
        SymbolSelector.setGroup(node, SymbolGroupProperty.KEY.getSymbolGroupKey(cd));
    }

    public static void storeSymbolAndGroup(ContextDescriptor cd, Preferences node) {
        storeSymbol(cd, node);
        storeGroup(cd, node);
    }

    public static void storeSymbolAndGroupWithWatchlist(ContextDescriptor cd, Preferences node) {
        storeSymbolAndGroup(cd, node);
        // The watch list id is written only when it is present; a null id leaves any earlier
        // stored value in the node.
        Integer watchlistId = SymbolFilterProperty.WATCHLIST.getValue(cd);
        if (watchlistId != null) {
            node.put(PreferencesConstants.ACTIVE_SYMBOL_FILTER_PROPERTY, watchlistId);
        }
    }

    public static void restoreSymbolAndGroup(ContextDescriptor cd, Preferences node) {
        restoreSymbolAndGroup(cd, node, "");
    }

    public static void restoreSymbolAndGroup(ContextDescriptor cd, Preferences node, String defaultSymbol) {
        // The group is restored before the symbol, so the symbol is written after the group key is
        // set.
        restoreGroup(cd, node);
        restoreSymbol(cd, node, defaultSymbol);
    }

    public static void restoreSymbolAndGroupWithWatchlist(ContextDescriptor cd, Preferences node) {
        restoreSymbolAndGroup(cd, node, "");
        // After the symbol and group, the stored watch list id is copied into the context's
        // watch-list filter.
        SymbolFilterProperty.WATCHLIST.setValue(cd, node.get(PreferencesConstants.ACTIVE_SYMBOL_FILTER_PROPERTY));
    }

    /**
     * Binds the key to this context before setting it. The override is read the next time the
     * state becomes WAIT_INPUT, so it does not change a placeholder that is already shown.
     */
    public static void overrideWaitActionText(ContextDescriptor cd, String text) {
        cd.bind(WAIT_ACTION_TEXT_KEY);
        WAIT_ACTION_TEXT_KEY.setValue(cd, text);
    }

    /**
     * While the field is in an error state, focus loss hides the balloon and focus gain shows it
     * again through onErrorState.
     */
    private class BallonHidingFocusAdapter extends FocusAdapter {

        @Override
        public void focusLost(FocusEvent e) {
            if (symbolField.isErrorState()) {
                hideErrorBalloon();
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            if (symbolField.isErrorState()) {
                SymbolSelector.this.onErrorState();
            }
        }

        private void hideErrorBalloon() {
            if (balloonTipController != null) {
                balloonTipController.hide();
            }
        }
    }

    /**
     * Rejects a symbol whose instrument fails the exchange permission check for the context's user
     * passport, returning ERROR_MESSAGE, and returns null otherwise. It is an inner class because
     * it reads the selector's context.
     */
    public class ICESymbolValidator extends SymbolValidator {
        private final InstrumentAgent agent;

        public ICESymbolValidator(InstrumentAgent agent) {
            this.agent = agent;
        }

        @Override
        public String verifySymbol(String symbol) {
            if (!ExchangePermissionUtil.isInstrumentAllowed(agent.getInstrument(symbol), UserPassportProperty.lookup(cd))) {
                return ERROR_MESSAGE;
            }
            return null;
        }
    }
}
