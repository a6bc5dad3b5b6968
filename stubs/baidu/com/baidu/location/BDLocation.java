// Stand-in for the Baidu location SDK's location result (com.baidu.location.BDLocation), which is not
// served. Only TypeGpsLocation and TypeNetWorkLocation count as a fix.
package com.baidu.location;

public class BDLocation {

  public static final int TypeGpsLocation = 61;
  public static final int TypeNetWorkLocation = 161;

  private int locType;
  private double latitude;
  private double longitude;
  private String province;
  private String city;

  public int getLocType() {
    return locType;
  }

  public void setLocType(int locType) {
    this.locType = locType;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public String getProvince() {
    return province;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }
}
