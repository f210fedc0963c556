/*
 * Stores a list as one string: each element is encoded by the element node and joined with the
 * separator, and decoding splits and decodes each piece. Because String.split treats the separator
 * as a regular expression, the separator must match itself as a pattern; for example, "|" would
 * not.
 */
package com.fenvetro.tos.ui.user.config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListNode<K> extends SimpleNode<List<K>> {

    private final SimpleNode<K> node;
    private final String separator;

    public ListNode(String name, List<K> defValue, SimpleNode<K> node, String separator) {
        super(name, defValue);
        this.node = node;
        this.separator = separator;
    }

    @Override
    protected String encode(List<K> val) {
        return val.stream().map(node::encode).collect(Collectors.joining(separator));
    }

    @Override
    protected List<K> decode(String value) {
        if (value != null) {
            String[] array = value.split(separator);

            // Length 0 only when the value holds nothing but separators, e.g. ",," with ","; an
            // empty string yields one element decoded from "".
            if (array.length == 0) {
                return defValue;
            }

            List<K> result = new ArrayList<>(array.length);
            for (String item : array) {
                result.add(node.decode(item));
            }
            return result;
        }
        return defValue;
    }
}
