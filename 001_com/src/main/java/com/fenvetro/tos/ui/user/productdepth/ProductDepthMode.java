/*
 * The two product depth modes, each with the string id used when persisting it; KEY is the context
 * property that carries the current mode between the header and the layout.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.KeyId;

public enum ProductDepthMode implements KeyId<String> {
	OPTIONS("OPTIONS"),
	FUTURES("FUTURES");

    public static final PropertyKey<ProductDepthMode> KEY = new PropertyKey<>(ProductDepthMode.class);

    ProductDepthMode(String id) {
        this.id = id;
    }

    private final String id;

    @Override
	public String getId() {
		return id;
	}

	/**
	 * Linear scan comparing ids; a null or unknown id matches nothing and throws
	 * IllegalArgumentException.
	 */
	public static ProductDepthMode findById(String item) {
		for (ProductDepthMode element : ProductDepthMode.values())
			if (element.getId().equals(item)) {
				return element;
			}

		throw new IllegalArgumentException("No id for ProductDepthMode.id." + item);

	}
}
