/*
 * A drop-down button lets the user pick any subset of the classic pattern names from a
 * multi-selection popup. On every selection change, the button text is rebuilt through the label
 * builder (all, none, one name, or a count) and the selected set is passed to the listener, if one
 * is set. Closing the popup with nothing selected selects everything again, so an empty choice
 * does not remain after the popup closes.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.util.PopupMenuAdapter;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;

import java.util.Set;
import java.util.function.Consumer;

import javax.swing.event.PopupMenuEvent;

class PatternsDropDownSelector extends DropDownButton {
    private static final String ALL_SELECTED =
        LocalizerHook.getString_u("userbase.scanner.PatternsDropDownSelector.AllSelected", "All selected");
    private static final String NONE =
        LocalizerHook.getString_u("userbase.scanner.PatternsDropDownSelector.None", "None");
    private static final String SELECTED =
        LocalizerHook.getString_u("userbase.scanner.PatternsDropDownSelector.Selected", "selected");

    /**
     * Stays null until setSelectionListener is called. Until then, selection changes only update
     * the button text.
     */
    private Consumer<Set<ClassicPatternName>> selectionListener;

    PatternsDropDownSelector(Set<ClassicPatternName> selectedItems) {
        // Offers every ClassicPatternName value and then applies the given selection.
        final MultiSelectionModel<ClassicPatternName> selectionModel =
            new MultiSelectionModel(ClassicPatternName.values());
        selectionModel.setSelectedItems(selectedItems);
        final LabelBuilder<ClassicPatternName> labelBuilder = new PatternLabelBuilder();
        // The field is read on each event rather than captured, so a listener set later still
        // receives the changes that follow.
        selectionModel.addAndFireSelectionChangeListener(() -> {
            setText(labelBuilder.getDescription(selectionModel));
            if (selectionListener != null) {
                selectionListener.accept(selectionModel.getSelectedItems());
            }
        });
       MultiSelectionPopupMenu<ClassicPatternName> popupMenu =
           new MultiSelectionPopupMenu<>(selectionModel, labelBuilder, true);
       popupMenu.addPopupMenuListener(new PopupMenuAdapter() {
           @Override
           public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
               // An empty selection is replaced on close: with nothing checked, all items become
               // selected, and the listener above reports the full set.
               if (selectionModel.getSelectedItems().isEmpty()) {
                   selectionModel.setAllSelected(true);
               }
           }
       });
       setPopupMenu(popupMenu);
    }

    void setSelectionListener(Consumer<Set<ClassicPatternName>> selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Fills in the text for each selection state of the button and the popup items with localized
     * strings and the pattern names.
     */
    private static class PatternLabelBuilder extends DefaultLabelBuilder<ClassicPatternName> {
        @Override
        public String getAll() {
            return ALL_SELECTED;
        }

        @Override
        public String getNone() {
            return NONE;
        }

        @Override
        public String getSingle(ClassicPatternName selected) {
            return selected.getName();
        }

        @Override
        public String getLabel(ClassicPatternName provider) {
            return provider.getName();
        }

        @Override
        public String getMultiple(Set<ClassicPatternName> selected) {
            // The count comes first, then the localized word. For example, 3 chosen patterns with
            // the default text give "3 selected".
            return String.format("%d %s", selected.size(), SELECTED);
        }
    }
}
