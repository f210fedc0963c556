/*
 * Rules that decide whether the combined total account counts as green, based on a user passport's
 * green and orange account flags and its user segment. Each constant overrides
 * isTotalAccountGreen, and callers pick one constant and pass it the passport.
 */
package com.fenvetro.tos.clientbase.util;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserSegment;

public enum TotalAccountHandlingStrategy {
    USER_SEGMENT {
        @Override
        protected boolean isTotalAccountGreen(UserPassport passport) {
            // Without green accounts the answer is false whatever the segment is; with them, only
            // a non-null segment managed by TDA gives true.
            if (!passport.hasGreenAccounts()) {
                return false;
            }
            UserSegment segment = passport.getUserSegment();

            return segment != null && segment.isManagedByTda();
        }
    },
    ALL_SAME_COLOR_OR_USER_SEGMENT {
        @Override
        protected boolean isTotalAccountGreen(UserPassport passport) {
            boolean hasGreen = passport.hasGreenAccounts();
            boolean hasOrange = passport.hasOrangeAccounts();
            // Mixed colors defer to the segment. With a single color the result is whether green
            // accounts exist, so a passport with no accounts gives false.
            if (hasGreen && hasOrange) {
                UserSegment segment = passport.getUserSegment();
                return segment != null && segment.isManagedByTda();
            } else {
                return hasGreen;
            }
        }
    },
    ALL_GREEN {
        @Override
        protected boolean isTotalAccountGreen(UserPassport passport) {
            // True whenever no orange accounts exist, including a passport with no accounts at
            // all.
            return !passport.hasOrangeAccounts();
        }
    },
    ALWAYS_ORANGE {
        @Override
        protected boolean isTotalAccountGreen(UserPassport userPassport) {
            return false;
        }
    };

    protected abstract boolean isTotalAccountGreen(UserPassport passport);
}
