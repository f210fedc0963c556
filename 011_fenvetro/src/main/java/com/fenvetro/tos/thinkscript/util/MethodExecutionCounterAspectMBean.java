/*
 * JMX management interface that exposes the aspect's execution count as a read-only attribute.
 */
package com.fenvetro.tos.thinkscript.util;

public interface MethodExecutionCounterAspectMBean {
	int getCounter();
}
