/*
 * Contract for producing a configuration string, which may fail with IOException.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.io.IOException;

public interface SharedConfigStringBuilder {
	String buildConfigurationString() throws IOException;
}
