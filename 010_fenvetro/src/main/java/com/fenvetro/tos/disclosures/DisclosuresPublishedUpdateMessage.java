package com.fenvetro.tos.disclosures;

import com.fenvetro.tos.data.DocumentDomainSegmentPair;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Class for computing updates in document.
 * Tracks new platforms (which were added) and new documentSegmentPairs (which were added)
 * compared to the previous version of the document.
 * An empty set of platforms in the new document means all platforms.
 */
public class DisclosuresPublishedUpdateMessage extends DisclosuresMessageBase {

	private static final long serialVersionUID = -4132423518740935210L;
	private final String title;
	private final boolean notifyUser;
	private final Set<DocumentDomainSegmentPair> segments;
	private final Set<DisclosurePlatform> platforms;

	private final Set<DocumentDomainSegmentPair> newSegments;
	private final Set<DisclosurePlatform> newPlatforms;

	public DisclosuresPublishedUpdateMessage(DisclosureDocument doc, DisclosureDocument oldDoc) {
		super(doc.getId());

		title = doc.getTitle();
		// A null notification type counts as notify, as in DisclosuresPublishedMessage.
		notifyUser = doc.getUsersNotificationType() != UserNotificationType.DO_NOT_NOTIFY;

		segments = Collections.unmodifiableSet(doc.getAssociatedDomainSegments());
		// Empty platforms widen to all platforms before the comparison below. The old document's
		// set is widened the same way.
		platforms = doc.getPlatforms().isEmpty()
				? EnumSet.allOf(DisclosurePlatform.class) : Collections.unmodifiableSet(doc.getPlatforms());

		newSegments = Collections.unmodifiableSet(CollectionUtils.complement(segments, oldDoc.getAssociatedDomainSegments()));
		newPlatforms = Collections.unmodifiableSet(CollectionUtils.complement(platforms, oldDoc.getPlatforms().isEmpty()
				? EnumSet.allOf(DisclosurePlatform.class) : oldDoc.getPlatforms()));
	}

	/**
	 * A pair counts as added only if it is still covered and either its platform or its segment is
	 * new in this version. A deleted pair is never reported as added.
	 */
	public boolean isAdded(DocumentDomainSegmentPair userPair, DisclosurePlatform platform) {
		if (isDeleted(userPair, platform)) {
			return false;
		}

		return newPlatforms.contains(platform) || newSegments.contains(userPair);
	}

	/**
	 * Deleted means the new document no longer covers the platform or the segment. Since empty
	 * platforms widen to all, empty platforms alone never delete anything.
	 */
	public boolean isDeleted(DocumentDomainSegmentPair userPair, DisclosurePlatform platform) {
		return !platforms.contains(platform) || !segments.contains(userPair);
	}

	public String getTitle() {
		return title;
	}

	public boolean isNotifyUser() {
		return notifyUser;
	}

	@Override
	public String toString() {
		return "DisclosuresPublishedUpdateMSG(" + getDocumentId() + ")";
	}
}
