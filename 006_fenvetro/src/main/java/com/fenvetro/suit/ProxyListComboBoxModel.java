package com.fenvetro.suit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * The proxies the user has entered, the latest first, for an editable combo box.
 */
public class ProxyListComboBoxModel extends DefaultComboBoxModel<String> {

    /**
     * Replaces the entries; the selection is cleared.
     */
    public void setProxyList(List<String> proxies) {
        removeAllElements();
        for (String proxy : proxies) {
            addElement(proxy);
        }
        setSelectedItem(null);
    }

    public List<String> getProxyList() {
        List<String> proxies = new ArrayList<>(getSize());
        for (int i = 0; i < getSize(); i++) {
            proxies.add(getElementAt(i));
        }
        return proxies;
    }

    /**
     * Moves the proxy to the top, adding it when new, and selects it. Null and blank values are
     * ignored.
     */
    public void addProxyValue(String proxy) {
        if (proxy == null || proxy.isBlank()) {
            return;
        }
        String value = proxy.trim();
        removeElement(value);
        insertElementAt(value, 0);
        setSelectedItem(value);
    }
}
