/*
 * Declares which disclosures service methods the invoker can call, using a singleton descriptor
 * with one BeanMethod constant per method. Each constant is made by asking INSTANCE to add a
 * method name together with its exact parameter types.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.disclosures.DisclosuresService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Set;

public class DisclosuresDescriptor extends BeanDescriptor {
	/**
	 * Must stay first: the constants below call INSTANCE.addMethod while the class initialises,
	 * and field initialisers run top to bottom, so a lower INSTANCE would still be null.
	 */
	public static final DisclosuresDescriptor INSTANCE = new DisclosuresDescriptor();
	public static final BeanMethod ADD_DOCUMENT = INSTANCE.addMethod("addDocument", new Class[]{DisclosureDocument.class});
	public static final BeanMethod GET_DOCUMENT = INSTANCE.addMethod("getDocument", new Class[]{int.class});
	/**
	 * The string passed, not the constant's name, names the method; this constant carries
	 * getNewDocumentsForCurrentUser.
	 */
	public static final BeanMethod GET_NEW_DOCUMENTS_FOR_USER = INSTANCE.addMethod("getNewDocumentsForCurrentUser", new Class[]{DisclosureCategory.class});
	public static final BeanMethod ACCEPT_DOCUMENT = INSTANCE.addMethod("acceptDocument", new Class[]{int.class});
	public static final BeanMethod LIST_ALL_PUBLISHED_DOCUMENTS_FOR_USER = INSTANCE.addMethod("listAllPublishedDocumentsForCurrentUser", new Class[0]);
	public static final BeanMethod PUBLISH_DOCUMENT = INSTANCE.addMethod("publishDocument", new Class[]{DisclosureDocument.class});
	public static final BeanMethod UNPUBLISH_DOCUMENT = INSTANCE.addMethod("unpublishDocument", new Class[]{DisclosureDocument.class});
	public static final BeanMethod UPDATE_DOCUMENT = INSTANCE.addMethod("updateDocument", new Class[]{DisclosureDocument.class});
	public static final BeanMethod LIST_ALL_DOCUMENTS = INSTANCE.addMethod("listAllDocuments", new Class[0]);
	/**
	 * Parameter order is part of the signature: String, DomainInfo, then a primitive int, so
	 * int.class and not Integer.class.
	 */
	public static final BeanMethod GET_USER_ACCEPTANCE_RECORDS_BY_ROOT = INSTANCE.addMethod("getUserAcceptanceRecordsByRoot", new Class[]{String.class, DomainInfo.class, int.class});
	/**
	 * The method takes two DisclosureDocument arguments, so the type array needs both entries. The
	 * constant's name adds "FOR_DOC", but the method added is updateAssociatedSegments.
	 */
	public static final BeanMethod UPDATE_ASSOCIATED_SEGMENTS_FOR_DOC = INSTANCE.addMethod("updateAssociatedSegments", new Class[]{DisclosureDocument.class, DisclosureDocument.class});
	public static final BeanMethod GET_DOCUMENTS = INSTANCE.addMethod("getDocuments", new Class[]{Set.class});
	public static final BeanMethod GET_USER_DOCUMENT = INSTANCE.addMethod("getUserDocument", new Class[]{int.class});
	public static final BeanMethod RETRIEVE_PUBLISHED_WHILE_USER_WAS_OFFLINE = INSTANCE.addMethod("retrievePublishedWhileUserWasOffline", new Class[0]);
	public static final BeanMethod UPDATE_PLATFORMS = INSTANCE.addMethod("updatePlatforms", new Class[]{DisclosureDocument.class});
	public static final BeanMethod UPDATE_RECURRENCES = INSTANCE.addMethod("updateRecurrences", new Class[]{DisclosureDocument.class});
	public static final BeanMethod STOP_RECURRENCE = INSTANCE.addMethod("stopRecurrence", new Class[]{int.class});

	/**
	 * Protected rather than private, so a subclass may be built besides INSTANCE; the number and
	 * class go to BeanDescriptor unchanged.
	 */
	protected DisclosuresDescriptor() {
		super(53, DisclosuresService.class);
	}
}
