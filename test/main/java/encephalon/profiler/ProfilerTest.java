/*
 * Checks four pieces of the profiler: how a Profiler folds Tasks together by name, the HTML
 * strings that name a task's ancestors, the running maximum of CountMeter, and the oldest-first
 * walk of RequestCircularQueue. Tasks built with a null profiler stand alone and are not
 * aggregated.
 */
package main.java.encephalon.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProfilerTest {

	@Test
	public void profilerAggregatesTasksByName() throws Exception {
		Profiler profiler = new Profiler();
		// The first "work" task becomes the stored profile. Later tasks with the same name fold
		// into that same object, and the cancelled one is not counted, so the count is 2.
		Task first = new Task(profiler, "ctx-a", null, "work", null);
		Thread.sleep(5);
		first.end();
		Task.entry(profiler, null, "work", null);
		Task cancelled = new Task(profiler, null, "work", null);
		cancelled.cancel();
		cancelled.end();

		assertEquals(1, profiler.getProfiles().size());
		Task work = profiler.getProfiles().get("work");
		assertSame(first, work);
		assertEquals(2, work.getCount());
		// With exactly two samples, the total minus the minimum leaves the maximum.
		assertEquals(work.getLatencyMaximum(), work.getLatencyTotal() - work.getLatencyMinimum(), 0);
		assertTrue(work.getLatencyMaximum() >= 5);
		// The 5 ms sleep makes the first task the slowest, so its context "ctx-a" is expected as
		// the context of the maximum.
		assertEquals("ctx-a", work.getMaxContext());
	}

	@Test
	public void taskNamesTheHierarchyAboveIt() {
		Task root = new Task(null, null, "root", null);
		Task child = new Task(null, root, "child", null);
		Task leaf = new Task(null, child, "leaf", null);
		// A root has no ancestors, so its name tree is empty. The tree of a leaf lists its
		// ancestors joined by "<br/>+&nbsp;", and the parent variant also adds the task itself.
		assertEquals("", root.getHierarchyNameTree());
		assertEquals("root<br/>+&nbsp;child", leaf.getHierarchyNameTree());
		assertEquals("root<br/>+&nbsp;child<br/>+&nbsp;leaf", leaf.getParentHierarchyNameTree());
	}

	@Test
	public void countMeterKeepsItsMaximum() {
		CountMeter meter = new CountMeter();
		meter.increment();
		meter.increment();
		meter.decrement();
		assertEquals(1, meter.getCount());
		assertEquals(2, meter.getMax());
		// ceiling raises the count to 5 and lifts the maximum with it. The lower ceiling of 3
		// leaves both unchanged.
		meter.ceiling(5);
		meter.ceiling(3);
		assertEquals(5, meter.getCount());
		assertEquals(5, meter.getMax());
		meter.resetMax();
		assertEquals(0, meter.getMax());
	}

	@Test
	public void requestQueueWalksOldestFirstPastItsSize() {
		// With a size of 5, each walk is expected to give at most 4 tasks, in ascending task id
		// with the newest last, even after the queue wraps.
		RequestCircularQueue queue = new RequestCircularQueue(5);
		Task[] tasks = new Task[12];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = new Task(null, null, "t" + i, null);
			queue.insert(tasks[i]);
			RequestCircularQueue walk = queue.dump();
			Task t, last = null;
			int count = 0;
			while ((t = walk.next()) != null) {
				if (last != null) {
					assertEquals(last.getTaskId() + 1, t.getTaskId());
				}
				last = t;
				count++;
			}
			assertSame(tasks[i], last);
			assertEquals(Math.min(i + 1, 4), count);
		}
		// A dump of an empty queue returns null at once.
		assertNull(new RequestCircularQueue().dump().next());
	}
}
