// Stand-in for OkGo 3.x's MemoryCookieStore: cookies kept per host, by name.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<>();

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> map = mCookies.get(url.host());
        if (map == null) {
            map = new HashMap<>();
            mCookies.put(url.host(), map);
        }
        for (Cookie cookie : cookies) {
            map.put(cookie.name(), cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        Map<String, Cookie> map = mCookies.get(url.host());
        // Expired cookies are returned too; OkGo's store drops them when loading.
        return map == null ? new ArrayList<Cookie>() : new ArrayList<>(map.values());
    }
}
