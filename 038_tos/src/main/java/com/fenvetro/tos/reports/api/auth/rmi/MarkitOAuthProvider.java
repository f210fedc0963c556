/*
 * Declares an external remote service under its annotated service name, whose single call
 * asynchronously yields an AuthInfo for a string argument.
 */
package com.fenvetro.tos.reports.api.auth.rmi;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.reports.api.auth.AuthInfo;
import com.fenvetro.tos.rmi.RMIServiceType;
import com.dxfeed.promise.Promise;

@RMIServiceInterface(name = "MarkitOAuthRMIProvider")
@RMIServiceType(RMIServiceType.Type.EXTERNAL)
public interface MarkitOAuthProvider {
	Promise<AuthInfo> getAuthInfo(String opt);
}
