package com.bellatro.client.android.core;

/**
 * Core kept by the dialog listeners beside the client; it holds nothing yet.
 */
public class ClientCore {
}
