/*
 * Fixed-size ring of tasks in which each insert overwrites the next slot after the newest one.
 * dump returns a cursor that shares the same backing array and is positioned at a start slot, and
 * next then advances it over non-null slots until the pointer reaches two past the newest entry.
 */
package main.java.encephalon.profiler;

public class RequestCircularQueue {
    private final int QUEUE_MAX_SIZE;
    private int enumerator;
    private int pointer;
    private Task[] task;

    public RequestCircularQueue() {
        this(200);
    }
    public RequestCircularQueue(int queueMaxSize) {
        QUEUE_MAX_SIZE = queueMaxSize;
        enumerator  = 0;
        pointer     = 0;
        task        = new Task[QUEUE_MAX_SIZE];
    }
    public RequestCircularQueue(RequestCircularQueue cq) {
        QUEUE_MAX_SIZE  = cq.QUEUE_MAX_SIZE;
        enumerator      = cq.enumerator;
        pointer         = cq.pointer;
        // The array reference is shared rather than copied, so later inserts are visible through a
        // dumped cursor.
        task            = cq.task;
    }
    public void insert(Task t) {
        // The counter is incremented before writing, so with size 200 the first insert lands in
        // slot 1, and slot 0 is only written after enumerator wraps from 199.
        if (++enumerator >= QUEUE_MAX_SIZE) {
            enumerator = 0;
        }
        task[enumerator] = t;
    }
    public RequestCircularQueue dump() {
        RequestCircularQueue resultList;
        synchronized (this) {
            resultList = new RequestCircularQueue(this);
        }
        // An empty last slot means the ring has not wrapped, so reading starts at slot 0;
        // otherwise reading starts two slots past the newest entry.
        if (task[QUEUE_MAX_SIZE - 1] == null) {
            resultList.pointer = 0;
        } else {
            resultList.pointer = (resultList.enumerator + 2) % QUEUE_MAX_SIZE;
        }
        return resultList;
    }

    // returns the next non-null task, or null once the pointer runs past the last inserted slot
    public Task next() {
        Task currentTask;
        do {
            currentTask = task[pointer++];
            if (pointer >= QUEUE_MAX_SIZE) {
                pointer = 0;
            }
            // The stop test runs after the read. With three inserts, next returns slots 1 to 3,
            // then reads empty slot 4, reaches pointer 5 and returns null.
            if (pointer == (enumerator + 2) % QUEUE_MAX_SIZE) {
                return null;
            }
        } while (currentTask == null);
        return currentTask;
    }

    public Task getTask() {
        return task[pointer];
    }

}
