// Stand-in for the end of the app's process after each test run (see README).
package com.gartetor.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Ends what a test's app left running, as the end of its process does on a phone: the app's
 * java.util.Timer threads (FitManagerService's WatchTask every 3 s, PhoneEventListener's polls),
 * which would otherwise post into the next test's main looper. Surefire calls it after each test.
 */
public class ProcessEnd extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Field queueField = thread.getClass().getDeclaredField("queue");
                Field scheduling = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                queueField.setAccessible(true);
                scheduling.setAccessible(true);
                Object queue = queueField.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                // What Timer.cancel() does.
                synchronized (queue) {
                    scheduling.setBoolean(thread, false);
                    clear.invoke(queue);
                    queue.notify();
                }
            }
        }
    }
}
