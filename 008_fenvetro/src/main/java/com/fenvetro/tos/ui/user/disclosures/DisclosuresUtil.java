/*
 * Decides, from the user passport found in a context, whether a document version counts as new for
 * the user's current domain and segment, by matching against the document's recorded domain and
 * segment pairs.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.data.DocumentDomainSegmentPair;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Set;

public class DisclosuresUtil {

	private DisclosuresUtil() {
	}

	/**
	 * @return true iff document not previously seen with specified parent user segment in corresponding user domain
	 */
	public static boolean isDocumentNewForCurrentSegment(ContextDescriptor cd, Set<DocumentDomainSegmentPair> associatedDomains, int documentVersion) {
		UserPassport passport = UserPassportProperty.lookup(cd);
		// Without a known passport the document is never reported as new.
		if (passport == UndefinedUserPassportHolder.UNDEFINED) return false;

		UserSegment currentUserSegment = passport.getUserSegment();
		// A missing segment is matched as UNDEFINED, so pairs stored under UNDEFINED still apply
		// to such users.
		if (currentUserSegment == null) {
			currentUserSegment = UserSegment.UNDEFINED;
		}

		DomainInfo currentUserDomain = passport.getDomainInfo();
		for (DocumentDomainSegmentPair pair : associatedDomains) {
			// Only the first pair in the set's iteration order with an equal domain and the same
			// segment decides; for example, a parent version of 3 gives true for document version
			// 3 and false for version 4.
			if (pair.getDomain().equals(currentUserDomain) && pair.getSegment() == currentUserSegment) {
				return documentVersion == pair.getParentDocVersion();
			}
		}
		// No pair for this domain and segment means the result is true.
		return true;
	}
}
