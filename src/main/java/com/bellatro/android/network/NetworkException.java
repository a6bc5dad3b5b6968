/*
 * IOException subclass that adds only a serialization id, so any catch of IOException also catches
 * it.
 */
package com.bellatro.android.network;

import java.io.IOException;

/**
 * 网络不可用或连接失败
 */
public class NetworkException extends IOException {

    private static final long serialVersionUID = -3419672530858101529L;
}
