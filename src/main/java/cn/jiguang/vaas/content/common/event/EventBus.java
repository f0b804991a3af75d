/*
 * Delivers posted events to registered objects by reflection. On each post it scans every
 * subscriber's class and superclasses for JGSubscribe methods with one parameter that accepts the
 * event's class, then calls each one either on the posting thread or queued to the main thread
 * through TaskRunner. The subscriber list is copy-on-write, so registering or unregistering during
 * a delivery does not disturb the loop in progress.
 */
package cn.jiguang.vaas.content.common.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.thread.TaskRunner;

/** The library's event bus: registered objects get each posted event in their {@link JGSubscribe} methods. */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // Duplicates are ignored, so an object is called once per matching method for each event.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        for (final Object subscriber : subscribers) {
            for (final Method method : receivers(subscriber.getClass(), event.getClass())) {
                if (method.getAnnotation(JGSubscribe.class).threadMode() == ThreadMode.MAIN) {
                    TaskRunner.MainThreadRunner.execute(Dispatcher.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the queued call runs: an object unregistered
                            // since the post, such as a stopped CommentDialog, is skipped.
                            if (subscribers.contains(subscriber)) {
                                invoke(method, subscriber, event);
                            }
                        }
                    });
                } else {
                    // POSTING receivers run synchronously; an exception they throw reaches the
                    // poster and stops the remaining deliveries.
                    invoke(method, subscriber, event);
                }
            }
        }
    }

    private static List<Method> receivers(Class<?> type, Class<?> eventType) {
        List<Method> found = new ArrayList<>();
        // Stops before Object. isAssignableFrom lets a method that takes a supertype of the event
        // receive it too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(JGSubscribe.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    // This lets private receiver methods be called.
                    m.setAccessible(true);
                    found.add(m);
                }
            }
        }
        return found;
    }

    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions from a receiver are rethrown unchanged; any other cause is
            // wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
