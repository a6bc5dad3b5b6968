package com.c.a.cache;

import java.util.Collection;

/**
 * A key/value cache: the common interface of the caches in this package.
 */
public interface Cache<K, V> {

  /** The value stored for {@code key}, or null. */
  V get(K key);

  /** The keys stored now. */
  Collection<K> keys();

  /** Stores {@code value} for {@code key}; true if it was stored. */
  boolean put(K key, V value);

  void remove(K key);
}
