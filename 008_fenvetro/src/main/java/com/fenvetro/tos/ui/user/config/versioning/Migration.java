/*
 * One configuration upgrade step; migrate rewrites the given DOM document and does nothing by
 * default.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import org.w3c.dom.Document;

public interface Migration {

    default void migrate(Document configuration) {}

}
