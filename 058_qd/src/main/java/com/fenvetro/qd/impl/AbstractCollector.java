package com.fenvetro.qd.impl;

import com.fenvetro.qd.QDCollector;

/**
 * The base of the collectors that keep agents in a field of their own class.
 */
public abstract class AbstractCollector implements QDCollector {
}
