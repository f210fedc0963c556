/*
 * Decides, one call per bar update, whether an alert fires, and holds its message, sound and type
 * settings. cond compares each bar with the last one recorded in prevBar to tell a tick on the
 * same bar from the next bar. TICK fires on every qualifying call. ONCE fires once and then
 * disables itself. BAR fires at most once per bar. isDone carries the "already fired" state
 * between calls.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.constants.AlertType;

public class LocalAlert {
	public static final String NO_SOUND = "NoSound";

	public static final int UNDEFINED_TYPE = -1;

	/**
	 * Integer.MIN_VALUE means no bar has been recorded. For any ordinary bar, newBar and tick are
	 * then false, so the first call after construction or clear only records the bar and never
	 * fires.
	 */
	private int prevBar             = Integer.MIN_VALUE;
    /**
     * Set when an alert fires. It is cleared by clear, by a new bar under BAR, by a type change
     * and by enabling.
     */
    private boolean isDone          = false;
    private boolean enabled         = true;
    private boolean sendMessage     = true;
    private boolean playSound       = true;

    private String message;
	private int type    = UNDEFINED_TYPE;
	private String sound; // it should take default value from GUI

	public LocalAlert() {
    }

	@Deprecated
	public final boolean getIsDone() {
        return isDone;
    }

	@Deprecated
	public final void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    /**
     * prevBar is not copied, so the target keeps its own bar history.
     */
    public void copy(LocalAlert a) {
        isDone      = a.isDone;
        sendMessage = a.sendMessage;
        playSound   = a.playSound;
        enabled     = a.enabled;
        type        = a.type;
        sound       = a.sound;
        message     = a.message;
    }

	private void shift(int bar) {
	    prevBar = bar;
    }

    /**
     * Returns false without touching any state unless bar is the last real index. Historical bars
     * therefore never fire or move prevBar.
     */
    public boolean cond(int bar, boolean condition, AlertType newType, ScriptDataAccessApi core) {
        if (core.getLastRealIndex() != bar)
            return false;

		// fires only on a tick of the same bar or on the next bar
		boolean newBar = enabled && condition && tickOrNewBar(bar);

		switch (newType) {
		case TICK:
            return testAndShift(newBar, bar);

		// Once it fires, enabled is false, so later calls compute newBar as false. Only
		// setEnabled(true) re-arms it, and that also clears isDone.
		case ONCE :
            boolean result = newBar && !isDone;
			testAndShift(result, bar);
            if (result)
				enabled = false;
			return result;

		// The new-bar check must run before testAndShift moves prevBar. Example: it fires at bar
		// 10, later ticks on 10 are blocked, and the first call at 11 clears isDone and may fire
		// again.
		case BAR :
			if (newBar(bar)) // reset - IsDone - in new bar
                isDone = false;
            return testAndShift(newBar && !isDone, bar);

		default:
            throw new IllegalArgumentException("Invalid alert value.");
        }
    }

    /**
     * The bar is recorded even when nothing fires, so the next tick or new-bar test is made
     * against this call's bar.
     */
    private boolean testAndShift(boolean condition, int bar) {
        shift(bar);

        boolean result = false;
        if (condition) {
            isDone = true;
            result = true;
		}
        return result;
    }

    private boolean tick(int bar) {
	    return bar == prevBar;
    }

	private boolean tickOrNewBar(int bar) {
        return tick(bar) || newBar(bar);
	}

	/**
	 * Matches only the very next bar. If prevBar is 5 and bar is 7, the call counts as neither a
	 * tick nor a new bar and cannot fire, but 7 is still recorded, so bar 8 can fire.
	 */
	private boolean newBar(int bar) {
        return bar == prevBar + 1;
	}

    /**
     * enabled is left as it is, so a ONCE alert that has fired stays disabled after clear.
     */
    public void clear() {
        prevBar = Integer.MIN_VALUE;
        isDone = false;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
		// Changing to a different type re-arms the alert. Setting the same type keeps isDone.
		if (this.type!=type)
			isDone = false;

		this.type = type;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
		if (enabled)
			isDone = false;

        this.enabled = enabled;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

	public boolean isPlaySound() {
		// A sound of "NoSound" in any letter case overrides the playSound flag. A null sound falls
		// through to the flag.
		if (NO_SOUND.equalsIgnoreCase(sound))
			return false;

		return playSound;
	}

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * Goes through the setters, so enabling clears isDone and a type change clears it too. The
     * effective isPlaySound value is copied, so a source with "NoSound" copies playSound as false.
     * Unlike copy, isDone itself is not copied.
     */
    public void copyProperties(final LocalAlert a) {
        setEnabled(a.getEnabled());
        setPlaySound(a.isPlaySound());
        setType(a.getType());
        setSound(a.getSound());
        setMessage(a.getMessage());
		setSendMessage(a.isSendMessage());
    }

    @Override
    public String toString() {
        return "LocalAlert{" +
                "sound='" + sound + '\'' +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", playSound=" + playSound +
                '}';
    }
}
