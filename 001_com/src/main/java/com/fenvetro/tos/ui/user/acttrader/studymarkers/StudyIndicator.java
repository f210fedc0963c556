package com.fenvetro.tos.ui.user.acttrader.studymarkers;

/**
 * One study shown as price markers in active trader: its name and its position in the list of
 * study values. All plots of the study share one instance.
 */
public class StudyIndicator {

    private final String name;
    private final int index;

    public StudyIndicator(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
