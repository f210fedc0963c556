/*
 * Carries a published document's version, title, notification flag, domain segments and platforms,
 * and exposes the two sets as read-only views.
 */
package com.fenvetro.tos.disclosures;

import com.fenvetro.tos.data.DocumentDomainSegmentPair;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DisclosuresPublishedMessage extends DisclosuresMessageBase {

	private static final long serialVersionUID = -7443927683265946165L;

	private final int version;
	private final String title;
	private final boolean notifyUser;
	private final Set<DocumentDomainSegmentPair> domainSegments;
	private final Set<DisclosurePlatform> platforms;

	public DisclosuresPublishedMessage(int documentId,
									   int version,
									   UserNotificationType userNotificationType,
									   @NotNull Set<DocumentDomainSegmentPair> domainSegments,
									   @NotNull Set<DisclosurePlatform> platforms,
									   @Nullable String title) {
		super(documentId);
		this.version = version;
		this.title = title;
		this.domainSegments = Collections.unmodifiableSet(domainSegments);
		// An empty platform set is widened to every DisclosurePlatform value, so receivers never
		// see an empty set here; a non-empty set is wrapped, not copied, so later changes by the
		// caller stay visible.
		this.platforms = Collections.unmodifiableSet(platforms.isEmpty()
				? EnumSet.allOf(DisclosurePlatform.class) : platforms);
		// Only DO_NOT_NOTIFY turns notification off; SHOW_NOTIFICATION, REQUIRE_EXPLICIT_CONSENT
		// and a null type all yield true.
		notifyUser = userNotificationType != UserNotificationType.DO_NOT_NOTIFY;
	}

	@NotNull
	public Set<DocumentDomainSegmentPair> getDomainSegments() {
		return domainSegments;
	}

	@NotNull
	public Set<DisclosurePlatform> getPlatforms() {
		return platforms;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	public int getVersion() {
		return version;
	}

	public boolean isNotifyUser() {
		return notifyUser;
	}

	@Override
	public String toString() {
		// Prints only the document id.
		return "DisclosuresPublishedMSG(" + getDocumentId() + ")";
	}
}
