package com.norlanex.mdt.binding;

import java.util.Comparator;

/**
 * Orders header names ignoring case. A null name (HttpHeaders gives one for an empty name) comes
 * first and equals only another null.
 */
public class HeaderKeyComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? -1 : 1;
        }
        return first.compareToIgnoreCase(second);
    }
}
