/*
 * Checks the event and task helpers. EventHandler runs its actions in the order added, once each,
 * past a throwing action and re-entrantly. Task runs a callable on another thread, refuses a
 * second start while running and yields the callable's value through its awaiter.
 */
package com.alrano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alrano.event.EventHandler;
import com.alrano.util.thread.Task;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** T1 EventHandler and T2 Task. */
public class UtilitiesTest {
    @Test
    public void eventHandlerRunsEachActionOnceInOrder() {
        final List<String> ran = new ArrayList<>();
        EventHandler<String> event = new EventHandler<>();
        EventHandler.Action<String> first = (sender, args) -> ran.add("first:" + args);
        EventHandler.Action<String> failing = (sender, args) -> {
            throw new IllegalStateException("boom");
        };
        EventHandler.Action<String> last = (sender, args) -> ran.add("last:" + args);
        // Executing with no actions does nothing and records nothing.
        event.execute(this, "none");
        event.add(first);
        event.add(failing);
        event.add(last);
        // Adding first a second time does not make it run twice, so a yields one first entry; the
        // exception from failing does not stop last.
        event.add(first);
        event.execute(this, "a");
        // remove(first) drops it even though it was added twice, and clear() drops everything, so
        // c records nothing.
        event.remove(first);
        event.execute(this, "b");
        event.clear();
        event.execute(this, "c");
        assertEquals("[first:a, last:a, last:b]", ran.toString());

        final EventHandler<String> again = new EventHandler<>();
        again.add((sender, args) -> {
            ran.add("again:" + args);
            if (args.equals("outer")) {
                // A re-entrant execute runs every action for inner before the outer call reaches
                // last, giving last:inner before last:outer.
                again.execute(this, "inner");
            }
        });
        again.add(last);
        again.execute(this, "outer");
        assertEquals("[first:a, last:a, last:b, again:outer, again:inner, last:inner, last:outer]", ran.toString());
    }

    @Test
    public void taskRunsOneAtATimeAndGivesItsValue() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Task<String> task = new Task<>(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return Thread.currentThread().getName();
        });
        // start() returns while the callable waits on the latch, so the second start sees the
        // thread still running and throws.
        task.start();
        try {
            task.start();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Thread is running", e.getMessage());
        }
        release.countDown();
        // getResult blocks until the callable returns, and the worker's thread name differs from
        // the test thread's.
        String worker = task.getAwaiter().getResult();
        assertEquals(false, worker.equals(Thread.currentThread().getName()));
        // Once finished, the task can start again, and the rerun reports a different thread name
        // than the first run.
        assertEquals(false, worker.equals(task.start().getAwaiter().getResult()));
        final List<String> ran = new ArrayList<>();
        // Task.run also accepts a Runnable, whose result is null once it has run.
        assertEquals(null, Task.run(() -> {
            ran.add("void");
        }).getAwaiter().getResult());
        assertEquals("[void]", ran.toString());
    }
}
