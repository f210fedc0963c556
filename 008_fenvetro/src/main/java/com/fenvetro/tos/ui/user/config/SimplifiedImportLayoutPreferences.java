package com.fenvetro.tos.ui.user.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * <p>Layout preferences implementation that imports the stream directly as a node</p>
 *
 */
public class SimplifiedImportLayoutPreferences extends LayoutPreferences {

    /**
     * Skips the inherited import path and hands the stream straight to importNode.
     */
    @Override
    public void importPreferences(InputStream is, Charset charset) throws IOException {
        importNode(is, charset);
    }

}
