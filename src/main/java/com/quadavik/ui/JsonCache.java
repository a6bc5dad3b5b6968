/*
 * Stores and loads JSON objects as UTF-8 text in the client's byte cache. Every call goes through
 * ApiClient.getInstance(cacheActivity). Per-user entries use CacheKeys paths built from the
 * current profile's uid, while the numbered read/save pairs use fixed paths. Reads return null for
 * a missing, empty or unparsable entry, and saves return false on failure, with exceptions only
 * logged.
 */
package com.quadavik.ui;

import android.app.Activity;

import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

public final class JsonCache
{
	/** 父Activity */
	private Activity ownerActivity;
	/** 缓存的父Activity */
	private Activity cacheActivity; // 缓存使用

	public JsonCache(final Activity ownerActivity, final Activity cacheActivity)
	{
		this.ownerActivity = ownerActivity;
		this.cacheActivity = cacheActivity;
	}
	
	/**
	 * 读取指定缓存的内容
	 */
	private JSONObject readCache(final String path)
	{
		// A null or zero-length entry is treated as absent and returns null without parsing.
		final byte[] result = getCacheManager().getCache(path);
		if (result != null && result.length > 0)
		{
			try
			{
				// Bytes are decoded as UTF-8 to match writeCache. A parse failure is logged and
				// falls through to null.
				return new JSONObject(new String(result, "utf-8"));
			}
			catch (final Exception e)
			{
				LogUtils.printStackTrace(e);
			}
		}
		return null;
	}
	
	/** 缓存 */
	public final ApiClient getCacheManager()
	{
		return ApiClient.getInstance(cacheActivity);
	}
	
	/**
	 * 写入指定缓存
	 */
	private boolean writeCache(final String path, final JSONObject json)
	{
		// A null json is not written and reports false.
		if (json != null)
		{
			try
			{
				return getCacheManager().putCache(path, json.toString().getBytes("utf-8"));
			}
			catch (final Exception e)
			{
				LogUtils.printStackTrace(e);
			}
		}
		return false;
	}

	/**
	 * 通过ID读取指定用户信息
	 */
	public JSONObject readCachedById(final long id)
	{
		// Ids -1 and 0 mean no user, so they return null without touching the cache.
		if (id != -1L && id != 0)
		{
			// The key combines the signed-in uid with the requested id; for example, viewer 7
			// reading profile 42 uses profilePath(7, 42).
			final String key = CacheKeys.profilePath(getRequestManager().uid, id);
			final byte[] result = getCacheManager().getCache(key);
			if (result != null && result.length > 0)
			{
				try
				{
					return new JSONObject(new String(result, "utf-8"));
				}
				catch (final Exception e)
				{
					LogUtils.printStackTrace(e);
				}
			}
		}
		return null;
	}

	/**
	 * 通过键读取缓存的Json数据
	 */
	public JSONObject readCachedByKey(final String data)
	{
		// List entries are keyed through listPath with the signed-in uid, the same scheme
		// saveBytesByKey and saveJsonByKey write to.
		final String key = CacheKeys.listPath(getRequestManager().uid, data);
		final byte[] result = getCacheManager().getCache(key);
		if (result != null && result.length > 0)
		{
			try
			{
				return new JSONObject(new String(result, "utf-8"));
			}
			catch (final Exception e)
			{
				LogUtils.printStackTrace(e);
			}
		}
		return null;
	}

	/**
	 * 保存二进制数据
	 */
	public boolean saveBytesById(final long id, final byte[] value)
	{
		boolean saved = false;
		// Skips the write and returns false for id -1 or 0, or for null or empty data.
		if (id != -1L && id != 0 && value != null && value.length > 0)
		{
			final String key = CacheKeys.profilePath(getRequestManager().uid, id);
			saved = getCacheManager().putCache(key, value);
		}
		return saved;
	}
	
	/**
	 * 保存Json数据
	 */
	public boolean saveJsonByKey(final String key, final JSONObject data)
	{
		try
		{
			// A null data throws here, the exception is caught, and the method returns false.
			return saveBytesByKey(key, data.toString().getBytes("utf-8"));
		}
		catch (final Exception e)
		{
			LogUtils.printStackTrace(e);
			return false;
		}
	}

	/**
	 * 保存二进制数据
	 */
	public boolean saveBytesByKey(final String key, final byte[] value)
	{
		// Unlike saveBytesById, there is no check on the key or value; both go straight to
		// putCache.
		final String path = CacheKeys.listPath(getRequestManager().uid, key);
		return getCacheManager().putCache(path, value);
	}

	/**
	 * 保存Json数据
	 */
	public boolean saveDefaultJson(final JSONObject json)
	{
		// readDefaultJson reads this back from the same path.
		return writeCache(CacheKeys.identityUserDataPath(), json);
	}

	/** 用户资料缓存 */
	public final UserProfile getRequestManager()
	{
		// Holds the uid used to build per-user keys. It is fetched from the cache manager on each
		// call.
		return getCacheManager().getProfile();
	}

	/**
	 * 保存Json数据
	 */
	public boolean saveSecondaryJson(final JSONObject json)
	{
		// readSecondaryJson reads this back from the same path.
		return writeCache(CacheKeys.industryUserDataPath(), json);
	}

	/**
	 * 读取默认json数据
	 */
	public JSONObject readDefaultJson()
	{
		return readCache(CacheKeys.identityUserDataPath());
	}

	/**
	 * 保存Json数据
	 */
	public boolean saveTertiaryJson(final JSONObject json)
	{
		return writeCache(CacheKeys.industryProductDataPath(), json);
	}

	/**
	 * 读取Json数据
	 */
	public JSONObject readSecondaryJson()
	{
		return readCache(CacheKeys.industryUserDataPath());
	}

	/**
	 * 保存Json数据
	 */
	public boolean saveQuaternaryJson(final JSONObject json)
	{
		return writeCache(CacheKeys.thirdDataPath(), json);
	}

	/**
	 * 读取Json数据
	 */
	public JSONObject readTertiaryJson()
	{
		return readCache(CacheKeys.industryProductDataPath());
	}

	/**
	 * 保存Json数据
	 */
	public boolean saveQuinaryJson(final JSONObject json)
	{
		return writeCache(CacheKeys.filterWordDataPath(), json);
	}

	/**
	 * 读取三级数据
	 */
	public JSONObject readQuaternaryJson()
	{
		return readCache(CacheKeys.thirdDataPath());
	}

	/**
	 * 读取Json数据
	 */
	public JSONObject readQuinaryJson()
	{
		return readCache(CacheKeys.filterWordDataPath());
	}
}
