package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.settings.UIModule;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The check of the saved heap settings that DesktopMain runs before any window. Settings at
 * or above the client's default maximum pass on this machine unchanged (no 'Low memory' exit and
 * no restart), and the login settings' memory choices start at that default.
 */
class StartUpMemoryCheckTest {
    @Test
    void savedHeapSettingsPassTheStartUpCheck() throws Exception {
        Path vmoptions = Path.of("usergui.vmoptions");
        List<String> saved = List.of("-Xmx2048m", "-Xms32m");
        Files.write(vmoptions, saved);

        StartOptionsModel.verifyMinMemory(UIModule.USERGUI);

        assertEquals(saved, Files.readAllLines(vmoptions));
        assertEquals(StartOptionsModel.getDefaultMemoryUsageMax(), StartOptionsModel.MEMORY_USAGE_MAX.getMinValue());
    }
}
