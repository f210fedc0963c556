/*
 * Helpers for layout configuration files. They read an XML file into a Preferences tree, with
 * version migration and listener callbacks. They also turn layout names into file-name and display
 * forms, and build the platform and login-hash parts of per-user file names.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.user.config.versioning.VersionManager;
import com.fenvetro.tos.util.PlatformUtil;
import com.fenvetro.tos.util.XMLUtils;
import com.fenvetro.util.Base64;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;

public class LayoutConfigUtil {

    @NonNls
    public static final String CONFIGURATION_FILE_EXTENSION = "xml";

    @NonNls
    private static final String QA_EXTENSION = ".qa";
    @NonNls
    private static final String SHA_256_HASHING = "SHA-256";
    @NonNls
    private static final String DEFAULT_HASHING = "default";
    /**
     * A Base64-encoded SHA-256 digest is over 40 characters; only the first 15 are kept.
     */
    private static final int MAX_HASH_LENGTH = 15;

    private static final Logging log = Logging.getLogging(LayoutConfigUtil.class);

    private LayoutConfigUtil() {}

    public static Preferences loadPreferences(File file, PreferencesLoadListener listener) {
        return loadPreferences(file, listener, true);
    }

    @Nullable
    public static Preferences loadPreferences(File file, PreferencesLoadListener listener, boolean returnDefaultConfigOnError) {
        // A missing path or a directory yields an empty tree without calling the listener.
        if (!file.isFile()) {
            return new LayoutPreferences();
        }

        if (log.debugEnabled()) {
            String listenerLog = listener == PreferencesLoadListener.EMPTY ? "EMPTY" : listener.getClass().getSimpleName();
            log.debug("loadPreferences: listener=" + listenerLog + "; returnDefaultConfigOnError=" + returnDefaultConfigOnError + "; file.path=" + file.getPath());
        }

        Throwable error = null;
        try {
            // From here on, the finally block always reports loadFinished, passing the caught
            // IOException or TransformerException, or null otherwise.
            listener.loadStarted(file);
            Document document = (Document) XMLUtils.loadDocument(file);

            // Whitespace-only text nodes are stripped before migration and conversion.
            XMLUtils.removeWhitespaceTextNodes(document);

            String msg = VersionManager.migrateToCurrent(document);

            // A non-null message means migration failed; the listener is told, but loading
            // continues with the document as it stands.
            if (msg != null) {
                listener.migrateToCurrentVersionFailed(file, msg);
            }

            return LayoutPreferences.loadFromXml(document.getDocumentElement());
        } catch (IOException e) {
            error = e;
            // An I/O error is logged and falls through to an empty tree whatever
            // returnDefaultConfigOnError is.
            log.error("Exception while loading file " + file, e);
        } catch (TransformerException e) {
            error = e;
            log.error("Exception while parsing file " + file, e);
            // Only a parse failure with the flag false returns null; otherwise the result is an
            // empty LayoutPreferences.
            if (!returnDefaultConfigOnError) {
                return null;
            }
        } finally {
            listener.loadFinished(file, error);
        }

        return new LayoutPreferences();
    }

    /**
     * @param layoutName Initial Layout Name
     * @return Normalized Layout Name: spaces replaced by underscores, lowered
     */
    public static String normalize(String layoutName) {
        // Example: "My Layout" becomes "my_layout".
        layoutName = layoutName.replace(' ', '_');
        return layoutName.toLowerCase();
    }

    /**
     * @param layoutName Initial Layout Name
     * @return Display Layout Name
     */
    public static String normalizeGUI(String layoutName) {
        // Example: "my_layout" becomes "my layout"; the original case is not restored.
        return layoutName.replace('_', ' ');
    }

    /**
     *
     * @param cd - ContextDescriptor
     * @return Current Platform
     */
    public static String getPlatform(ContextDescriptor cd) {

        String platf = PlatformUtil.getCurrentMode().toString();
        String platformString = null;
        ServerInfo serverInfo = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);

        // Without server info the suffix is QA_EXTENSION; otherwise it is a dot plus the platform
        // enum name. Either way it is appended to the current mode's text.
        if (serverInfo == null) {
            platformString = QA_EXTENSION;
        } else {
            Platform platform = serverInfo.getPlatform();
            platformString = "." + platform.name();
        }
        return platf + platformString;
    }

    public static String getPlatformNew(ContextDescriptor cd) {

        // The newer file naming uses the connection's service name as the platform part.
        return Connection.getServiceName(cd);

    }

    public static String getLoginHash(String login) {
        if (login == null) {
            return null;
        }

        String loginHash;

        try {
            loginHash = Base64.URLSAFE.encode(
                    MessageDigest.getInstance(SHA_256_HASHING)
                            .digest(login.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the DEFAULT_HASHING constant is used, so every login gets
            // the same hash.
            loginHash = DEFAULT_HASHING;
        }

        // For example, a 43-character encoding is cut to its first 15 characters; shorter strings
        // pass unchanged.
        return loginHash.length() > MAX_HASH_LENGTH ? loginHash.substring(0, MAX_HASH_LENGTH) : loginHash;
    }

    public static String normalizeLogin(String login) {
        if (login == null) {
            return null;
        }

        // A qualified login is reduced to its plain login by AuthUtils; other strings pass
        // unchanged, and null returns null.
        if (AuthUtils.isQualifiedLogin(login)) {
            login = AuthUtils.getLogin(login);
        }

        return login;
    }

}
