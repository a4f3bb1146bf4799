/*
 * Compiles one Adblock Plus URL rule into a regular expression plus option lists, and answers
 * whether a request matches it. The constructor strips a leading @@, splits off the $ options,
 * then builds the pattern, either verbatim from a /.../ rule or translated by toRegex. matches
 * checks the type, third-party and domain options before running the regex. The keyword is only
 * stored and read back here.
 */
package kk.cc.antivirus.privatebrowsing.adblocker.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One Adblock Plus URL rule: its pattern and its $ options (resource types, third-party and
 * domain=).
 */
public abstract class Filter {
    private final String rule;
    private String keyword;
    private Pattern regex;
    private final List<String> types = new ArrayList<String>();
    private final List<String> excludedTypes = new ArrayList<String>();
    private final List<String> domains = new ArrayList<String>();
    private final List<String> excludedDomains = new ArrayList<String>();
    /**
     * Null when the rule has no third-party option; true for $third-party and false for
     * $~third-party.
     */
    private Boolean thirdParty;

    protected Filter(String rule) {
        this.rule = rule;
        // The @@ prefix only marks an exception rule; matching uses the rest of the text.
        String text = rule.startsWith("@@") ? rule.substring(2) : rule;
        int dollar = text.lastIndexOf('$');
        boolean matchCase = false;
        // A $ inside a /regex/ rule belongs to the expression, so options are parsed only when the
        // text does not both start and end with a slash.
        if (dollar >= 0 && !(text.startsWith("/") && text.endsWith("/"))) {
            // Options are lower-cased, so types and domains compare without case. Example:
            // $script,~image,domain=a.com|~b.a.com gives types [script], excludedTypes [image],
            // domains [a.com] and excludedDomains [b.a.com].
            for (String option : text.substring(dollar + 1).toLowerCase(Locale.US).split(",")) {
                boolean negated = option.startsWith("~");
                String name = negated ? option.substring(1) : option;
                if (name.equals("third-party")) {
                    thirdParty = !negated;
                } else if (name.equals("match-case")) {
                    matchCase = true;
                } else if (option.startsWith("domain=")) {
                    // Domains are separated by |, and a ~ prefix moves a domain to the excluded
                    // list.
                    for (String domain : option.substring(7).split("\\|")) {
                        if (domain.startsWith("~")) {
                            excludedDomains.add(domain.substring(1));
                        } else if (!domain.isEmpty()) {
                            domains.add(domain);
                        }
                    }
                } else if (!name.isEmpty()) {
                    (negated ? excludedTypes : types).add(name);
                }
            }
            // The options are cut from the pattern only when they were parsed.
            text = text.substring(0, dollar);
        }
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
        // The length check stops a lone / from being read as an empty regex; it goes through
        // toRegex as a literal slash.
        if (text.length() > 1 && text.startsWith("/") && text.endsWith("/")) {
            regex = Pattern.compile(text.substring(1, text.length() - 1), flags);
        } else {
            regex = Pattern.compile(toRegex(text), flags);
        }
    }

    /**
     * Translates ABP syntax: a leading || matches any scheme and optional subdomains, a leading |
     * anchors the start and a trailing | the end, * becomes .*, ^ becomes a separator or end of
     * text. Example: ||ads.com^ becomes ^[\w\-]+:/+(?:[^/]+\.)?ads\.com(?:[^\w\-.%]|$).
     */
    private static String toRegex(String pattern) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int end = pattern.length();
        if (pattern.startsWith("||")) {
            sb.append("^[\\w\\-]+:/+(?:[^/]+\\.)?");
            start = 2;
        } else if (pattern.startsWith("|")) {
            sb.append('^');
            start = 1;
        }
        // Checking end > start keeps a bare | from serving as both the start anchor and the end
        // anchor.
        boolean anchoredEnd = end > start && pattern.charAt(end - 1) == '|';
        if (anchoredEnd) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                sb.append("(?:[^\\w\\-.%]|$)");
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                // Escaping turns each remaining character, such as . or ?, into a literal.
                sb.append('\\').append(c);
            }
        }
        if (anchoredEnd) {
            sb.append('$');
        }
        return sb.toString();
    }

    public String getRule() {
        return rule;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @param url        the requested URL
     * @param type       the resource type, e.g. "script" or "image"; null when unknown
     * @param origin     the host of the page that makes the request; null when unknown
     * @param sameOrigin whether the request goes to the page's own site; null when unknown
     * @param anchor     the anchor text of a link, unused by URL rules
     */
    public boolean matches(String url, String type, String origin, Boolean sameOrigin, String anchor) {
        // A null type skips both type checks, so type options never reject a request of unknown
        // type.
        if (type != null) {
            String t = type.toLowerCase(Locale.US);
            // With an allow-list, a type outside it fails; an excluded type fails in every case.
            if (!types.isEmpty() && !types.contains(t)) {
                return false;
            }
            if (excludedTypes.contains(t)) {
                return false;
            }
        }
        // thirdParty true rejects same-origin requests and false rejects cross-origin ones; an
        // unknown sameOrigin passes this check.
        if (thirdParty != null && sameOrigin != null && thirdParty == sameOrigin) {
            return false;
        }
        // A rule limited to domains needs a known origin that lies inside them.
        if (!domains.isEmpty() && (origin == null || !matchesDomain(origin, domains))) {
            return false;
        }
        // Excluded domains override included ones: origin sub.a.com with domain=a.com|~sub.a.com
        // passes the line above but fails here.
        if (origin != null && matchesDomain(origin, excludedDomains)) {
            return false;
        }
        // find searches anywhere in the URL, so an unanchored pattern matches a substring.
        return regex.matcher(url).find();
    }

    private static boolean matchesDomain(String origin, List<String> list) {
        String host = origin.toLowerCase(Locale.US);
        for (String domain : list) {
            // The dot prefix matches subdomains but not lookalikes: a.com matches x.a.com but not
            // bada.com.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
