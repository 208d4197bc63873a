/*
 * Times one scope with nanoTime from construction to end, then hands itself to a Profiler. There
 * the first task stored under a name aggregates count, total, minimum and maximum latency of later
 * tasks with the same name. Parent links build a delimited path of scope names, and cancel
 * detaches the profiler so that end records nothing.
 */
package main.java.encephalon.profiler;

import java.sql.Timestamp;

import main.java.encephalon.dto.RequestContainerDto;

import org.eclipse.jetty.server.Request;

public class Task {
    /**
     * Joins ancestor names with an HTML line break followed by a plus sign and a non-breaking
     * space.
     */
    private static String   TASK_DELIMITER  = "<br/>+&nbsp;";

    /**
     * Static counter shared by every Task; each constructor takes its current value as the id and
     * then increments it.
     */
    private static int  global_taskId = 0;
    private long            taskId;
    private Profiler        profiler;
    private Task            parent;
    private String          name;
    private String          context;

    private Long            startTime;
    private Long            captureStartTime;
    /**
     * Stays null until end() runs, and getLatency unboxes it, which throws NullPointerException if
     * end() has not run.
     */
    private Long            captureEndTime;

    private RequestContainerDto request;

    private String          minContext;
    private String          maxContext;

    private Throwable       throwable;

    private long            count = 0;

    /**
     * minLatency starts at -1 as a marker that no sample has been seen yet, so the first update
     * sets it whatever its value.
     */
    private float           minLatency;
    private float           maxLatency;
    private float           totalLatency;

    public Task(Profiler profiler, Task parent, String name, Request request) {
        this(profiler, "", parent, name, request);
    }

    public Task(Profiler profiler, String context, Task parent, String name, Request request) {
        this.taskId             = global_taskId++;
        this.parent             = parent;
        this.name               = name;
        this.profiler           = profiler;
        this.context            = context;
        // The Jetty request is wrapped in a RequestContainerDto whose query later becomes the min
        // or max context; a null request stays null.
        this.request            = (request==null) ? null : new RequestContainerDto(request);

        this.minLatency         = -1;
        this.maxLatency         = 0;
        this.minContext         = null;
        this.maxContext         = null;
        this.totalLatency       = 0;

        // Timing starts at construction, so start() only needs calling again to reset the clock.
        this.start();
    }

    // a quick way to create a task and record it
    // in the profiler right away
    public static void entry(Profiler profiler, Task parent, String name, Request request) {
        new Task(profiler, parent, name, request).end();
    }

    /**
    * START: track timestamps
    */
    public void start() {
        this.startTime          = System.currentTimeMillis();
        this.captureStartTime   = System.nanoTime();
    }

    /**
    * Stops the capture and hands the task to the profiler
    */
    public void end() {
        // A cancelled task returns before stamping its end time, so it never reaches the profiler.
        if(this.profiler == null) {
            return; // handle cancelled
        }
        this.captureEndTime = System.nanoTime();
        profiler.addUpdateProfile(this);
    }

    /**
    * Cancel the recording; end() does nothing afterwards
    */
    public void cancel() {
        this.profiler = null;
    }

    /**
    * Override name
    */
    public void setName(String name) {
        this.name = name;
    }

    /**
    *  Update: aggregate, take data
    */
    public void update(Task task) {
        float latency = task.getLatency();

        // On a new minimum or maximum, the context is taken from the incoming task's request
        // query, or from this aggregate's own context when that request is null.
        if(   latency < this.minLatency
           || this.minLatency==-1        ) {
            this.minContext = (task.getRequest() == null)
                ? this.context
                : task.getRequest().query;

            this.minLatency = latency;
        }

        if( latency > this.maxLatency) {
            this.maxContext = (task.getRequest() == null)
                ? this.context
                : task.getRequest().query;

            this.maxLatency = latency;
        }

        // The total and count let a caller derive the mean: samples of 2 and 4 ms give a total of
        // 6 over a count of 2, so a mean of 3.
        this.totalLatency += latency;
        this.count++;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void insertException(Throwable t) {
        this.throwable = t;
    }

    /**
    * Getters
    */
    public long getTaskId() {
        return this.taskId;
    }

    /**
    * Name of the current scope
    */
    public String getName() {
        return this.name;
    }

    /**
    * Names of all upper parent scopes
    */
    public String getHierarchyNameTree() {
        if(this.parent == null) {
            return "";
        }
        return this.parent.getParentHierarchyNameTree();
    }

    /**
    * Name of this scope and all parents
    */
    public String getParentHierarchyNameTree() {
        if(this.parent == null) {
            return this.name;
        }
        // Recurses to the root first, so root A, child B and grandchild C yield A, delimiter, B,
        // delimiter, C; getHierarchyNameTree on C leaves out C itself and returns A, delimiter, B.
        return this.parent.getParentHierarchyNameTree() + Task.TASK_DELIMITER + this.name;
    }

    /**
    * elapsed time between start and end in whole ms
    */
    public float getLatency() {
        // The long division by 1,000,000 happens before the conversion to float, so 2,500,000 ns
        // gives 2.0 rather than 2.5.
        return (this.captureEndTime - this.captureStartTime) / 1000000L;
    }

    /**
    * minimum latency in ms
    */
    public float getLatencyMinimum() {
        return this.minLatency;
    }

    public String getMinContext() {
        return (minContext == null)
            ? ""
            : minContext;
    }

    /**
    * maximum latency in ms
    */
    public float getLatencyMaximum() {
        return this.maxLatency;
    }

    public String getMaxContext() {
        return (maxContext == null)
            ? ""
            : maxContext;
    }

    /**
    * full latency over the time of this object / instance
    */
    public float getLatencyTotal() {
        return this.totalLatency;
    }

    public long getCount() {
        return this.count;
    }

    public RequestContainerDto getRequest() {
        return this.request;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public String getStartTimeFormatted() {
        // Timestamp prints the local date and time separated by a space, and swapping that space
        // for T gives an ISO-8601 style stamp.
        return new Timestamp(this.startTime).toString().replace(" ", "T");
    }

    public Throwable getThrowable() {
        return this.throwable;
    }
}
