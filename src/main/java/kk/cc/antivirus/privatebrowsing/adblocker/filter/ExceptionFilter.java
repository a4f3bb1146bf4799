package kk.cc.antivirus.privatebrowsing.adblocker.filter;

/**
 * A rule starting with "@@": the URLs it matches are allowed.
 */
public class ExceptionFilter extends Filter {
    public ExceptionFilter(String rule) {
        super(rule);
    }
}
