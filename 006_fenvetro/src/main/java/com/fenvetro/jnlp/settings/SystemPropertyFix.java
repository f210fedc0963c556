/*
 * Sets a fixed group of JVM system properties at startup and makes sure the vmoptions file carries
 * the options the application needs. updateSystemProperties writes values into the running JVM and
 * then runs the library path update. updateSystemPropertiesAndVMOptions also loads the vmoptions
 * file and lets fix() amend it. If anything changed, it stores the file and restarts the
 * application with the same arguments.
 */
package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.JavaLibraryPathUpdater;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.OsType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Class collects critical system properties needed for application to properly work.
 * Currently it disables HTTP headers restriction.
 */
public class SystemPropertyFix {
    public static final String PROPERTY_USE_SYSTEM_AA = "awt.useSystemAAFontSettings";
    public static final String PROPERTY_USE_SYSTEM_AA_HRGB = "lcd_hrgb";

    public static final String PROPERTY_ALLOW_RESTRICTED_HEADERS = "sun.net.http.allowRestrictedHeaders";
    public static final boolean PROPERTY_ALLOW_RESTRICTED_HEADERS_VALUE = true;
    static final String PROPERTY_JAVA_2D_METAL = "sun.java2d.metal";
    static final boolean PROPERTY_JAVA_2D_METAL_VALUE = false;


    /**
     * Property to manage High DPI support. It is needed for Windows and Linux OS.
     */
    public static final String PROPERTY_JAVA_2D_UI_SCALE = "sun.java2d.uiScale.enabled";

    /**
     * Written by fix() on HIGH_DPI_DISABLED_OS only when neither the true nor the false form is
     * already present.
     */
    public static final boolean PROPERTY_JAVA_2D_UI_SCALE_DEFAULT_VALUE = false;

    public static final Set<OsType> HIGH_DPI_DISABLED_OS = EnumSet.of(OsType.WINDOWS, OsType.LINUX);

    public static final String PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_OFF = "jxbrowser.linux.deps.check.off";
    static final String PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_DISABLED = "jxbrowser.linux.deps.check.disabled";
    static final boolean PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_DISABLED_VALUE = true;

    /**
     * Allows sending larger QD messages.
     */
    public static final String PROPERTY_QD_MAX_MESSAGE_SIZE = "com.fenvetro.qd.qtp.maxMessageSize";
    /**
     * Written into the vmoptions file as the decimal string of Integer.MAX_VALUE.
     */
    public static final int PROPERTY_QD_MAX_MESSAGE_SIZE_VALUE = Integer.MAX_VALUE;

    /**
     * Hidden constructor.
     */
    private SystemPropertyFix() {
    }

    public static void updateSystemProperties() {
        System.setProperty(PROPERTY_ALLOW_RESTRICTED_HEADERS, String.valueOf(PROPERTY_ALLOW_RESTRICTED_HEADERS_VALUE));
        System.setProperty("connectivity.log.ChatService.getChatUsersDetails.params.threshold", Integer.toString(1));
        // These two properties pin the JAXP factories to the JDK's built-in Xerces classes by
        // name, since JAXP checks the system property before searching for providers.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        System.setProperty("jxbrowser.ipc.external", "true");

        JavaLibraryPathUpdater.checkAndUpdateJavaLibraryPath();
    }

    public static void updateSystemPropertiesAndVMOptions(String... args) {
        updateSystemProperties();
        Logger log = Logger.getInstance();
        try {
            // Errors from finding or loading the file go to the catch below; they are only logged
            // and no restart happens.
            VmOptionsManager vmo = VmOptionsManager.getInstanceUsingAppRoot();
            vmo.load();
            if (vmo.fix()) {
                // Forced store, so the amended options are written out before the restart below.
                vmo.store(true);
                log.out("SystemPropertyFix: VMOptions is updated, need restart.");
                // Restarts with the original arguments so a new JVM starts with the updated
                // options.
                Platform.getInstance().restartApplication(args);
            } else
                log.out("SystemPropertyFix: VMOptions is up-to-date");
        } catch (Exception e) {
            log.out("SystemPropertyFix: Problem while patching VMOptions", e);
        }
    }
}
