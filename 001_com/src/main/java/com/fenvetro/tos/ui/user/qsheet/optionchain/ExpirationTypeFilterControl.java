/*
 * Drives a combo-style filter whose popup offers one check item per expiration style, taking the
 * style list from the futures or non-futures set according to useFuturesTypes. The selector text
 * summarizes the filter's selected styles. It shows "none" for an empty selection, the localized
 * name for a single style, or a generic label for several. Menu item listeners map their localized
 * label back to an ExpirationStyle with parseLocalized, update the filter and then refresh the
 * text. A listener created with a null item is attached to the checkbox and routes the all-types
 * flag through setAllItemsSelected.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.util.ExpirationStyleGuiName;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class represents the filter control for selecting option chains with specific expiration types
 */
public class ExpirationTypeFilterControl extends AbstractComboboxFilterControl {
    public static final String TITLE = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.ExpirationTypeFilterControl.Title", "Exp. types");

    public static final List<ExpirationStyle> EXPIRATIONS_TYPES = Arrays.asList(
            ExpirationStyle.REGULAR, ExpirationStyle.QUARTERLYS, ExpirationStyle.WEEKLYS);

    public static final List<ExpirationStyle> FUTURES_EXPIRATIONS_TYPES = Arrays.asList(ExpirationStyle.REGULAR,
            ExpirationStyle.WEEKLYS, ExpirationStyle.EOM);

    private static final String NONE = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.ExpirationTypeFilterControl.None", "none");
    private static final String SELECTED_EXPIRATIONS_TYPES = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.ExpirationTypeFilterControl.Selected", "Exp. types...");
    private static final String ALL_EXPIRATIONS_TYPES = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.ExpirationTypeFilterControl.All", "All expiration types");

    private final MixedOCFilter dataFilter;
    private boolean useFuturesTypes;

    public ExpirationTypeFilterControl(ActionListener listener, MixedOCFilter dataFilter, boolean useFuturesTypes) {
        // The description is computed by a static helper because instance fields cannot be used
        // before the super call.
        super(TITLE, getDescription(dataFilter, useFuturesTypes), ALL_EXPIRATIONS_TYPES);
        this.dataFilter = dataFilter;
        this.useFuturesTypes = useFuturesTypes;
        createContent();
        addActionListener(listener);
    }

    /**
     * Zero selected gives NONE, and two or more give the generic label. A single style gives its
     * localized name, unless futures mode is on and the style is outside the futures list, e.g.
     * QUARTERLYS, in which case it gives NONE.
     */
    private static String getDescription(MixedOCFilter dataFilter, boolean useFuturesTypes) {
        int size = dataFilter.getSelectedExpirationTypes().size();
        if (size == 0) {
            return NONE;
        } else if (size == 1) {
            ExpirationStyle selected = dataFilter.getSelectedExpirationTypes().iterator().next();
            if (useFuturesTypes && !FUTURES_EXPIRATIONS_TYPES.contains(selected)) {
                return NONE;
            }
            return ExpirationStyleGuiName.getLocalized(selected);
        } else {
            return SELECTED_EXPIRATIONS_TYPES;
        }
    }

    @Override
    public void reset() {
        // The filter's selected styles are cleared before super.reset, unlike resetCheckBox, which
        // leaves them in place.
        dataFilter.clearSelectedExpirationTypes();
        super.reset();
    }

    public void resetCheckBox() {
        super.reset();
    }

    @Override
    protected void initCheckbox() {
        // The listener is attached before setSelected, so setting the initial state can already
        // pass through it.
        checkbox.addItemListener(new ExpirationTypeItemListener(null));
        checkbox.setSelected(!dataFilter.isAllExpirationTypes());
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu expirationTypesMenu = UIName.set(new JPopupMenu(), "ExpirationTypeFilterControl.2");
        // The menu is rebuilt on every call, so it reflects the current selection and the most
        // recent setUsingFuturesTypes value.
        List<ExpirationStyle> types = useFuturesTypes ? FUTURES_EXPIRATIONS_TYPES : EXPIRATIONS_TYPES;
        for (ExpirationStyle expirationType : types) {
            JCheckBoxMenuItem item = UIName.set(
                    new JCheckBoxMenuItem(ExpirationStyleGuiName.getLocalized(expirationType),
                            dataFilter.getSelectedExpirationTypes().contains(expirationType)),
                    "ExpirationTypeFilterControl.1");
            // Each listener is keyed by the same localized label shown on the item, and that label
            // is parsed back to the style when toggled.
            item.addItemListener(new ExpirationTypeItemListener(ExpirationStyleGuiName.getLocalized(expirationType)));
            expirationTypesMenu.add(item);
        }
        return expirationTypesMenu;
    }

    private class ExpirationTypeItemListener extends ComboboxItemListener<String> {
        private ExpirationTypeItemListener(String expirationType) {
            super(expirationType);
        }

        @Override
        protected void addSelectedItem(String item) {
            dataFilter.addSelectedExpirationType(ExpirationStyleGuiName.parseLocalized(item));
            int size = dataFilter.getSelectedExpirationTypes().size();
            // A size of one after adding means this item is the only selection, so its own label
            // is shown.
            if (size == 1) {
                selectedText = item;
            } else {
                selectedText = SELECTED_EXPIRATIONS_TYPES;
            }
            updateSelectorText();
        }

        @Override
        protected void removeSelectedItem(String item) {
            dataFilter.removeSelectedExpirationType(ExpirationStyleGuiName.parseLocalized(item));
            int size = dataFilter.getSelectedExpirationTypes().size();
            if (size == 0) {
                selectedText = NONE;
            } else if (size == 1) {
                ExpirationStyle style = dataFilter.getSelectedExpirationTypes().iterator().next();
                selectedText = ExpirationStyleGuiName.getLocalized(style);
                // In futures mode, a single leftover style outside the futures list, e.g.
                // QUARTERLYS, is shown as NONE, matching getDescription.
                if (useFuturesTypes && !FUTURES_EXPIRATIONS_TYPES.contains(style)) selectedText = NONE;
            } else {
                selectedText = SELECTED_EXPIRATIONS_TYPES;
            }
            updateSelectorText();
        }

        @Override
        protected void setAllItemsSelected(boolean all) {
            // The all-types flag in the filter is set straight from the value passed in.
            dataFilter.setAllExpirationType(all);
        }
    }

    public void setUsingFuturesTypes(boolean useFuturesTypes) {
        // Only the flag changes here. Neither the selector text nor the filter is refreshed, and
        // the new list appears on the next getPopupMenu call.
        this.useFuturesTypes = useFuturesTypes;
    }

    public void resetToRegular() {
        // Only the displayed text changes, and the filter's selected styles stay as they are.
        selectedText = ExpirationStyleGuiName.getLocalized(ExpirationStyle.REGULAR);
        updateSelectorText();
    }
}
