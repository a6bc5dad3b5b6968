// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which is not served.
// The device's location comes from system properties: -Dlocation.latitude and -Dlocation.longitude
// (both needed for a fix), with -Dlocation.province and -Dlocation.city for the address. When they are
// set, start() and requestLocation() report that location as a GPS fix to the registered listeners on
// the main looper while the client is started; when they are not set, no location is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

  private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
  private boolean started;

  public LocationClient(Context context) {
  }

  public void setLocOption(LocationClientOption option) {
  }

  public void registerLocationListener(BDLocationListener listener) {
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public void unRegisterLocationListener(BDLocationListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  public void start() {
    started = true;
    report();
  }

  public void stop() {
    started = false;
  }

  public boolean isStarted() {
    return started;
  }

  /** 0 when a request was made; 1 when the client is not started. */
  public int requestLocation() {
    if (!started) {
      return 1;
    }
    report();
    return 0;
  }

  private static BDLocation deviceLocation() {
    String latitude = System.getProperty("location.latitude");
    String longitude = System.getProperty("location.longitude");
    if (latitude == null || longitude == null) {
      return null;
    }
    BDLocation location = new BDLocation();
    location.setLocType(BDLocation.TypeGpsLocation);
    location.setLatitude(Double.parseDouble(latitude));
    location.setLongitude(Double.parseDouble(longitude));
    location.setProvince(System.getProperty("location.province"));
    location.setCity(System.getProperty("location.city"));
    return location;
  }

  private void report() {
    final BDLocation location = deviceLocation();
    if (location == null) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        List<BDLocationListener> current;
        synchronized (listeners) {
          current = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener listener : current) {
          if (!started) {
            return;
          }
          listener.onReceiveLocation(location);
        }
      }
    });
  }
}
