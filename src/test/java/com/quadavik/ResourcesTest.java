/*
 * Inflates every layout and loads every drawable listed in the generated R classes, which it finds
 * by reflection, under the app's theme. Each failure is recorded with its resource name. The test
 * fails once at the end with the full list, so one bad resource does not hide the others.
 */
package com.quadavik;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources the code uses: every layout inflates and every drawable resolves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Wrapping the application in AppTheme lets theme attributes that layouts and drawables refer
     * to resolve.
     */
    private Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = themed();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<String>();
        for (Field field : R.layout.class.getFields()) {
            try {
                // The FrameLayout parent supplies layout params for the root view without the
                // inflated view being attached to it.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                // Errors from inflation can arrive wrapped, so the chain is followed to its
                // innermost cause for the report.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(failures.size() + " layouts fail to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void everyDrawableResolves() throws Exception {
        Context context = themed();
        List<String> failures = new ArrayList<String>();
        for (Field field : R.drawable.class.getFields()) {
            try {
                // A null drawable counts as a failure, just as an exception does.
                if (context.getResources().getDrawable(field.getInt(null), context.getTheme()) == null) {
                    failures.add(field.getName() + ": null");
                }
            } catch (Throwable e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failures.size() + " drawables fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
