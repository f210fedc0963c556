/*
 * Turns typed text into symbol predictions. updateSearch hands the text to a predictions agent,
 * and the agent calls symbolsPredicted back with matches. Matches for the current text fill the
 * preview table model and open the popup. The field also serves as a combo box editor, accepts
 * dropped symbols, starts a copy drag of a valid symbol except in watch-list mode, and uppercases
 * what the user types. lastKey holds the pattern of the last results shown. The styled document
 * stored in model carries the plain-mode switch that the combo box toggles.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsAgent;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsListener;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.predict.PredictiveTextField;
import com.fenvetro.tos.ui.user.util.predict.PreviewTable;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;
import com.fenvetro.tos.util.TosSymbolDescriptor;
import com.fenvetro.util.Pair;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import javax.swing.ComboBoxEditor;
import javax.swing.UIManager;
import javax.swing.text.Document;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Specific implementation of {@code PredictiveTextField} component, supports dynamic filtering of full TOS symbols
 * (symbol + description) based on user-entered text.
 *
 * <h2>Data model</h2>
 * Prediction dynamic data is supplied by the {@code SymbolPredictionsAgent} and processed inside this component.
 *
 * <h2>Tooltips</h2>
 * This component shows a symbol lookup hint as tooltip, which can be disabled with
 * {@link #disableSymbolLookupToolTip()}.
 *
 * @see SymbolSelectorComboBox
 * @see SymbolSelectorStyledDocument
 */
