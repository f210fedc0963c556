/*
 * Provides a symbol entry combo box whose editable editor is a predictive text field. The
 * constructor sets the size scheme, creates the field through createTextField, installs it as the
 * editor and registers it for tooltips. Most public methods forward to that field through
 * getEditorImpl: text, last search, document, focus and action listeners, input and action maps,
 * and plain mode. Plain mode lives in the field's document. setLimitedText turns it on and setText
 * turns it off, so the most recent of the two calls decides how the text is shown.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.dropdowncombo.CustomDropdownComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxArrowButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxEditorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.ActionMap;
import javax.swing.ComboBoxEditor;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Composite component containing a {@link SymbolSelectorPredictiveTextField} as editor and an arrow button.
 * <p>
 * Dynamic symbol predict functionality is encapsulated in the {@code SymbolPredictionsAgent} and
 * {@code SymbolPredictionsListener}.
 *
 * @see SymbolSelectorPredictiveTextField
 */
@SuppressWarnings("WeakerAccess")
public class SymbolSelectorComboBox extends CustomDropdownComboBox {

  /**
   * The lambda gets the current look-and-feel and builds the scheme from it. The editor height and
   * the arrow button height both read the same selector height, so the field and the button always
   * match. Widths are fixed at 9.7 and 1.5 in the scheme's own units. The casts fail with
   * ClassCastException if the look-and-feel's controls size scheme is not a TosControlsSizeScheme.
   */
  public static final ResourceGetter<ComboBoxSizeScheme> SIZE_SCHEME_GETTER =
    new SingleResourceGetter(laf -> new ComboBoxSizeSchemeImpl() {
      @Override
      public TextInputSizeScheme getEditorSizeScheme() {
        return new ComboBoxEditorSizeSchemeImpl() {
          @Override
          public float getHeight() {
            return ((TosControlsSizeScheme)laf.getControlsSizeScheme()).getTosSymbolSelectorSizeScheme().getSelectorHeight();
          }

          @Override
          public Float getWidth() {
            return 9.7f;
          }
        };
      }
      @Override
      public ButtonSizeScheme getArrowButtonSizeScheme() {
        return new ComboBoxArrowButtonSizeSchemeImpl() {
          @Override
          public Float getButtonHeight() {
            return ((TosControlsSizeScheme)laf.getControlsSizeScheme()).getTosSymbolSelectorSizeScheme().getSelectorHeight();
          }

          @Override
          public Float getButtonWidth() {
            return 1.5f;
          }
        };
      }
    });

  private final SymbolSelectorPredictiveTextField textField;

  /**
   * Constructs new symbol selector.
   *
   * @param validator validator of the entered symbol.
   * @param popupPosition position of expanded selector list.
   * @param providerForDD provider of the watch list state (affects tooltip text and drag).
   * @param symbolComponentToBuildOn content panel of the dropdown.
   * @param listener popup menu listener to add.
   */
  public SymbolSelectorComboBox(@NotNull ContextDescriptor cd, @NotNull SymbolValidator validator,
                         PopupPosition popupPosition, WatchListStateProvider providerForDD,
                         @Nullable JPanel symbolComponentToBuildOn,
                         @Nullable PopupMenuListener listener, @Nullable InstrumentNamespace namespace) {
    super(symbolComponentToBuildOn);
    setSizeSchemeGetter(SIZE_SCHEME_GETTER);

    // createTextField is overridable and runs inside this constructor, so an override runs before
    // the subclass's own fields are initialized.
    textField = createTextField(cd, validator, popupPosition, providerForDD, namespace);
    setEditor(textField);
    // Editable mode makes the combo box use the text field for typing instead of showing only the
    // selected item.
    setEditable(true);
    // A click inside the typing area closes an open dropdown panel, so the panel does not cover
    // the field while the user edits.
    getEditorImpl().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        hidePopup();
      }
    });
    addPopupMenuListener(listener);
    // Registration makes Swing ask the field's getToolTipText(MouseEvent) on each hover, so the
    // tip can change between the watch list name and the lookup hint.
    ToolTipManager.sharedInstance().registerComponent(getEditorImpl());
    setArrowButtonToolTip(SymbolLookupDialog.TITLE);
  }

  @NotNull
  protected SymbolSelectorPredictiveTextField createTextField(@NotNull ContextDescriptor cd, @NotNull SymbolValidator validator, PopupPosition popupPosition, WatchListStateProvider providerForDD, @Nullable InstrumentNamespace namespace) {
    // The field is returned with a fixed UI name attached. Overrides must also return a non-null
    // field, because every forwarding method casts the editor to this type.
    return UIName.set(new SymbolSelectorPredictiveTextField(cd, validator, popupPosition, providerForDD, namespace),
      "SymbolSelectorComboBox.1");
  }

  @Override
  public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
    // The item is pushed only when it differs, so an unchanged value does not replace the document
    // text, caret or selection. Objects.equals treats two nulls as equal. A null item clears the
    // field, and a non-String item makes the editor throw IllegalStateException.
    if (!Objects.equals(anEditor.getItem(), anItem))
      anEditor.setItem(anItem);
  }

  public void selectAll() {
    getEditor().selectAll();
  }

  public String getLastSearch() {
    return getEditorImpl().getLastSearch();
  }

  public void resetLastSearch() {
    getEditorImpl().resetLastSearch();
  }

  public String getText() {
    return getEditorImpl().getText();
  }

  public void setText(String text) {
    // Plain mode is switched off before the new text arrives, so the text is shown in the styled
    // form.
    setPlainEditor(false);
    setSelectedItem(text);
    // The text is written straight into the editor after setSelectedItem, so the field shows it
    // even if the selection change does not reach the editor.
    getEditorImpl().setText(text);
  }

  /**
   * Sets text with the editor switched to plain mode.
   *
   * @param text text to set into the field.
   */
  public void setLimitedText(String text) {
    // Plain mode stays on after this call until setText or setPlainEditor(false) switches it off.
    setPlainEditor(true);
    Util.setLimitedText(text, this);
  }

  public void addDocumentListener(DocumentListener listener) {
    getEditorImpl().getDocument().addDocumentListener(listener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    getEditorImpl().getDocument().removeDocumentListener(listener);
  }

  public void disableSymbolLookupToolTip() {
    getEditorImpl().disableSymbolLookupToolTip();
  }

  public InputMap getEditorInputMap() {
    return getEditorImpl().getInputMap();
  }

  public ActionMap getEditorActionMap() {
    return getEditorImpl().getActionMap();
  }

  public boolean isLookupVisible() {
    return getEditorImpl().isLookupVisible();
  }

  public void addEditorFocusListener(FocusListener l) {
    ((Component)getEditor()).addFocusListener(l);
  }

  public void addEditorActionListener(ActionListener l) {
    getEditor().addActionListener(l);
  }

  public SymbolSelectorPredictiveTextField getEditorImpl() {
    // This throws ClassCastException if setEditor has since installed a different kind of editor.
    return (SymbolSelectorPredictiveTextField)getEditor();
  }

  public void setPlainEditor(boolean plaine) {
    getEditorImpl().setPlainMode(plaine);
  }

  public void showPredictionPopup() {
    // This uses the field kept at construction rather than the current editor. It does nothing
    // when the search text is null or empty.
    textField.showPopupExternal();
  }
}
