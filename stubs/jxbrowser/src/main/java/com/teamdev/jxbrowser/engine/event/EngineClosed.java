// Stand-in for com.teamdev.jxbrowser.engine.event.EngineClosed of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.engine.event;

/**
 * An engine has been closed.
 */
public final class EngineClosed {
}
