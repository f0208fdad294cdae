package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: binds a view holder to a
 * view. Each @ViewInject field gets the view of its id, and each @OnClick method (taking the
 * clicked View) becomes the click handler of the view of its id; fields and methods of the
 * holder's superclasses count too.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    public static void inject(final Object handler, View view) {
        for (Class<?> type = handler.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(handler, view.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                View target = onClick == null ? null : view.findViewById(onClick.value());
                if (target == null) {
                    continue;
                }
                method.setAccessible(true);
                target.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clicked) {
                        try {
                            method.invoke(handler, clicked);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                        }
                    }
                });
            }
        }
    }
}
