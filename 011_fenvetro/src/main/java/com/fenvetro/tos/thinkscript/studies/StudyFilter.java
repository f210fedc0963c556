/*
 * Decides per study name whether a study passes; ANY accepts every name, including null.
 */
package com.fenvetro.tos.thinkscript.studies;

/** Filters studies by their names.
 *
 */
public interface StudyFilter {

    public static final StudyFilter ANY = new StudyFilter() {
        @Override
        public boolean accept(String studyName) {
            return true;
        }
    };

    public boolean accept(String studyName);
}
