package tv.miroro.zues.event;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * The app's one event bus. A posted event goes to every @Subscribe method of the registered
 * objects whose parameter type the event is an instance of, on the thread the annotation names.
 * A subscriber unregistered before its turn comes receives nothing.
 */
public class EventBus {
    private static final String TAG = "EventBus";

    private static final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // Framework and support classes hold no subscriber methods, so the walk stops there.
        for (Class<?> type = subscriber.getClass(); type != null && !type.getName().startsWith("java.")
                && !type.getName().startsWith("android."); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        synchronized (subscribers) {
            subscribers.put(subscriber, methods);
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            final Object subscriber = target.getKey();
            for (final Method method : target.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                EventThread thread = method.getAnnotation(Subscribe.class).thread();
                EventThread.getScheduler(thread).scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        deliver(subscriber, method, event);
                    }
                });
            }
        }
    }

    private static void deliver(Object subscriber, Method method, Object event) {
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        } catch (InvocationTargetException e) {
            // A subscriber's own failure is not the bus's to hide.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
