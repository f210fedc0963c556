/*
 * Management interface with one operation that returns the expiration manager's content as text.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.monitoring.MBeanDescription;
import com.fenvetro.monitoring.MBeanOperation;

@MBeanDescription("Expiration manager content")
public interface ExpirationManagerMBean {
    @MBeanOperation(impact = 0x01)
    String expirationManagerContent();
}
