package kk.cc.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import kk.cc.antivirus.privatebrowsing.adblocker.AdblockRules.RuleType;

/**
 * Turns rule lines into filters, one parser per rule type.
 */
public class FilterParser {
    /**
     * Rules that get no keyword: regular-expression rules such as /banner\d+/.
     */
    public static final Pattern IGNORE_PATTERN = Pattern.compile("^(@@)?/.+/(\\$.*)?$");
    /**
     * Rules naming a whole host, such as ||ads.example.com^.
     */
    public static final Pattern HOST_PATTERN = Pattern.compile("^\\|\\|([a-z0-9.\\-]+)\\^?$");

    private static final Map<RuleType, FilterParser> PARSERS = new EnumMap<RuleType, FilterParser>(RuleType.class);
    private static volatile RuleType activeType;

    public static synchronized FilterParser forType(RuleType type) {
        FilterParser parser = PARSERS.get(type);
        if (parser == null) {
            parser = new FilterParser();
            PARSERS.put(type, parser);
        }
        return parser;
    }

    public static void activate(RuleType type) {
        activeType = type;
    }

    /**
     * @return null for blank lines, comments (!), headers ([...]) and element hiding rules (##)
     */
    public Filter parseLine(String line) {
        String rule = line.trim();
        if (rule.isEmpty() || rule.startsWith("!") || rule.startsWith("[")
                || rule.contains("##") || rule.contains("#@#")) {
            return null;
        }
        return rule.startsWith("@@") ? new ExceptionFilter(rule) : new BlockFilter(rule);
    }

    public Filter parseBinary(ByteBuffer bb) {
        String rule = BinaryRuleReader.readRule(bb);
        return rule == null ? null : parseLine(rule);
    }
}
