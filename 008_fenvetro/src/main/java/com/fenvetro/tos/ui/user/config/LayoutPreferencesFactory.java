/*
 * Lazily sets up the shared layout root on first access and fills it from the layout file, or from
 * a ".bak" copy beside it when the main file is missing. The field is set to
 * LayoutPreferences.root before import, so a failed or partial read still returns that root with
 * whatever was read. Later calls return the same root without reading again.
 */
package com.fenvetro.tos.ui.user.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class LayoutPreferencesFactory {

    private static Preferences root;

    public static Preferences layoutPreferences() {
        if (root == null) {
            loadIniPreferences();
        }
        return root;
    }

    private static void loadIniPreferences() {
        root = LayoutPreferences.root;

        File file_tmp = LayoutPreferences.PREFERENCES_FILE_NAME;

        if (!LayoutPreferences.PREFERENCES_FILE_NAME.exists()) {
            // When the ".bak" file is also missing, opening it throws, the exception is ignored
            // and the root stays empty.
            file_tmp = new File(LayoutPreferences.PREFERENCES_FILE_NAME.getPath() + ".bak");
        }
        Charset charset = LayoutPreferences.getImportCharset(file_tmp);
        try (InputStream is = new FileInputStream(file_tmp)) {
            root.importPreferences(is, charset);
        } catch (Exception e) {
            // Ignored: root is already created and keeps whatever was imported
        }
    }
}
