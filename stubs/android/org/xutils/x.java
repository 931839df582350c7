/*
 * Fills @ViewInject fields from the activity's views by reflection and loads bound images through
 * Glide. Unlike xUtils3, parentId and the ImageOptions are ignored, and no @ContentView or @Event
 * annotations are handled.
 */
package org.xutils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Replacement for xUtils3's entry point (the library is not served here), with the members the app
 * calls: view injection by {@link ViewInject} ids, and image binding, which hands on to Glide 3.
 */
public final class x {

    private static Application app;

    private x() {
    }

    public static ViewInjector view() {
        return VIEW_INJECTOR;
    }

    public static ImageManager image() {
        return IMAGE_MANAGER;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public interface ViewInjector {
        void inject(Activity activity);
    }

    public interface ImageManager {
        void bind(ImageView view, String url);

        void bind(ImageView view, String url, ImageOptions options);
    }

    private static final ViewInjector VIEW_INJECTOR = new ViewInjector() {
        @Override
        public void inject(Activity activity) {
            for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject == null) {
                        continue;
                    }
                    View view = activity.findViewById(inject.value());
                    if (view == null || !field.getType().isInstance(view)) {
                        Log.e("x", "no view of " + field.getType().getSimpleName() + " for " + field.getName());
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(activity, view);
                    } catch (IllegalAccessException e) {
                        Log.e("x", "cannot inject " + field.getName(), e);
                    }
                }
            }
        }
    };

    private static final ImageManager IMAGE_MANAGER = new ImageManager() {
        @Override
        public void bind(ImageView view, String url) {
            bind(view, url, null);
        }

        @Override
        public void bind(ImageView view, String url, ImageOptions options) {
            Glide.with(app != null ? app : view.getContext()).load(url).into(view);
        }
    };
}
