package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;

import java.util.Collection;
import java.util.Map;

/**
 * Common interface for models working with {@link com.fenvetro.tos.props.UserProperty}.
 */
public interface PropertyManager {
    /**
     * Fills the contained selector with the value of the given property.
     *
     *
     * @param properties Property map
     * @param accounts Accounts
     */
    void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts);

    /**
     * @param properties Property map
     *
     * @return Whether the value of the selector differs from the value in the given property map
     */
    boolean isChanged(Map<String, String> properties);

    /**
     * Save the value of the selector to the given property map
     *
     * @param properties Property map
     */
    void saveValue(Map<String, String> properties) throws ParsePropertyException;
}
