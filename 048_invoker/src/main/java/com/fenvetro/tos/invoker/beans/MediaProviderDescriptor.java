/*
 * Describes MediaProviderService as a BeanDescriptor with a single no-argument method; the service
 * name comes from getName(), so it follows the interface's class name.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.media.provider.MediaProviderService;

@SuppressWarnings({"unchecked", "unused"})
public class MediaProviderDescriptor extends BeanDescriptor {

	public static final MediaProviderDescriptor INSTANCE = new MediaProviderDescriptor();

	private MediaProviderDescriptor() {
		super(50, MediaProviderService.class.getName(), MediaProviderService.class);
	}

	public static final BeanMethod GET_TDA_TV_URL = INSTANCE.addMethod("getTdaTvUrl");
}
