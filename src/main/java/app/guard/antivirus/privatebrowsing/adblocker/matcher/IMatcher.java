package app.guard.antivirus.privatebrowsing.adblocker.matcher;

import kk.cc.antivirus.privatebrowsing.adblocker.filter.Filter;

public interface IMatcher {
    void add(Filter filter);

    void clear();

    /**
     * @return the first filter that matches the request, or null
     */
    Filter match(String url, String type, String origin, Boolean sameOrigin, String anchor);
}
