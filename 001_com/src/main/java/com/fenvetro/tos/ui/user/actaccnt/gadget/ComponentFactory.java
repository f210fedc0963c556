package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates the items of the active account gadget by name. A name is either an
 * {@link AccountDisplayingRule} or a {@link NamedComponent} constant name; a list of names is kept
 * as one string, separated like the other configurator lists.
 */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /**
     * Joins the names of the given rules, named components, builders or plain names.
     */
    public static String encode(Object... items) {
        return encode(Arrays.asList(items));
    }

    public static String encode(Iterable<?> items) {
        return ListConfigurator.write(items);
    }

    /**
     * Splits a stored list into names, keeping their order; empty entries are skipped. Names are
     * not checked.
     */
    public static List<String> decode(String items) {
        List<String> names = new ArrayList<>();
        for (String name : items.split(ListConfigurator.SEPARATOR)) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * @throws IllegalArgumentException if the name is neither a rule nor a named component
     */
    public static Builder getComponentBuilder(String name) {
        NamedComponent component = findNamedComponent(name);
        return new Builder(name, component != null ? component.getLabel() : AccountDisplayingRule.valueOf(name).getLabel());
    }

    /**
     * @throws IllegalArgumentException if the name is neither a rule nor a named component
     */
    public static ActiveAccountComponent createComponent(ContextDescriptor cd, String name, GadgetDisplayMode mode) {
        NamedComponent component = findNamedComponent(name);
        if (component == NamedComponent.ACCOUNT_CURRENCY) {
            return new AccountCurrencyComponent(cd, mode);
        } else if (component != null) {
            return new DisplayCurrencyComponent(cd, component, mode);
        }
        AccountDisplayingRule rule = AccountDisplayingRule.valueOf(name);
        if (rule == AccountDisplayingRule.OPTION_BP) {
            return new OptionBpComponent(cd, mode);
        }
        return new AccountSummaryComponent(cd, rule, true, mode);
    }

    private static NamedComponent findNamedComponent(String name) {
        for (NamedComponent component : NamedComponent.values()) {
            if (component.getName().equals(name)) {
                return component;
            }
        }
        return null;
    }

    /**
     * One item offered by the configurator. Builders with the same name are equal, and the name is
     * what gets stored.
     */
    public static class Builder {
        private final String name;
        private final String label;

        private Builder(String name, String label) {
            this.name = name;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Builder && name.equals(((Builder) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
