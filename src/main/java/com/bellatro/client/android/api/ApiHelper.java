package com.bellatro.client.android.api;

/**
 * Helper kept by the dialog listeners beside the client; it holds nothing yet.
 */
public class ApiHelper {
}
