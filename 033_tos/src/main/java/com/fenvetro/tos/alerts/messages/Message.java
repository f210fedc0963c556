package com.fenvetro.tos.alerts.messages;

import com.fenvetro.tos.api.UsedByNGA;

import java.io.Serializable;

/**
 * Marker interface for ANS messages passed to OMS and UWS.
 */
@UsedByNGA
public interface Message extends Serializable {
}
