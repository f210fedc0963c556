/*
 * Describes the remote methods of AIMServiceGateService as BeanMethod constants, each built by
 * adding a method name and its parameter classes to the single INSTANCE during class
 * initialization.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.auth.oauth.interfaces.AIMServiceGateService;
import com.fenvetro.tos.data.twofactor.TrustedDevice;
import com.fenvetro.tos.enums.AclType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class AIMServiceDescriptor extends BeanDescriptor {
    /**
     * Must stay above the BeanMethod fields: static fields initialize in textual order, so moving
     * it lower leaves INSTANCE null when addMethod runs and class initialization fails.
     */
    public static final AIMServiceDescriptor INSTANCE = new AIMServiceDescriptor();

    public static final BeanMethod GET_REGISTERED_2FA_DEVICES = INSTANCE.addMethod("getRegisteredDevices", String.class, String.class);
    public static final BeanMethod UNREGISTER_2FA_DEVICE = INSTANCE.addMethod("unregisterDevice", String.class, String.class, String.class, TrustedDevice.class);
    public static final BeanMethod UNREGISTER_ALL_2FA_DEVICES = INSTANCE.addMethod("unregisterAllDevices", String.class, String.class, String.class);
    public static final BeanMethod GET_AUTH_HISTORY = INSTANCE.addMethod("getAuthHistory", String.class, String.class, int.class, int.class);

    public static final BeanMethod GET_ACL = INSTANCE.addMethod("getAcl", String.class, String.class);
    public static final BeanMethod UPDATE_ACL = INSTANCE.addMethod("updateAcl", String.class, String.class, AclType.class, boolean.class, String.class);

    private AIMServiceDescriptor() {
        // Passes no service-name string, unlike the other descriptors here.
        super(46, AIMServiceGateService.class);
    }
}
