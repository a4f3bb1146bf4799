/*
 * Keeps one matcher per ad-block rule type in a shared EnumMap, creating it on the first request
 * for that type, and each matcher exposes its own filter set through the IMatcher interface. The
 * activate method only records a type in a volatile field.
 */
package app.guard.antivirus.privatebrowsing.adblocker.matcher;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

/**
 * Holds the block filters of each rule type.
 */
public class FilterMatcher {
    /**
     * A delimiter, then three or more keyword characters, before another delimiter.
     */
    public static final Pattern KEYWORD_PATTERN = Pattern.compile("[^a-z0-9%*][a-z0-9%]{3,}(?=[^a-z0-9%*])");
    /**
     * Matches runs of three or more lowercase letters, digits or percent signs, with no delimiter
     * needed on either side; for example, "/ads/banner" yields "ads" and "banner".
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("[a-z0-9%]{3,}");

    /**
     * In this code the map is only touched inside the synchronized forType, because an EnumMap has
     * no locking of its own.
     */
    private static final Map<RuleType, FilterMatcher> MATCHERS = new EnumMap<RuleType, FilterMatcher>(RuleType.class);
    private static volatile RuleType activeType;

    private final RuleMatcher filterSet = new RuleMatcher();

    /**
     * Calls with the same type return the same instance. It is synchronized so two threads cannot
     * each create one. A null type throws NullPointerException from EnumMap.put.
     */
    public static synchronized FilterMatcher forType(RuleType type) {
        FilterMatcher matcher = MATCHERS.get(type);
        if (matcher == null) {
            matcher = new FilterMatcher();
            MATCHERS.put(type, matcher);
        }
        return matcher;
    }

    public static void activate(RuleType type) {
        activeType = type;
    }

    public IMatcher getFilterSet() {
        return filterSet;
    }
}