@SuppressWarnings("WeakerAccess")
public class SymbolSelectorPredictiveTextField extends PredictiveTextField
  implements SymbolPredictionsListener, ComboBoxEditor {

  /**
   * getUIClassID returns this key, so UIManager looks up this field's delegate under it instead of
   * the plain text field key.
   */
  @NonNls private static final String UI_CLASS_ID = "SymbolSelectorTextFieldUI";

  private static final String SYMBOL_LOOKUP_TOOLTIP =
    LocalizerHook.getString_u("userbase.util.sselector.SymbolSelectorPredictiveTextField.SymbolLookupTooltip",
        "Type in '?' to pop up symbol lookup frame.");

  private static final String ENTER_SYMBOL =
    LocalizerHook.getString_u("userbase.util.sselector.SymbolSelectorPredictiveTextField.EnterSymbol",
      "Enter symbol");

  private final SymbolValidator validator;
  private final SymbolPredictionsAgent agent;
  private final WatchListStateProvider watchListStateProvider;

  /**
   * This flag only ever changes from true to false, through disableSymbolLookupToolTip.
   */
  private boolean isSymbolLookupToolTipEnabled = true;

  /**
   * This is filled lazily by createDefaultModel, which may run during superclass construction. The
   * field has no initializer, so that early value is not overwritten afterwards.
   */
  private SymbolSelectorStyledDocument model;

  private final SymbolSelectorPreviewTableModel tableModel;
  private final SymbolSelectorPreviewTable table;

  /**
   * This is null until the first accepted prediction, so isTextEqualsLastKey returns false before
   * then.
   */
  private String lastKey;

  SymbolSelectorPredictiveTextField(@NotNull ContextDescriptor cd, @NotNull SymbolValidator symbolValidator,
                                    PopupPosition popupPosition, WatchListStateProvider providerForDD,
                                    InstrumentNamespace namespace) {
    super(cd, popupPosition, namespace);
    tableModel = new SymbolSelectorPreviewTableModel(cd);
    table = new SymbolSelectorPreviewTable(tableModel, this);
    table.setFocusable(false); // do not take focus by popup table show

    validator = symbolValidator;
    watchListStateProvider = providerForDD;

    // create symbol predictions agent and install drop target
    agent = new SymbolPredictionsAgent(cd, namespace);
    // The agent reports results back through symbolsPredicted on this field.
    agent.setListener(this);
    SymbolDropTarget.install(cd, this, validator);

    // install symbol text field drag gesture listener
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dge -> {
      if (providerForDD.isWatchListSet()) {
        return; // D&D is disabled in watchlist mode
      }
      String symbol = getText();
      if (this.validator.verifySymbol(symbol) != null)
        symbol = null;
      if (symbol == null || symbol.isEmpty())
        return;
      SymbolDropTarget.SymbolData symbolData = new SymbolDropTarget.SymbolData(
          this, symbol, -1);
      dge.startDrag(null, new SymbolDropTarget.SymbolTransferable(symbolData));
    });

    // This flag is passed to the agent on every updateSearch call.
    setUseOptionLookup(true);
    setTableBorder(UIManager.getBorder("List.border"));
    setPlaceholderText(ENTER_SYMBOL);
    JUpperCaseTextField.initUpperCaseTextField(this);

    // Dragging the mouse widens any partial selection to the whole text. For example, with "SPY"
    // selected from 1 to 2, the selection becomes 0 to 3, so the whole symbol stays selected.
    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
        String text = getText();
        if (getSelectionStart() != 0 || getSelectionEnd() != text.length()) {
          setSelectionStart(0);
          setSelectionEnd(text.length());
        }
      }
    });
  }

  @Override
  protected Document createDefaultModel() {
    // The same document instance is returned on every call, so plain mode set through setPlainMode
    // survives later calls to this method.
    if (model == null)
      model = new SymbolSelectorStyledDocument(LAFUtil.getCurrent(this));
    return model;
  }

  /**
   * Returns the preview table used by this editor.
   * @return the preview table
   */
  @Override
  public PreviewTable getTable() {
    return table;
  }

  /**
   * Returns the data models used by this preview popup.
   * @return the data model
   */
  @Override
  public PreviewTableModel getTableModel() {
    return tableModel;
  }

  @Override
  public String getUIClassID() {
    return UI_CLASS_ID;
  }

  // ============== ComboBoxEditor ==============

  @Override
  public Component getEditorComponent() {
    return this;
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    // In watch-list mode, the tip is the watch list's name, but only when that list exists and its
    // name differs from the field text. Otherwise the tip falls back to the lookup hint, or to an
    // empty string once the hint is disabled.
    if (watchListStateProvider.isWatchListSet()) {
      // shows watch list name as tooltip
      ContextDescriptor currentContext = cd;
      final int watchListId = SymbolFilterProperty.WATCHLIST.getValue(currentContext);
      WatchList watchList = WatchListAgent.getWatchList(currentContext, watchListId);
      if (watchList != null && !Objects.equals(watchList.getName(), getText())) {
        return watchList.getName();
      }
    }
    return isSymbolLookupToolTipEnabled ? SYMBOL_LOOKUP_TOOLTIP : "";
  }

  public void disableSymbolLookupToolTip() {
    isSymbolLookupToolTipEnabled = false;
  }

  @Override
  public void setItem(Object anObject) {
    // The combo box passes items through here. Null clears the text, Strings replace it, and any
    // other type throws.
    if (anObject == null) {
      setText("");
    } else if (anObject instanceof String) {
      setText((String)anObject);
    } else {
      throw new IllegalStateException("SymbolSelectorPredictiveTextField#setItem() should be called only with String");
    }
  }

  @Override
  public String getItem() {
    return getText();
  }

  /**
   * Marks this text field as a combo box editor before the UI is updated.
   */
  @Override
  public void updateUI() {
    // The client property is set before super.updateUI, so the UI delegate installed by that call
    // can already see it.
    putClientProperty("is_combobox_textfield", Boolean.TRUE);
    super.updateUI();
  }

  public void setPlainMode(boolean plainMode) {
    model.setPlainMode(plainMode);
  }

  public void showPopupExternal() {
    // search for an appropriate symbols using filter
    String text = getSearchText();
    // Only non-empty text starts a search. The popup appears later, when the agent's results
    // arrive in symbolsPredicted.
    if (text != null && !text.isEmpty()) {
      updateSearch(text);
    }
  }

  @Override
  public void symbolsPredicted(String pattern, int limit, Map<String, TosSymbolDescriptor> prediction) {
    // ignore predictions for an outdated pattern
    if (!pattern.equals(getSearchText()))
      return;

    hidePopup();
    lastKey = pattern;
    Collection<Pair<String, TosSymbolDescriptor>> suggestion = new ArrayList<>();
    prediction.forEach((key, value) -> {
      // Keys that are null or end with '#' are left out of the table. The limit argument is not
      // used here.
      if (key != null && !key.endsWith("#"))
        suggestion.add(new Pair<>(key, value));
    });

    tableModel.setData(suggestion);
    fitTableAndShowPopup(1);
  }

  @Override
  protected void updateSearch(String text) {
    // Each call replaces the agent's subscription with the new text.
    agent.setSubscription(text, getUseOptionLookup());
  }

  @Override
  protected boolean isTextEqualsLastKey(String text) {
    // The text must be non-null.
    return text.equals(lastKey);
  }
}
