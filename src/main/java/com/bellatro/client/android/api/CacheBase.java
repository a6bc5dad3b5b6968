package com.bellatro.client.android.api;

import java.io.File;

/**
 * File cache by key, and a background thread.
 */
public interface CacheBase {

	File getCacheFile(String name);

	byte[] getCache(String name);

	boolean putCache(String name, byte[] data);

	String getHash(String text);

	void runOnBackstageThread(Runnable runnable);
}
