package kk.cc.antivirus.privatebrowsing.adblocker.filter;

/**
 * A rule that blocks the URLs it matches.
 */
public class BlockFilter extends Filter {
    public BlockFilter(String rule) {
        super(rule);
    }
}
