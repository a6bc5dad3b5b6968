// Stand-in for the Xiaomi SDK's logger interface, which is not served: what the app hands the push SDK for its logs.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

  void log(String content);

  void log(String content, Throwable t);
}
