package com.fenvetro.tos.ui.net;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Loads the client's ini file the way the start-up does, from the class path, and reads its
 * settings back.
 */
class IniFileTest {

    @Test
    void settingsAndVersionAreReadFromTheIniFile() throws IOException, URISyntaxException {
        // The test classes folder is on the class path, where IniFile looks the file up.
        Path classPath = Path.of(IniFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path ini = classPath.resolve("usergui.ini");
        Files.writeString(ini, "build.number=7.2.5\nbuild.date=2026-01-02\n"
            + "ForgotPasswordURL=http://localhost:8080/forgot\n");
        try {
            IniFile.loadIniFile("usergui.ini");
        } finally {
            Files.delete(ini);
        }

        assertEquals("http://localhost:8080/forgot", IniFile.getProperty(IniFile.FORGOT_PASSWORD_URL));
        assertEquals("7.2.5", IniFile.getBuildNumber());
        assertEquals("7", IniFile.getMajorVersionNumber());
    }
}
