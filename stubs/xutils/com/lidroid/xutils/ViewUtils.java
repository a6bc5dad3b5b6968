// Stand-in for xUtils 2's view injector (com.lidroid.xutils.ViewUtils), which is not served.
// Real injection by reflection over the handler's class and its superclasses (up to the android. and
// java. classes): each @ViewInject field gets the view of its id, found inside the view parentId when
// that is given and present, else in the whole root; a field whose view is not found keeps its value.
// Each @OnClick method becomes the click listener of the views of its ids, found the same way.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

  /** Finds views in an activity's window or in a view. */
  private interface Finder {
    View find(int id);
  }

  public static void inject(final Activity activity) {
    inject(activity, activity);
  }

  public static void inject(final View view) {
    inject(view, view);
  }

  public static void inject(Object handler, final Activity activity) {
    inject(handler, new Finder() {
      @Override
      public View find(int id) {
        return activity.findViewById(id);
      }
    });
  }

  public static void inject(Object handler, final View root) {
    inject(handler, new Finder() {
      @Override
      public View find(int id) {
        return root.findViewById(id);
      }
    });
  }

  private static View find(Finder finder, int id, int parentId) {
    if (parentId != 0) {
      View parent = finder.find(parentId);
      if (parent != null) {
        return parent.findViewById(id);
      }
    }
    return finder.find(id);
  }

  private static void inject(final Object handler, Finder finder) {
    for (Class<?> type = handler.getClass(); type != null; type = type.getSuperclass()) {
      String name = type.getName();
      if (name.startsWith("android.") || name.startsWith("java.")) {
        break;
      }
      for (Field field : type.getDeclaredFields()) {
        ViewInject inject = field.getAnnotation(ViewInject.class);
        if (inject == null) {
          continue;
        }
        View view = find(finder, inject.value(), inject.parentId());
        if (view != null) {
          try {
            field.setAccessible(true);
            field.set(handler, view);
          } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot set " + field, e);
          }
        }
      }
      for (final Method method : type.getDeclaredMethods()) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        if (onClick == null) {
          continue;
        }
        method.setAccessible(true);
        int[] ids = onClick.value();
        int[] parentIds = onClick.parentId();
        for (int i = 0; i < ids.length; i++) {
          View view = find(finder, ids[i], i < parentIds.length ? parentIds[i] : 0);
          if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                invoke(method, handler, v);
              }
            });
          }
        }
      }
    }
  }

  private static void invoke(Method method, Object handler, View view) {
    try {
      method.invoke(handler, view);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("cannot call " + method, e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException(cause);
    }
  }
}
