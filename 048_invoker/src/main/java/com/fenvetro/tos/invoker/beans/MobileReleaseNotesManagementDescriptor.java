/*
 * Describes ReleaseNotesManagementService as a BeanDescriptor with methods to get, update and
 * create release notes, and offers registerDescriptor to add INSTANCE to the shared
 * BeanDescriptorRegistry.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanDescriptorRegistry;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.mobile.ReleaseNote;
import com.fenvetro.tos.mobile.ReleaseNoteSearchRequest;
import com.fenvetro.tos.mobile.ReleaseNotesManagementService;

public class MobileReleaseNotesManagementDescriptor extends BeanDescriptor {

	public static final MobileReleaseNotesManagementDescriptor INSTANCE = new MobileReleaseNotesManagementDescriptor();

	private MobileReleaseNotesManagementDescriptor() {
		super(63, "com.fenvetro.tos.mobile.ReleaseNotesManagementService", ReleaseNotesManagementService.class);
	}

	public static final BeanMethod GET_RELEASE_NOTES = INSTANCE.addMethod("getReleaseNotes",
		ReleaseNoteSearchRequest.class);

	public static final BeanMethod UPDATE_RELEASE_NOTES = INSTANCE.addMethod("updateReleaseNotes", ReleaseNote.class);

	public static final BeanMethod CREATE_RELEASE_NOTES = INSTANCE.addMethod("createReleaseNotes", ReleaseNote.class);

	/**
	 * Calling this static method first completes class initialization, so all three BeanMethod
	 * constants exist before INSTANCE is registered. An IllegalStateException from register is
	 * swallowed, so the call returns normally whether or not registration took place, while other
	 * exceptions still propagate.
	 */
	public static void registerDescriptor() {
		try {
			BeanDescriptorRegistry.INSTANCE.register(INSTANCE);
		} catch (IllegalStateException e) {
			// registration failure is ignored
		}
	}
}
