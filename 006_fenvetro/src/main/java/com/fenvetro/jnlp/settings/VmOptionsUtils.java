package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.platform.PlatformAppInfo;

import java.io.File;
import java.io.FileNotFoundException;

final class VmOptionsUtils {

    private VmOptionsUtils() {
    }

    /**
     * The launcher's vmoptions file beside the application.
     *
     * @throws FileNotFoundException when the installation has no such file
     */
    static File getVmOptionsFile() throws FileNotFoundException {
        File file = PlatformAppInfo.getApplicationFile(PlatformAppInfo.getApplicationRoot(), ".vmoptions");
        if (!file.isFile()) {
            throw new FileNotFoundException("vmoptions file not found: " + file.getAbsolutePath());
        }
        return file;
    }
}
