package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.autologin.AutologinRunHelper;
import com.fenvetro.jnlp.settings.UIModule;
import org.junit.jupiter.api.Test;

import java.awt.Dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The start options pass the launcher's autologin helper as DesktopMain hands them on, and
 * the options manager takes the login, the password and the window size from them (the memory
 * options come first, as in DesktopMain; -debug keeps the vmoptions file out).
 */
class StartOptionsTest {
    @Test
    void autologinWithLoginAndPasswordAndSizeReachTheOptions() {
        StartOptionsModel.verifyMinMemory(UIModule.USERGUI, "-debug");
        AutologinRunHelper helper = new AutologinRunHelper(new String[] {"-autologin", "trader", "trader1", "-size", "1200", "800"});
        assertFalse(helper.isAutologinRun());

        UserStartOptionsManager options = new UserStartOptionsManager();
        options.applyJvmArguments(helper.finalizeInitialization());

        assertEquals("trader", options.getLogin());
        assertEquals("trader1", options.getPassword().toString());
        assertEquals(new Dimension(1200, 800), options.getPresetSize());
    }
}
