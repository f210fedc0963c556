/*
 * Reads and writes a context's GlobalParameters through one shared key. The reader returns
 * GlobalParameters.DEFAULT when nothing is stored, while the writer stores whatever it is given.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class GlobalParametersProperty extends PropertyKey<GlobalParameters> {
    public static final GlobalParametersProperty KEY = new GlobalParametersProperty();

    public static GlobalParameters getGlobalParameters(ContextDescriptor cd) {
        GlobalParameters gp = KEY.getValue(cd);
        return gp != null ? gp : GlobalParameters.DEFAULT;
    }

    public static void setGlobalParameters(ContextDescriptor cd, GlobalParameters data) {
        KEY.setValue(cd, data);
    }
}
