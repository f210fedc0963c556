/*
 * Adds no methods; it only marks the AIMServiceGate contract with the RMI service annotation.
 */
package com.fenvetro.tos.auth.oauth.interfaces;

import com.fenvetro.rmi.RMIServiceInterface;

@RMIServiceInterface
public interface AIMServiceGateService extends AIMServiceGate {
}
