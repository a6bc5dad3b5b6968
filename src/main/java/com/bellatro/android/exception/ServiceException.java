/*
 * Checked exception that adds nothing beyond a serialization id, so every thrower and caller must
 * declare or catch it.
 */
package com.bellatro.android.exception;

/**
 * 服务器在格式正确的应答中报告的业务错误
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 6143290735818326647L;
}
