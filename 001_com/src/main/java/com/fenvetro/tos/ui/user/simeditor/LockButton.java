/*
 * A label that shows a lock state: it starts unlocked, and setLocked keeps the icon in step with
 * the flag.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.JLabel;

public class LockButton extends JLabel {
    private static final SeahorseCharacterIcon LOCK_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.LOCK);

    private static final SeahorseCharacterIcon UNLOCK_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.UNLOCK);

    private boolean locked;

    public LockButton() {
        // Starts with the unlock icon to match locked, which defaults to false.
        super(UNLOCK_ICON);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setIcon(locked ? LOCK_ICON : UNLOCK_ICON);
    }
}
