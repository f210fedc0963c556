package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.connector.IpQdRmiConnector;
import com.fenvetro.tos.ui.net.qdrmi.QDRMIConnection;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * When the heap is critically low the client offers to raise the maximum heap of its
 * vmoptions file by one step (to at least the default maximum); cancelling leaves the file as it
 * was. (Accepting restarts the JVM, which a test cannot.)
 */
class LowMemoryActionTest {

    @Test
    void criticallyLowMemoryOffersAHigherXmx() throws Exception {
        // The offer is a dialog; .ci/run starts one where none is set.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(TosLookAndFeelManager.DARK.createInstance(SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(ControlsSizeSchemes.ROOMY).scaleScheme(ScaleScheme.SMALL).useSystemFonts(false)
            .isEnglishLanguage(true)));
        Path vmoptions = Path.of("usergui.vmoptions");
        Files.write(vmoptions, List.of("-Xmx1024m", "-Xms32m"));
        // The client's connection, not connected: the installer link it asks for stays the default.
        ContextDescriptor cd = new QDRMIConnection(new IpQdRmiConnector("localhost:7002", null), null, null, null)
            .getContextDescriptor();
        cd.bind(MemoryWatchDog.CRITICAL_LOW_MEMORY);
        new LowMemoryAction(cd);

        SwingUtilities.invokeLater(() -> MemoryWatchDog.CRITICAL_LOW_MEMORY.setValue(cd, true));
        Window dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof XmxIncreaseMemoryLimitDialog && w.isShowing()).findFirst().orElse(null);
        }
        assertTrue(dialog != null, "no offer to raise the memory limit");
        assertTrue(text(dialog).orElseThrow().contains("from 1024 Mb to 1536 Mb"), text(dialog).orElseThrow());

        Window offer = dialog;
        SwingUtilities.invokeAndWait(() -> ((DialogContentPane) ((XmxIncreaseMemoryLimitDialog) offer).getContentPane())
            .getCancelButton().doClick());
        assertEquals(List.of("-Xmx1024m", "-Xms32m"), Files.readAllLines(vmoptions));
    }

    private static Optional<String> text(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTextArea)
                return Optional.of(((JTextArea) c).getText());
            if (c instanceof Container) {
                Optional<String> text = text((Container) c);
                if (text.isPresent())
                    return text;
            }
        }
        return Optional.empty();
    }
}
