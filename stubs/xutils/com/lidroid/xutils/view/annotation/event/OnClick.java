// Stand-in for xUtils 2's @OnClick (com.lidroid.xutils.view.annotation.event.OnClick), which is not served.
// Marks a method m(View) that ViewUtils.inject sets as the click listener of the views with ids
// value(); value()[i] is looked up inside the view parentId()[i] when that is given.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {

  int[] value();

  int[] parentId() default 0;
}
