/*
 * Adapts the generic list editor to button keys. Each key appears under its category with its
 * localized label, can be added only once, and is read and written in the same string form that
 * ButtonKey.unpack parses. When the editor is built with showLineItems, configure first rewrites
 * the initial and default lists so that FIRST_LINE leads, SECOND_LINE follows and ORDER_SETUP
 * comes last. The add, remove and drag rules then help keep those markers in place.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.ItemContainer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.util.List;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

class ButtonKeyConfigurator extends ListConfigurator<ButtonKey> {
    public static final String LOOKUP_A_BUTTON = getString_u("userbase.acttrader.ButtonKeyConfigurator.LookupAButton", "Lookup a Button");
    /**
     * Whether configure adds the FIRST_LINE and SECOND_LINE markers to the lists it is given.
     */
    private final boolean showLineItems;

    ButtonKeyConfigurator(ContextDescriptor cd, String title, boolean showLineItems) {
        // The editor window is owned by the detached frame found for this context.
        super(DetachedFrame.lookup(cd), title, LOOKUP_A_BUTTON);
        this.showLineItems = showLineItems;
    }

    @Override
    protected boolean canAdd(ButtonKey item) {
        // Rejects a key that is already in the list, so each button appears at most once.
        return !items.contains(item);
    }

    @Override
    protected List<ButtonKey> readItems(String string) {
        return ButtonKey.unpack(string);
    }

    @Override
    protected String writeItems(List<ButtonKey> items) {
        return ListConfigurator.write(items);
    }

    @Override
    protected ItemContainer<ButtonKey> createContainer(ButtonKey item) {
        return new ItemContainer<ButtonKey>(item, item.getCategory()) {
            @Override
            public String getName() {
                return this.item.getGuiName();
            }
        };
    }

    @Override
    protected boolean canRemove(ButtonKey item) {
        return item != ButtonKey.FIRST_LINE && item != ButtonKey.SECOND_LINE;
    }

    @Override
    protected boolean isDraggable(ButtonKey item) {
        // SECOND_LINE stays draggable; only FIRST_LINE and ORDER_SETUP are pinned.
        return item != ButtonKey.FIRST_LINE && item != ButtonKey.ORDER_SETUP;
    }

    @Override
    protected int getAddIndex(int index, ButtonKey item) {
        if (item == ButtonKey.ORDER_SETUP)
            return items.size();

        // Keep line items (FIRST_LINE, SECOND_LINE and potentially ORDER_SETUP) on the outer edges of the list.
        if (index == 0 && !items.isEmpty() && items.get(0) == ButtonKey.FIRST_LINE)
            index++;
        index = Math.min(index, items.size());
        if (index == items.size() && index != 0) {
            ButtonKey last = items.get(items.size() - 1);
            // insert before a trailing ORDER_SETUP or SECOND_LINE
            if (last == ButtonKey.ORDER_SETUP || last == ButtonKey.SECOND_LINE)
                index--;
        }
        return index;
    }

    @Override
    public void configure(String initialConfig, String configurableItems, String defaultItems, Component relativeTo) {
        // The configurable items pass through unchanged; only the initial and default lists gain
        // the markers.
        if (showLineItems) {
            initialConfig = addLineItems(initialConfig);
            defaultItems = addLineItems(defaultItems);
        }

        super.configure(initialConfig, configurableItems, defaultItems, relativeTo);
    }

    /**
     * config must be non-null. For example, "BUY_MKT;FLAT" becomes
     * "FIRST_LINE;BUY_MKT;FLAT;SECOND_LINE". The checks match substrings of the whole string, not
     * whole names.
     */
    private static String addLineItems(String config) {
        if (!config.startsWith(ButtonKey.FIRST_LINE.name()))
            config = ButtonKey.FIRST_LINE.name() + ";" + config;
        if (!config.contains(ButtonKey.SECOND_LINE.name()))
            config += ";" + ButtonKey.SECOND_LINE.name();
        // If order template setup is present, move it to the end.
        if (config.contains(ButtonKey.ORDER_SETUP.name()) && !config.endsWith(ButtonKey.ORDER_SETUP.name())) {
            config = config.replace(ButtonKey.ORDER_SETUP.name(), "");
            config += ";" + ButtonKey.ORDER_SETUP.name();
        }
        return config;
    }
}
