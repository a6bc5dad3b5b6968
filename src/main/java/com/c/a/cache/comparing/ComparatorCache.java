package com.c.a.cache.comparing;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Cache decorator that, before putting, removes an existing key which the comparator
 * treats as equal to the new one.
 */
public class ComparatorCache<K, V> implements com.c.a.cache.Cache<K, V> {

  private final com.c.a.cache.Cache<K, V> delegate;
  private final Comparator<K> comparator;

  public ComparatorCache(com.c.a.cache.Cache<K, V> delegate, Comparator<K> comparator) {
    this.delegate = delegate;
    this.comparator = comparator;
  }

  @Override public V get(K key) {
    return delegate.get(key);
  }

  @Override public Collection<K> keys() {
    return delegate.keys();
  }

  @Override public boolean put(K key, V value) {
    // Remove the first existing key the comparator treats as equal.
    synchronized (delegate) {
      K keyFound = null;
      Iterator<K> iterator = delegate.keys().iterator();
      while (iterator.hasNext()) {
        K existing = iterator.next();
        // The new key is the first argument. With a case-insensitive comparator, putting "A"
        // removes a stored "a".
        if (comparator.compare(key, existing) == 0) {
          keyFound = existing;
          // Only the first match is removed; any further equal keys stay.
          break;
        }
      }
      if (keyFound != null) {
        delegate.remove(keyFound);
      }
    }

    return delegate.put(key, value);
  }

  @Override public void remove(K key) {
    delegate.remove(key);
  }
}
