// Stand-in for the JMessage SDK's result callback (cn.jpush.im.api.BasicCallback), which is not served.
// status 0 means success; any other value is an error code with its description.
package cn.jpush.im.api;

public abstract class BasicCallback {

  public abstract void gotResult(int status, String desc);
}
