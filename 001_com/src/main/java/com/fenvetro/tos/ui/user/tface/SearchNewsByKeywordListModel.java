/*
 * Keeps a most-recent-first list of search keywords in a Swing list model and converts it to and
 * from a comma-separated string. initializeList must be called first, because the model stays null
 * until then.
 */
package com.fenvetro.tos.ui.user.tface;

import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

public class SearchNewsByKeywordListModel {
    private final int maxSize;
    private static final String MOST_RECENT_KEYWORDS_SEPARATOR = ",";
    private DefaultListModel<String> listModel;

    SearchNewsByKeywordListModel(int size) {
        maxSize = size;
    }

    public void initializeList(String mostRecentKeywords) {
        List<String> mostRecentKeywordsList = Arrays.asList(mostRecentKeywords.split(MOST_RECENT_KEYWORDS_SEPARATOR));
        listModel = new DefaultListModel<>();
        mostRecentKeywordsList.forEach(listModel::addElement);
    }

    public DefaultListModel<String> getListModel() {
        return listModel;
    }

    public void updateMostRecentKeywordsListModel(String keyword) {
        if (!keyword.isEmpty()) {
            // Removing first keeps a single copy, at the front. With maxSize 3, adding b to [a, b,
            // c] gives [b, a, c], and then adding d gives [d, b, a] after trimming.
            listModel.removeElement(keyword);
            listModel.add(0, keyword);
        }
        // A maxSize of 0 means no limit. An empty keyword adds nothing but still trims the list.
        if (maxSize != 0) {
            while (listModel.size() > maxSize) {
                listModel.removeElementAt(listModel.size() - 1);
            }
        }
    }

    public String convertListModelToString() {
        StringBuilder resultSet = new StringBuilder();
        for (int i = 0; i < listModel.size(); i++) {
            // Entries are trimmed on output, so [" a", "b"] is saved as "a,b".
            resultSet.append(listModel.get(i).trim());
            if (i != listModel.size() - 1) {
                resultSet.append(MOST_RECENT_KEYWORDS_SEPARATOR);
            }
        }
        return resultSet.toString();
    }

    public List<String> convertStringToList(String listString) {
        return Arrays.asList(listString.split(MOST_RECENT_KEYWORDS_SEPARATOR));
    }

}
