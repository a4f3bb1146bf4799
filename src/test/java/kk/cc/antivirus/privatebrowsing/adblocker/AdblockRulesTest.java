/*
 * Checks how single rules are parsed and matched, how RuleMatcher buckets rules by keyword, and
 * how binary rule records are read, all through the TYPE_TEST parser. Most pattern checks use the
 * matches helper, which passes only the URL and leaves request type, page domain, party flag and
 * the last argument null, so only the pattern decides. Each test builds its own filters and
 * matcher, so no test depends on another's state.
 */
package kk.cc.antivirus.privatebrowsing.adblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.guard.antivirus.privatebrowsing.adblocker.matcher.RuleMatcher;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.BinaryRuleReader;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.BlockFilter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.ExceptionFilter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.Filter;
import kk.cc.antivirus.privatebrowsing.adblocker.filter.FilterParser;

@RunWith(RobolectricTestRunner.class)
public class AdblockRulesTest {
    /**
     * Returns null for lines that give no filter, as the first test shows for comments, headers,
     * element-hiding rules and blank lines.
     */
    private static Filter parse(String rule) {
        return FilterParser.forType(AdblockRules.RuleType.TYPE_TEST).parseLine(rule);
    }

    private static boolean matches(Filter f, String url) {
        return f.matches(url, null, null, null, null);
    }

    @Test
    public void parseLineSkipsCommentsHeadersElementHidingAndBlankLines() {
        assertNull(parse("! comment"));
        assertNull(parse("[Adblock Plus 2.0]"));
        // "##" marks an element-hiding rule, which the parser drops rather than turning into a URL
        // filter.
        assertNull(parse("example.org##.ad-banner"));
        assertNull(parse("   "));
        // The "@@" prefix makes an exception filter; the same pattern without it makes a block
        // filter.
        assertTrue(parse("@@||a.com^") instanceof ExceptionFilter);
        assertTrue(parse("||a.com^") instanceof BlockFilter);
    }

    @Test
    public void patternsHonourAnchorsSeparatorsAndWildcards() {
        // "||" anchors at a host label boundary and "^" needs a separator or the end after it:
        // cdn.ads.example.com matches, badads.example.com does not, and ads.example.com.evil.org
        // fails because the "." after "com" is no separator.
        Filter host = parse("||ads.example.com^");
        assertTrue(matches(host, "https://ads.example.com/x.js"));
        assertTrue(matches(host, "http://cdn.ads.example.com/"));
        assertFalse(matches(host, "http://badads.example.com/"));
        assertFalse(matches(host, "http://ads.example.com.evil.org/"));
        // A leading "|" anchors at the start of the URL, so the same text inside a query string
        // does not match.
        Filter start = parse("|http://track.");
        assertTrue(matches(start, "http://track.net/a"));
        assertFalse(matches(start, "https://x.com/?u=http://track.net"));
        // A trailing "|" anchors at the end of the URL, so "?x=1" after ".swf" stops the match.
        Filter end = parse(".swf|");
        assertTrue(matches(end, "http://a.com/m.swf"));
        assertFalse(matches(end, "http://a.com/m.swf?x=1"));
        // "*" spans any run of characters, here "s/top".
        assertTrue(matches(parse("/ad*/banner"), "http://a.com/ads/top/banner.png"));
        // "^" matches "?" or the end of the URL but not a letter, so "pixels" fails.
        Filter separator = parse("/pixel^");
        assertTrue(matches(separator, "http://a.com/pixel?x=1"));
        assertTrue(matches(separator, "http://a.com/pixel"));
        assertFalse(matches(separator, "http://a.com/pixels"));
    }

