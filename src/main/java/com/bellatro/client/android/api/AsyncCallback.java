package com.bellatro.client.android.api;

/**
 * Callback of the company-verification requests; it works as {@link DelegatingCallback}.
 */
public class AsyncCallback<T> extends DelegatingCallback<T> {
}
