package tv.miroro.basis.rxjava.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Marks a one-argument method of an object registered on the event bus. The method receives every
 * posted event that is an instance of its parameter type, on the thread named here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    EventThread thread() default EventThread.MAIN_THREAD;
}
