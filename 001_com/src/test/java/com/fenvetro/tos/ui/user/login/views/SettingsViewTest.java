package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.user.StartOptionsModel;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The login dialog's settings, saved as its Save button does: a proxy port out of range and
 * a memory size that is no number are refused at their fields, and a new maximum memory is written
 * to the vmoptions file and asks for a restart.
 */
class SettingsViewTest {

    @Test
    void invalidSettingsAreRefusedAndANewMemoryLimitIsWritten() throws Exception {
        // The field errors are balloons; .ci/run starts one where none is set.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path vmoptions = Path.of("usergui.vmoptions");
        Files.write(vmoptions, List.of("-Xmx1536m", "-Xms32m"));
        StartOptionsModel.verifyMinMemory(UIModule.USERGUI, "-debug");
        UserStartOptionsManager cfg = new UserStartOptionsManager();
        cfg.loadPropertyFiles();
        // Built as the start-up frame builds the login dialog.
        SettingsView view = StartupUtils.getAndWait(() -> {
            StartupUtils.updateLAF(cfg);
            LoginColorScheme.init(cfg);
            SettingsView settings = new SettingsView();
            settings.copyFrom(cfg);
            return settings;
        });
        JComboBox<?> proxy = combo(view, "SettingsView.4");
        JComboBox<?> maxMemory = combo(view, "SettingsView.6");

        // The view is used on the Swing thread, as the dialog's Save button uses it.
        assertFalse(StartupUtils.getAndWait(() -> {
            proxy.setSelectedItem("localhost:70000");
            return view.copyTo(cfg, true);
        }));
        assertTrue(((ErrorProne) proxy).isErrorState());

        assertFalse(StartupUtils.getAndWait(() -> {
            proxy.setSelectedItem("");
            maxMemory.setSelectedItem("2.5");
            return view.copyTo(cfg, true);
        }));
        assertTrue(((ErrorProne) maxMemory).isErrorState());

        assertTrue(StartupUtils.getAndWait(() -> {
            maxMemory.setSelectedItem("2048");
            return view.copyTo(cfg, true);
        }));
        cfg.store();
        assertTrue(view.needRestart());
        assertTrue(Files.readAllLines(vmoptions).contains("-Xmx2048m"), Files.readAllLines(vmoptions).toString());
    }

    private static JComboBox<?> combo(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JComboBox && name.equals(c.getName()))
                return (JComboBox<?>) c;
            if (c instanceof Container) {
                JComboBox<?> combo = combo((Container) c, name);
                if (combo != null)
                    return combo;
            }
        }
        return null;
    }
}
