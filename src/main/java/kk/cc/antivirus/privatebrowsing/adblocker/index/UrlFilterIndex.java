/*
 * Keeps one lazily created index per rule type, built on RuleMatcher, and records which type is
 * currently active.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.index;

import java.util.EnumMap;
import java.util.Map;

import app.guard.antivirus.privatebrowsing.adblocker.matcher.RuleMatcher;
import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

/**
 * Holds the exception (@@) filters of each rule type.
 */
public class UrlFilterIndex extends RuleMatcher {
    private static final Map<RuleType, UrlFilterIndex> INDEXES = new EnumMap<RuleType, UrlFilterIndex>(RuleType.class);
    /**
     * Volatile, so a type set by activate on one thread is seen by readers on other threads.
     */
    private static volatile RuleType activeType;

    /**
     * Being synchronized gives concurrent callers for the same type one shared index, since
     * EnumMap itself is not thread-safe.
     */
    public static synchronized UrlFilterIndex forType(RuleType type) {
        UrlFilterIndex index = INDEXES.get(type);
        if (index == null) {
            index = new UrlFilterIndex();
            INDEXES.put(type, index);
        }
        return index;
    }

    public static void activate(RuleType type) {
        activeType = type;
    }
}
