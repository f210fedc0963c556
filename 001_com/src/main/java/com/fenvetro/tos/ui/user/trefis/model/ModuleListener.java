/*
 * Callback given TrefisModel's current module, which may be null before loading.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.insightguru.ameritrade.TrefisModule;

public interface ModuleListener {
    void moduleUpdated(TrefisModule trefisModule);
}
