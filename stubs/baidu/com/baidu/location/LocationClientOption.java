// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), which is not
// served. The options are accepted; the stand-in client has one source (see LocationClient).
package com.baidu.location;

public class LocationClientOption {

  public enum LocationMode {
    Hight_Accuracy, Battery_Saving, Device_Sensors
  }

  public void setLocationMode(LocationMode mode) {
  }

  public void setCoorType(String coorType) {
  }

  public void setScanSpan(int scanSpan) {
  }

  public void setIsNeedAddress(boolean needAddress) {
  }

  public void setOpenGps(boolean openGps) {
  }

  public void setLocationNotify(boolean notify) {
  }

  public void setIgnoreKillProcess(boolean ignore) {
  }
}