    @Test
    public void optionsLimitResourceTypesThirdPartyAndDomains() {
        // "$script" limits the rule to requests whose type is "script".
        Filter script = parse("||cdn.ad.net^$script");
        assertTrue(script.matches("http://cdn.ad.net/a", "script", null, null, null));
        assertFalse(script.matches("http://cdn.ad.net/a", "image", null, null, null));
        // "~image" inverts the type option: every type except image matches.
        Filter notImage = parse("/promo/$~image");
        assertFalse(notImage.matches("http://a.com/promo/x", "image", null, null, null));
        assertTrue(notImage.matches("http://a.com/promo/x", "script", null, null, null));
        Filter thirdParty = parse("||tracker.io^$third-party");
        // The test expects a match for page news.com with the flag false, and none for page
        // tracker.io with the flag true.
        assertTrue(thirdParty.matches("http://tracker.io/t", null, "news.com", false, null));
        assertFalse(thirdParty.matches("http://tracker.io/t", null, "tracker.io", true, null));
        Filter domains = parse("/sponsor/$domain=site.com|~shop.site.com");
        assertTrue(domains.matches("http://cdn.net/sponsor/1", null, "www.site.com", null, null));
        assertFalse(domains.matches("http://cdn.net/sponsor/1", null, "shop.site.com", null, null));
        assertFalse(domains.matches("http://cdn.net/sponsor/1", null, "other.org", null, null));
    }

    @Test
    public void ruleMatcherBucketsByTheLeastUsedKeywordAndKeepsARuleOnce() {
        RuleMatcher matcher = new RuleMatcher();
        Filter rule = parse("||doubleclick.net^");
        Filter sameRule = parse("||doubleclick.net^");
        // Adding an equal rule twice keeps only the first: it gets keyword "doubleclick" and the
        // second is left with a null keyword.
        matcher.add(rule);
        matcher.add(sameRule);
        assertEquals("doubleclick", rule.getKeyword());
        assertNull(sameRule.getKeyword());
        assertSame(rule, matcher.match("http://ad.doubleclick.net/x", "script", "news.com", false, null));
        assertNull(matcher.match("http://example.com/", "script", "news.com", false, null));

        // With a rule on example.org already in the matcher, the banner rule is expected to take
        // "banner", its less used token.
        matcher.add(parse("||ads.example.org^"));
        Filter banner = parse("/example/banner^");
        matcher.add(banner);
        assertEquals("banner", banner.getKeyword());
        assertSame(banner, matcher.match("http://cdn.net/example/banner?id=1", null, null, null, null));
        // Matching ignores case, while getRule keeps the text as written.
        Filter mixedCase = parse("||AdServer.net^");
        matcher.add(mixedCase);
        assertSame(mixedCase, matcher.match("http://adserver.net/x.js", "script", "news.test", false, null));
        assertEquals("||AdServer.net^", mixedCase.getRule());
        // "-ad-" gives an empty keyword, yet the rule is still found by match.
        Filter noToken = parse("-ad-");
        matcher.add(noToken);
        assertEquals("", noToken.getKeyword());
        assertSame(noToken, matcher.match("http://cdn.net/img-ad-1.png", null, null, null, null));

        // clear empties every bucket, so the first rule no longer matches.
        matcher.clear();
        assertNull(matcher.match("http://ad.doubleclick.net/x", "script", "news.com", false, null));
    }

    @Test
    public void binaryReaderReadsMagicVersionAndRuleRecords() {
        byte[] rule = "@@||ok.com^".getBytes(StandardCharsets.UTF_8);
        // Layout: 4 magic bytes, a 12-byte version field, then records of a 2-byte length and that
        // many UTF-8 bytes, ended by a zero length.
        ByteBuffer bb = ByteBuffer.allocate(4 + 12 + 2 + rule.length + 2);
        bb.put("adb2".getBytes(StandardCharsets.US_ASCII)).put("1.2.3".getBytes(StandardCharsets.US_ASCII));
        // Skips to the end of the version field; the bytes not written stay zero and pad "1.2.3".
        bb.position(16);
        bb.putShort((short) rule.length).put(rule).putShort((short) 0).flip();
        // readMagic reads the four ASCII bytes "adb2" as one big-endian int.
        assertEquals(0x61646232, BinaryRuleReader.readMagic(bb));
        assertEquals("1.2.3", BinaryRuleReader.readVersion(bb));
        FilterParser parser = FilterParser.forType(AdblockRules.RuleType.TYPE_TEST);
        Filter filter = parser.parseBinary(bb);
        assertTrue(filter instanceof ExceptionFilter);
        assertEquals("@@||ok.com^", filter.getRule());
        // The zero-length record returns null and is consumed, so the buffer ends up empty.
        assertNull(parser.parseBinary(bb));
        assertEquals(0, bb.remaining());
    }
}
