// Stand-in for xUtils 2's @ViewInject (com.lidroid.xutils.view.annotation.ViewInject), which is not served.
// Marks a field that ViewUtils.inject fills with the view of id value(), looked up inside the view
// parentId() when that is given.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

  int value();

  int parentId() default 0;
}
