/*
 * A static store locked on the class. insert fills a LinkedHashMap per domain, created on first
 * use; getDomainInfo renders one domain as text; reset drops all domains.
 */
package com.zaltevio.face.utilities.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide debug values grouped by domain. A key keeps its first insertion position; a later
 * insert replaces its value.
 */
public class Metric {
    /**
     * Domain order never matters, so a plain HashMap is enough for the outer map.
     */
    private static final Map<String, Map<String, String>> mDomains = new HashMap<>();

    public static synchronized void reset() {
        mDomains.clear();
    }

    public static synchronized void insert(String domain, String key, String value) {
        Map<String, String> values = mDomains.get(domain);
        if (values == null) {
            values = new LinkedHashMap<>();
            mDomains.put(domain, values);
        }
        values.put(key, value);
    }

    /**
     * Returns one "key: value" line per key of the domain, or "" for an unknown domain.
     */
    public static synchronized String getDomainInfo(String domain) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> values = mDomains.get(domain);
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Example: inserting a=1, b=2 and then a=3 gives "a: 3\nb: 2\n", with every line
                // ending in a newline.
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
