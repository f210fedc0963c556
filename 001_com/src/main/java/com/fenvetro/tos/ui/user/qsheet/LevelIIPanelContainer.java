package com.fenvetro.tos.ui.user.qsheet;

/**
 * Extended panel components can have LevelIIPanel
 */
public interface LevelIIPanelContainer {
    LevelIIPanel getLevelIIPanel();
}
