package app.guard.antivirus.privatebrowsing.adblocker.matcher;

import android.support.v4.util.ArrayMap;

import com.galvano.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import kk.cc.antivirus.privatebrowsing.adblocker.filter.Filter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.FilterParser;

/**
 * Simple match rule by looking for direct key-value in list.
 */
public class RuleMatcher implements IMatcher {
    /**
     * Matcher objects are not thread-safe, and the three below are reused through reset(), so one
     * RuleMatcher must not be used from several threads at once.
     */
    private static final String TAG = "RuleMatcher";
    private final Matcher tokenMatcher;
    private final Matcher ignoreMatcher;
    private final Matcher hostMatcher;
    private final HashMap<String, List<Filter>> filtersByToken;
    private final ArrayMap<String, String> seenRules;

    public RuleMatcher() {
        tokenMatcher = FilterMatcher.KEYWORD_PATTERN.matcher("");
        ignoreMatcher = FilterParser.IGNORE_PATTERN.matcher("");
        hostMatcher = FilterParser.HOST_PATTERN.matcher("");
        // Initial capacity is sized for large rule lists so loading does not keep rehashing.
        filtersByToken = new HashMap<String, List<Filter>>(32 * 1024);
        seenRules = new ArrayMap<String, String>(32 * 1024);

        final long startTime = System.currentTimeMillis();
        if(DebugLog.DEBUG) {
            DebugLog.error(TAG, "Compile patterns spent: " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    @Override
    public void add(Filter filter) {
        if (filter == null) {
            return;
        }


        // check whether this rule alreay exists
        if (seenRules.containsKey(filter.getRule())) {
            return;
        }

        // find keyword to use
        String keyword = getKeyword(filter);

        // add to filter list
        List<Filter> filters = filtersByToken.get(keyword);

        if (filters == null) {
            filters = new ArrayList<Filter>(4);
        }

        filters.add(filter);
        seenRules.put(filter.getRule(), keyword);

        // Re-putting an existing list changes nothing; the put matters only for a newly created
        // bucket.
        filtersByToken.put(keyword, filters);
    }

    @Override
    public void clear() {
        filtersByToken.clear();
        seenRules.clear();
    }

    /**
     * Get key word of a filter. The keyword is selected once and then cached on the filter.
     */
    public String getKeyword(Filter filter) {
        // A cached keyword is kept even after clear(), so a re-added filter lands in its earlier
        // bucket whatever the bucket sizes are now.
        if (filter.getKeyword() != null) {
            return filter.getKeyword();
        } else {
            String keyword = selectKeyword(filter);
            filter.setKeyword(keyword);
            return keyword;
        }
    }

    /**
     * Select a nice keyword for this filter. It firstly extracts all the possible tokens from this filter,
     * it then chooses the one that have smallest bucket. If there are tokens with the same number of bucket,
     * the token with longer length is selected.
     */
    public String selectKeyword(Filter filter) {
        String keyword = "";
        String rule = filter.getRule().toLowerCase();

        // Rules matching the ignore pattern, and rules with no token, all share the "" bucket.
        if (ignoreMatcher.reset(rule).matches()) {
            // Rules matching the ignore pattern get no keyword
            return keyword;
        }

        // Do not get keyword from parameters after '$'
        int parameterIndex = rule.indexOf('$');
        String pattern = rule;
        if (parameterIndex != -1) {
            pattern = rule.substring(0, parameterIndex);
        }

        // Do not get keyword from white list rule
        if (pattern.length() >= 2 && pattern.substring(0, 2).equals("@@")) {
            pattern = pattern.substring(2);
        }

        // Frequency based selection
        int filterCount = Integer.MAX_VALUE;

        Matcher matchedTokenMatcher = tokenMatcher.reset(pattern);
        while (matchedTokenMatcher.find()) {
            // The first character of each keyword match is dropped, so bucket keys must have the
            // same form as the tokens match() pulls from URLs.
            String token = matchedTokenMatcher.group().substring(1);

            int count = 0;
            if (filtersByToken.containsKey(token)) {
                count = filtersByToken.get(token).size();
            }

            // select the token which has small bucket
            if (count < filterCount || (count == filterCount && token.length() > keyword.length())) {
                keyword = token;
                filterCount = count;
            }
        }

        return keyword;
    }

    /**
     * Returns the first filter in insertion order that matches, or null when the keyword has no
     * bucket.
     */
    public Filter findMatch(String keyword, String url, String type, String origin, Boolean sameOrigin, String anchor) {
        List<Filter> filters = filtersByToken.get(keyword);

        if (filters == null) {
            return null;
        }

        // Check against each hypothesis
        for (Filter filter : filters) {
            if (filter.matches(url, type, origin, sameOrigin, anchor)) {
                return filter;
            }
        }

        return null;
    }

    @Override
    public Filter match(String url, String type, String origin, Boolean sameOrigin, String anchor) {
        // Try to match with tokens
        final Matcher matcher = FilterMatcher.TOKEN_PATTERN.matcher(url.toLowerCase());

        while (matcher.find()) {
            final String token = matcher.group();

            if (filtersByToken.containsKey(token)) {
                Filter filter = findMatch(token, url, type, origin, sameOrigin, anchor);
                if (filter != null) {
                    return filter;
                }
            }
        }

        // Then the rules with no keyword, which share the "" bucket.
        return findMatch("", url, type, origin, sameOrigin, anchor);
    }
}
