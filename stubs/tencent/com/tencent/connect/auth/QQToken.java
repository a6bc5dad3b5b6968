// Stand-in for the QQ Connect SDK's sign-in token (com.tencent.connect.auth.QQToken), which is not served.
// No QQ sign-in happens here, so the token is always empty.
package com.tencent.connect.auth;

public class QQToken {
}
