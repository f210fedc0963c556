/*
 * Reacts to the CRITICAL_LOW_MEMORY context flag by offering the user one remedy. If the heap
 * limit is already at the predefined maximum, it offers the x64 installation where possible. If
 * the BookMap model is in use and its memory action is enabled, it offers that action. Otherwise
 * it offers a dialog that raises the -Xmx limit. The open dialog is held in dialogAction until its
 * dispose calls resetDialogAction. Once a dialog has been shown, this instance offers no more.
 * setXmxAndRestart writes a chosen limit to the VM options and restarts the application.
 */
package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.StartOptionsModel;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemoryAction;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Window;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.UnsupportedLookAndFeelException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LowMemoryAction implements PropertyListener, RequestListener<Request> {
    @NonNls
    private static final Logging log = Logging.getLogging(LowMemoryAction.class);
    private static final String UNABLE_TO_UPDATE_MEMORY_LIMIT = LocalizerHook.getString_u(
        "userbase.selfmonitoring.LowMemoryAction.UnableToUpdateMemoryLimit", "Unable to update memory limit");
    private static final String BOOKMAP_MEMORY_USAGE = LocalizerHook.getString_u(
        "userbase.selfmonitoring.LowMemoryAction.BookmapMemoryUsage", "Bookmap memory usage");

    /**
     * The amount added to the current limit when createDialog proposes a new one, before clamping.
     */
    private static final int MEMORY_INCREASE_STEP = 256; // Mb

    @NonNls
    private static final String X64_VERSION_DOWNLOAD_LINK
        = "https://downloads.example/installer/InstFiles/app_x64_installer.exe";

    private final ContextDescriptor cd;
    private DialogAction dialogAction;
    /**
     * This starts as the built-in link. requestCompleted replaces it with the result of the
     * GET_X64_INSTALLER_URL request, and getInstallerUrl returns whichever value is current.
     */
    private String installerUrl = X64_VERSION_DOWNLOAD_LINK;
    /**
     * Set only after a dialog has been shown and never cleared, so each instance offers at most
     * one dialog.
     */
    private boolean criticalLowMemoryProcessed;

    public LowMemoryAction(ContextDescriptor cd) {
        this.cd = cd;
        cd.addListener(MemoryWatchDog.CRITICAL_LOW_MEMORY, this);
        // The result of this request is delivered to requestCompleted, because this object is both
        // the request's owner and its listener.
        requestInstallerUrl();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // This acts only while the flag is true, nothing has been shown yet, and no dialog is
        // open. If createDialog returns null, both fields stay unchanged, so a later firing of the
        // key tries again.
        if (MemoryWatchDog.CRITICAL_LOW_MEMORY.getValue(cd) && !criticalLowMemoryProcessed && dialogAction == null) {
            // dialogAction is assigned before showing so that a firing of the key during a
            // blocking modal show finds it non-null and is ignored.
            dialogAction = createDialog();
            if (dialogAction != null) {
                dialogAction.showDialogAndPerform();
                criticalLowMemoryProcessed = true;
            }
        }
    }

    @Override
    public void requestCompleted(Request request) {
        // The request is matched by identity against the method constant. Results of any other
        // requests are ignored.
        if (request.getMethod() == ExternalServicesDescriptor.GET_X64_INSTALLER_URL) {
            installerUrl = (String)request.getResult();
        }
    }

    public String getInstallerUrl() {
        return installerUrl;
    }

    private void requestInstallerUrl() {
        (new Request(this, cd, ExternalServicesDescriptor.GET_X64_INSTALLER_URL)).setListener(this).send();
    }

    public void resetDialogAction(DialogAction currentDialogAction) {
        // The identity check stops a stale dialog from clearing a newer one.
        if (dialogAction == currentDialogAction)
            dialogAction = null;
    }

    private DialogAction createDialog() {
        // The limit is read from the VM options file first and from the JVM heap maximum second.
        // If neither gives a value, no dialog is created.
        VmOptionsManager vmOptionsManager = createAndLoadVmOptionsManager();

        Integer xmx = vmOptionsManager.getXmx();
        if (xmx == null) {
            log.error("xmx is absent in vmoptions");
            Long xmxFromJVM = getXmxFromJVM();
            if (xmxFromJVM == null) {
                log.error("Cannot determine xmx from JVM, dialog is not created");
                return null;
            }
            // Converts bytes to megabytes with truncation, e.g. 1073741824 becomes 1024.
            xmx = (int) (xmxFromJVM / 1024 / 1024);
            log.info("xmx determined from JVM, " + xmx + " Mb.");
        }

        int maxPredefinedMemoryUsage = StartOptionsModel.getMaxPredefinedMemoryUsage();
        // At or above the maximum there is nothing left to raise. The only possible offer is the
        // x64 install, and otherwise null is returned.
        if (xmx >= maxPredefinedMemoryUsage) {
            log.warn("xmx is equals or greater than maximum (Set: " + xmx + ", Max: " + maxPredefinedMemoryUsage);
            if (X64BitInstallOfferDialog.canUpdateToX64BitVersion()) {
                log.info("X64 windows with X32 jre detected, show upgrade offer");
                return UIName.set(
                    new X64BitInstallOfferDialog(DetachedFrame.lookup(cd), this), LowMemoryAction.class.getSimpleName() + ".2"
                );
            }

            return null;
        }

        // An effectively final copy of xmx, which the lambdas below need because xmx may have been
        // reassigned above.
        final int currentXmx = xmx;
        Optional<BookMapModel> bookMapModel = BookMapInitializer.lookup(cd);
        if (bookMapModel.isPresent()) {
            BookMapModel model = bookMapModel.get();

            // The BookMap route needs an initialized model, a non-empty subscription cache and an
            // enabled action. In every other case the code falls through to the -Xmx dialog.
            if (model.isInitialized() && !model.isSubscriptionCacheEmpty()) {
                BookMapMemoryAction action
                    = new BookMapMemoryAction(BOOKMAP_MEMORY_USAGE, cd, DetachedFrame.lookup(cd));
                if (action.isEnabled()) {
                    BookMapAnalyticsReporter.lookup(cd)
                        .ifPresent(reporter -> reporter.lowMemoryBookMapDialogShown(currentXmx, action.getNewMemory()));
                    action.setLowMemoryAction(this);
                    return action;
                }
            }
        }

        // The proposal is one step up, capped at the maximum but never below the module's default
        // maximum. Example with max 4096 and default 2048: xmx 1024 gives min(1280, 4096) = 1280,
        // then max(2048, 1280) = 2048. Example with xmx 3968: min(4224, 4096) = 4096.
        int newXmx = Math.max(
            StartOptionsModel.getDefaultMemoryUsageMax(CurrentModuleUtils.getCurrentModule()),
            Math.min(xmx + MEMORY_INCREASE_STEP, maxPredefinedMemoryUsage)
        );
        log.info("offer to update limit from " + xmx + " to " + newXmx + " Mb");

        // Analytics are reported only when a BookMap model exists and is initialized.
        bookMapModel.ifPresent(v -> {
            if (v.isInitialized()) {
                BookMapAnalyticsReporter.lookup(cd)
                    .ifPresent(a -> a.lowMemoryDialogShown(currentXmx, newXmx));
            }
        });

        // The suffixes ".1" and ".2" give the two dialog kinds distinct component names.
        return UIName.set(
            new XmxIncreaseMemoryLimitDialog(
                cd, DetachedFrame.lookup(cd), this, vmOptionsManager, xmx, newXmx
            ), LowMemoryAction.class.getSimpleName() + ".1"
        );
    }

    @Nullable
    private static Long getXmxFromJVM() {
        MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
        if (bean != null) {
            MemoryUsage memoryUsage = bean.getHeapMemoryUsage();
            if (memoryUsage != null) {
                long max = memoryUsage.getMax();

                // MemoryUsage.getMax reports -1 when the maximum is undefined, and that case is
                // mapped to null.
                if (max != -1)
                    return max;
            }
        }

        return null;
    }

    @NotNull
    public static VmOptionsManager createAndLoadVmOptionsManager() {
        VmOptionsManager vmOptionsManager = new VmOptionsManager();
        vmOptionsManager.setCreateNew(false);
        try {
            vmOptionsManager.load();
        } catch (IOException ex) {
            log.error("Cannot load VM options", ex);
        }
        return vmOptionsManager;
    }

    /**
     * The new limit is set in memory first. Then the layout is saved, the options are stored, and
     * the application restarts, in that order. An IOException at any step skips the remaining
     * steps, shows a message and disposes owner.
     */
    public static void setXmxAndRestart(int newXmx, VmOptionsManager vmOptionsManager, ContextDescriptor cd, Window owner) {
        vmOptionsManager.setXmx(newXmx);
        try {
            DesktopUtils.storeLayoutConfig(cd, false, false);
            vmOptionsManager.store(true);
            Platform.getInstance().restartApplication();
        } catch (IOException ex) {
            log.error("Unable to write new value: newXmx=" + newXmx, ex);
            JOptionPane.showMessageDialog(owner, UNABLE_TO_UPDATE_MEMORY_LIMIT);
            owner.dispose();
        }
    }

    /**
     * A manual launcher: it applies the dark look and feel, binds the key, and raises the flag so
     * that the dialog path runs without any real memory shortage.
     */
    public static void main(String... args) throws UnsupportedLookAndFeelException {
        SeahorseLookAndFeelSettings.Builder settingsBuilder = SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(ControlsSizeSchemes.ROOMY)
            .scaleScheme(ScaleScheme.SMALL)
            .useSystemFonts(false)
            .isEnglishLanguage(true);

        LAFUtil.setLookAndFeel(TosLookAndFeelManager.DARK.createInstance(settingsBuilder));

        ContextDescriptor cd = new ContextDescriptor();
        cd.bind(MemoryWatchDog.CRITICAL_LOW_MEMORY);

        new LowMemoryAction(cd);
        MemoryWatchDog.CRITICAL_LOW_MEMORY.setValue(cd, Boolean.TRUE);
    }
}
