// Stand-in for the JMessage SDK's event bus (cn.jpush.im.android.eventbus.EventBus), which is not served.
// It hands every call on to greenrobot's EventBus 2.4 (served jar), whose onEvent / onEventMainThread
// dispatch the app's subscribers follow. A repeated register of the same object is ignored, and so is
// the register of an object that has no onEvent methods.
package cn.jpush.im.android.eventbus;

import de.greenrobot.event.EventBusException;

public class EventBus {

  private static EventBus defaultInstance;

  private final de.greenrobot.event.EventBus bus;

  private EventBus(de.greenrobot.event.EventBus bus) {
    this.bus = bus;
  }

  public static synchronized EventBus getDefault() {
    if (defaultInstance == null) {
      defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
    }
    return defaultInstance;
  }

  /** For tests: a fresh bus, so subscribers of an earlier test are no longer reached. */
  public static synchronized void resetForTests() {
    defaultInstance = new EventBus(new de.greenrobot.event.EventBus());
  }

  public synchronized void register(Object subscriber) {
    if (bus.isRegistered(subscriber)) {
      return;
    }
    try {
      bus.register(subscriber);
    } catch (EventBusException e) {
      // the subscriber has no onEvent methods
    }
  }

  public synchronized void unregister(Object subscriber) {
    if (bus.isRegistered(subscriber)) {
      bus.unregister(subscriber);
    }
  }

  public void post(Object event) {
    bus.post(event);
  }
}
