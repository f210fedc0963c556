package com.fenvetro.tos.ui.user.trefis.model;

import java.util.EventListener;

public interface TrefisModelStateListener extends EventListener {
    void stateChanged(TrefisModel.State state);
}
