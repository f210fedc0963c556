package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * A run task of the NG OMS as the configuration service returns it
 * ({@link com.fenvetro.tos.access.ConfigurationManagementService#getNgOmsRunTask(String)}).
 */
public class RunTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
