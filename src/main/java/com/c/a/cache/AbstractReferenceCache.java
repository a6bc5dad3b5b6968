/*
 * Keeps cached values behind References built by the subclass's createReference, in a synchronized
 * HashMap keyed by K; put always replaces any earlier reference and returns true.
 */
package com.c.a.cache;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Map-backed cache that holds its values through references created by subclasses.
 */
public abstract class AbstractReferenceCache<K, V> implements Cache<K, V> {

  private final Map<K, Reference<V>> entries =
      Collections.synchronizedMap(new HashMap<K, Reference<V>>());

  @Override public V get(K key) {
    Reference<V> reference = entries.get(key);
    // Null covers both a missing key and a reference whose referent is gone.
    return reference != null ? reference.get() : null;
  }

  @Override public Collection<K> keys() {
    // Iterating a synchronized map's key set needs its lock, and the HashSet constructor iterates;
    // the copy then lets callers iterate without the lock.
    synchronized (entries) {
      return new HashSet<K>(entries.keySet());
    }
  }

  @Override public boolean put(K key, V value) {
    entries.put(key, createReference(value));
    return true;
  }

  @Override public void remove(K key) {
    entries.remove(key);
  }

  protected abstract Reference<V> createReference(V value);
}
