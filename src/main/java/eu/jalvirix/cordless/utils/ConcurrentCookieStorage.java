/*
 * Holds cookies for the whole process, keyed by cookie name, and a refresh flag, both guarded by
 * one lock. A caller can wait in waitWhileRefreshing until another thread clears the flag with
 * setRefresh(false).
 */
package eu.jalvirix.cordless.utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class ConcurrentCookieStorage {
	
	// Cookies management.
	private static HashMap<String, Cookie> cookieMap = new HashMap<String, Cookie>();

	private static final Object lock = new Object();
	
	public static boolean refreshing = false;
	
	public static boolean isRefreshing() {
		synchronized (lock) {
			return refreshing;
		}
	}
	
	public static void setRefresh(boolean refresh) {
		synchronized (lock) {
			refreshing = refresh;
		}
	}
	
	/**
	 * Returns the shared map itself, not a copy. The lock covers only the return, not later use of
	 * the map.
	 */
	public static HashMap<String, Cookie> getCookies() {
		synchronized (lock) {
			return cookieMap;
		}
	}

	public static void clearCookies() {
		synchronized (lock) {
			cookieMap.clear();
		}
	}
	
	/**
	 * Replaces the whole set. When the list holds duplicate names, the last cookie wins.
	 */
	public static void setCookies(List<Cookie> cookies) {
		synchronized (lock) {
			cookieMap.clear();
			for (Cookie cookie : cookies) {
				cookieMap.put(cookie.getName(), cookie);
			}
		}
	}
	
	public static void removeCookie(String key) {
		synchronized (lock) {
			cookieMap.remove(key);
		}
	}
	
	/**
	 * Copies the given map's cookies into a new BasicCookieStore. Any map can be passed, and the
	 * lock is not taken.
	 */
	public static CookieStore toCookieStore(HashMap<String, Cookie> cookieMap) {
		// Fill the cookie store
		CookieStore cookieStore = new BasicCookieStore();
		for (Cookie cookie : cookieMap.values()) {
			cookieStore.addCookie(cookie);
		}
		return cookieStore;
	}
	
	public static void logCookies(HashMap<String, Cookie> cookieMap, String part) {
		SahLog.debug(ConcurrentCookieStorage.class.getSimpleName(), "Cookie: " + part);		
		
		for (Cookie cookie : cookieMap.values()) {
			SahLog.debug(ConcurrentCookieStorage.class.getSimpleName(), "Cookie: " + cookie.toString());
		}
	}

	/**
	 * Blocks the calling thread, polling every 500 ms until the refresh ends. An interrupt is
	 * logged, the interrupt status is restored and the wait ends.
	 */
	public static void waitWhileRefreshing() {
		while(ConcurrentCookieStorage.isRefreshing()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				SahLog.error(ConcurrentCookieStorage.class.getName(),e.getMessage());
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
}
