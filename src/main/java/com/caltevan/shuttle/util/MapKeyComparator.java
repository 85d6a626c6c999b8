package com.caltevan.shuttle.util;

import java.util.Comparator;

/**
 * Sign fields in ascending key order (String.compareTo).
 */
public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }
}
