// Stand-in for the Xiaomi push SDK's command result (register, set-alias, ...), which is not served.
// A result code of 0 means the command succeeded.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandResult {

  private final String command;
  private final List<String> commandArguments;
  private final long resultCode;
  private final String reason;

  public MiPushCommandResult(String command, List<String> commandArguments, long resultCode, String reason) {
    this.command = command;
    this.commandArguments = commandArguments;
    this.resultCode = resultCode;
    this.reason = reason;
  }

  public String getCommand() {
    return command;
  }

  public List<String> getCommandArguments() {
    return commandArguments;
  }

  public long getResultCode() {
    return resultCode;
  }

  public String getReason() {
    return reason;
  }

  @Override
  public String toString() {
    return "MiPushCommandResult{command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode
        + ", reason=" + reason + "}";
  }
}
