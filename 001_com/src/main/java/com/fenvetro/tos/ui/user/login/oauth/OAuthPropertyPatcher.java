/*
 * Listens for user passport changes and resolves a client mode from the passport. When the mode
 * differs from the last one handled, it rewrites the application.oauth.enabled entry in the VM
 * options: CAFE sets it to true, LEGACY sets it to false, SERVER removes it and KEEP leaves it
 * alone. The options are written back only when the value actually changed. Any failure while
 * loading or storing is logged and not rethrown.
 */
package com.fenvetro.tos.ui.user.login.oauth;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.permissions.CafeClientPermissionResolver;
import com.fenvetro.tos.permissions.cafe.CafeClientMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * The class updates property according to received OAuth client mode (CAFE/LEGACY/KEEP/SERVER).
 *
 * The property updated is {@code application.oauth.enabled}
 */
public class OAuthPropertyPatcher implements PropertyListener {
    private static final Logging log = Logging.getLogging(OAuthPropertyPatcher.class);

    private final ContextDescriptor cd;
    private final Supplier<VmOptionsManager> managerSupplier;
    /**
     * Last mode acted on; null until the first fire, so the first resolved mode always differs.
     */
    private CafeClientMode mode;

    /**
     * Installs the property listener into property context and fires it.
     * @param cd context descriptor
     */
    public static void install(ContextDescriptor cd) {
        cd.addAndFireListener(UserPassportProperty.KEY,
            new OAuthPropertyPatcher(cd, VmOptionsManager::getInstanceUsingAppRootSafe)
        );
    }

    /**
     * Takes a supplier rather than a manager, so the options manager is obtained freshly on each
     * mode change.
     */
    OAuthPropertyPatcher(ContextDescriptor cd, Supplier<VmOptionsManager> managerSupplier) {
        this.cd = cd;
        this.managerSupplier = managerSupplier;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Other property keys are ignored.
        if (key != UserPassportProperty.KEY) {
            return;
        }

        CafeClientMode newMode = CafeClientPermissionResolver.resolveNotNull(UserPassportProperty.lookup(cd));
        if (newMode == mode) {
            log.info(String.format("New mode %1$s is equal to old mode %2$s", newMode, mode));
            return;
        }
        log.info(String.format("Old mode was %1$s, new mode is %2$s", mode, newMode));
        // The mode is recorded before the file work, so if that work throws, the next fire with
        // the same mode returns early instead of retrying.
        mode = newMode;

        try {
            VmOptionsManager vmOptionsManager = managerSupplier.get();
            // Reloads from storage every time, so manual edits made since the last change are
            // seen.
            vmOptionsManager.load();

            // Null means the entry is absent.
            Boolean oldValue = vmOptionsManager.getBooleanProperty("application.oauth.enabled");
            log.info(String.format("Old property value is %s", oldValue));

            boolean changed = false;
            switch (mode) {
                case KEEP: // nothing to do
                    log.info("Nothing to do");
                    break;
                case CAFE:
                    // Example: an old value of null or false is replaced with true; an existing
                    // true causes no write.
                    if (!Objects.equals(Boolean.TRUE, oldValue)) { // check in case manual changes
                        vmOptionsManager.setBooleanProperty("application.oauth.enabled", true);
                        changed = true;
                    }
                    break;
                case LEGACY:
                    if (!Objects.equals(Boolean.FALSE, oldValue)) { // check in case manual changes
                        vmOptionsManager.setBooleanProperty("application.oauth.enabled", false);
                        changed = true;
                    }
                    break;
                case SERVER:
                    // If the entry is already absent, nothing changes and no store happens.
                    if (oldValue != null) { // avoid permanent false positive
                        vmOptionsManager.removeBooleanProperty("application.oauth.enabled");
                        changed = true;
                    }
                    break;
            }

            log.info(String.format("Changed is %s", changed));
            if (changed) {
                vmOptionsManager.store(false);
                log.info("File updated");
            }
        } catch (Exception e) {
            log.warn("An exception occurred", e);
        }
    }
}
