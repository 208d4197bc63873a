/*
 * Serves diagnostic HTML pages: a request echo, the locale list, JVM garbage-collector and heap
 * figures, connector names, thread stacks, historical task profiles, the registered method map,
 * count meters and recent requests. Each public method is bound to a path and HTTP method by its
 * annotations. Each builds an HtmlWriter over the shared EncephalonServer, writes one or more
 * tables, and prints writer.getString(locale) to the response. The echo routes and the POST debug
 * route all delegate to debug, so they render the same page. The two static DecimalFormats are
 * shared by every instance and every request.
 */
package main.java.encephalon.handlers;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.java.encephalon.annotations.HandlerInfo;
import main.java.encephalon.annotations.methods.DELETE;
import main.java.encephalon.annotations.methods.GET;
import main.java.encephalon.annotations.methods.POST;
import main.java.encephalon.annotations.methods.PUT;
import main.java.encephalon.annotations.methods.QueryParam;
import main.java.encephalon.annotations.methods.QueryString;
import main.java.encephalon.locale.LocaleBase;
import main.java.encephalon.profiler.CountMeter;
import main.java.encephalon.profiler.RequestCircularQueue;
import main.java.encephalon.profiler.Task;
import main.java.encephalon.server.DefaultHandler;
import main.java.encephalon.server.EncephalonServer;
import main.java.encephalon.writers.HtmlWriter;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Request;

public class EncephalonSystemHandler extends DefaultHandler {
	private final EncephalonServer es;
	
	/**
	 * Shared formatters for latencies (one decimal) and the free-memory percentage (two decimals);
	 * "#0" keeps at least one integer digit, so 0.5 prints as "0.5" rather than ".5".
	 */
	private static DecimalFormat DECIMAL_1 = new DecimalFormat("#0.0");
	private static DecimalFormat DECIMAL_2 = new DecimalFormat("#0.00");

	public EncephalonSystemHandler(EncephalonServer instance) {
		// HALF_EVEN sends an exact tie to the even digit, so with DECIMAL_2 0.125 gives "0.12" and
		// 0.375 gives "0.38". These formats are static, so each new handler sets the same mode
		// again.
		DECIMAL_1.setRoundingMode(RoundingMode.HALF_EVEN);
		DECIMAL_2.setRoundingMode(RoundingMode.HALF_EVEN);
		es = instance;
	}
	
	@POST
	@HandlerInfo(schema="/debug")
	public void debugPost(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// POST reuses the GET page, so a submitted body shows up as the "Body" row.
		debug(target, locale, parent, baseRequest, request, response);
		return;
	}
	
	@GET
	@HandlerInfo(schema="/debug/locale")
	public void getSetLocale(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HtmlWriter writer = new HtmlWriter(2, es);
		// Writes one line per key of the server's locale map, so the page lists the locale names
		// the server can resolve.
		Iterator<String> localeIter = es.localeList.keySet().iterator();
		while(localeIter.hasNext()){
			String localeKey = localeIter.next();
			writer.writeln(localeKey, 0);
		}
		response.getWriter().print(writer.getString(locale));
	}
	
	
	@GET
	@HandlerInfo(schema="/debug")
	public void debug(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception{
		// Labels come from the resolved locale, so the row names follow the requested language
		// while the values stay raw request data.
		LocaleBase localizer = es.getLocale(locale);
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
        
        HtmlWriter writer = new HtmlWriter(2, es);

		// HashMap keyed by label: rows come out in hash order, not insertion order, and a later
		// put with an equal label replaces the earlier value. Query string, translated path and
		// path info may be null; escapeHtml passes null through unchanged.
		Map<String, String> debugListItems = new HashMap<String, String>();
		debugListItems.put(localizer.REQUEST_LOCAL_NAME, baseRequest.getLocalName());
		debugListItems.put(localizer.REQUEST_REMOTE_HOST, baseRequest.getRemoteHost());
		debugListItems.put(localizer.REQUEST_SERVER_NAME, baseRequest.getServerName());
		debugListItems.put(localizer.REQUEST_REQUEST_URL, baseRequest.getRequestURL().toString());
		debugListItems.put(localizer.REQUEST_LOCAL_PORT, String.valueOf(baseRequest.getLocalPort()));
		debugListItems.put(localizer.REQUEST_QUERYSTRING, baseRequest.getQueryString());
		debugListItems.put(localizer.REQUEST_METHOD, baseRequest.getMethod());
		debugListItems.put(localizer.REQUEST_PATH_TRANSLATED, baseRequest.getPathTranslated());
		debugListItems.put(localizer.REQUEST_CONTENT_LENGTH, String.valueOf(baseRequest.getContentLength()));
		debugListItems.put(localizer.REQUEST_CONTEXTPATH, baseRequest.getContextPath());
		debugListItems.put(localizer.REQUEST_PROTOCOL, baseRequest.getProtocol());
		debugListItems.put(localizer.REQUEST_PATH_INFO, baseRequest.getPathInfo());
		debugListItems.put(localizer.REQUEST_SCHEME, baseRequest.getScheme());
		
		
		// getContentLength is -1 when the request declares no length, so the body is read only
		// when a length was sent. A declared length of 0 still adds an empty "Body" row.
		if(baseRequest.getContentLength() > -1){
			// Reading drains the request reader, so nothing later in this request can read the
			// body again.
			BufferedReader br = baseRequest.getReader();
			StringBuilder sb = new StringBuilder();
			int i;
			while((i = br.read()) != -1){
				sb.append((char)i);
			}
			debugListItems.put("Body", sb.toString());
		}
		
		for (Enumeration<String> headerNames = baseRequest.getHeaderNames(); headerNames.hasMoreElements();) {
			String headerName = headerNames.nextElement();
			// Header names go into the key, and keys are written unescaped at the table, so each
			// name is escaped here; "&gt;" renders as an arrow after the localized header label.
			// getHeader returns only the first value of a repeated header.
			debugListItems.put(localizer.REQUEST_HEADER + " -&gt; " + escapeHtml(headerName), baseRequest.getHeader(headerName));
			
		}
		
		Iterator<Map.Entry<String, String>> it = debugListItems.entrySet().iterator();
		
		writer.table_Start(null, null, "sortable");
		
		writer.th(localizer.KV_KEY);
		writer.th(localizer.KV_VALUE);
		
		while(it.hasNext()){
			Map.Entry<String, String> kvPair = it.next();
			
			writer.tr_Start();
			// Keys are localized labels or the escaped header keys built above; only the value is
			// escaped at this point.
			writer.td(kvPair.getKey());
			writer.td(escapeHtml(kvPair.getValue()));
			writer.tr_End();
		}
		
		writer.table_End();
		
		response.getWriter().print(writer.getString(locale));
		
	}
	
	@GET
	@HandlerInfo(schema="/jvm")
	public void getJvmMetrics(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
        
        HtmlWriter writer = new HtmlWriter(2, es);
		
		writer.table_Start();
		writer.tr_Start();
		writer.td("Name");
		writer.td("Count");
		writer.tr_End();
		// One row per collector, holding its cumulative collection count since JVM start; a
		// collector that does not track the count reports -1.
		for(java.lang.management.GarbageCollectorMXBean bean : java.lang.management.ManagementFactory.getGarbageCollectorMXBeans()){
			writer.tr_Start();
			writer.td(bean.getName());
			writer.td(Long.toString(bean.getCollectionCount()));
			writer.tr_End();
		}
		writer.table_End();
		
		writer.table_Start();
		//Returns the amount of free memory in the Java Virtual Machine
		//Calling the gc method may result in increasing the value returned by freeMemory. 
		
		java.lang.Runtime runtime = java.lang.Runtime.getRuntime();
		
		writer.tr_Start();
		// The percentage is free memory over the heap currently committed (totalMemory), not over
		// the maximum heap. For example, 64 MiB free of 256 MiB gives 25.0, shown as "25.00".
		// freeMemory is read again on the next line, so the two cells can differ slightly.
		double freeperc = (double)runtime.freeMemory()/runtime.totalMemory()*100;
		writer.td("Free: ("+DECIMAL_2.format(freeperc)+")");
		writer.td(String.valueOf(runtime.freeMemory()));
		writer.tr_End();
		writer.tr_Start();
		writer.td("Total: ");
		writer.td(String.valueOf(runtime.totalMemory()));
		
		writer.tr_End();
		writer.table_End();
		
		response.getWriter().print(writer.getString(locale));
	}
	
	@GET
	@HandlerInfo(schema="/connectors")
	public void getConnectors(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		// Lists the name of each connector attached to the running Jetty server, one per row.
		Connector[] connections = es.getServer().getConnectors();
		HtmlWriter writer = new HtmlWriter(2, es);
		writer.table_Start();
		for(Connector c : connections){
			writer.tr_Start();
			writer.td_Start();
			writer.text(c.getName());
			writer.td_End();
			writer.tr_End();
		}
		writer.table_End();
		response.getWriter().print(writer.getString(locale));
		return;
	}
	
	
	@GET
	@HandlerInfo(schema="/threadinfo")
	public void getThreadInfo(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
		
        HtmlWriter writer = new HtmlWriter(2, es);
        writer.table_Start(null, null, "sortable");
        writer.tr_Start();
        writer.th("Name");
        writer.th("State");
        writer.th("Stacktrace");
        writer.tr_End();
		// getAllStackTraces takes a snapshot of live threads, but each stack is fetched again
		// below. A thread can move on between the two calls, and one that has ended yields an
		// empty stack.
		for(Thread t : Thread.getAllStackTraces().keySet())
		{
			writer.tr_Start();
			writer.td_Start();
				writer.text(t.getName());
			writer.td_End();
			writer.td_Start();
				writer.text(t.getState().toString());
			writer.td_End();
			writer.td_Start();
			for(StackTraceElement ste : t.getStackTrace())
			{
				// One entry per frame as Class.method(File:line), each followed by a break tag so
				// frames stack inside a single cell.
				writer.text(ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")"+"</br>");
			}
			writer.td_End();
			writer.tr_End();
		}
		writer.table_End();
		response.getWriter().print(writer.getString(locale));
	}
	
	@GET
	@HandlerInfo(schema="/historicalProfiles")
	public void historicalProfiles(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
        
        HtmlWriter writer = new HtmlWriter(2, es);
        // Each profile is a Task keyed by name, holding the counters shown in each row.
        HashMap<String, Task> profiles = es.getProfiles();
        Iterator<Map.Entry<String, Task>> iter = profiles.entrySet().iterator();
        
        writer.table_Start(null, "HistoricalProfiles", "sortable");
        writer.tr_Start();
        
        writer.th("Name");
        writer.th("Count");
        writer.th("Latency");
        writer.th("Min");
        writer.th("Avg");
        writer.th("Max");
        writer.th("Total");
        writer.th("MinContext");
        writer.th("MaxContext");
        writer.th("Tree");
        
        
        while(iter.hasNext()){
        	Map.Entry<String, Task> kvPair = iter.next();
        	
        	writer.tr_Start();
        	
        	writer.td(kvPair.getKey());
        	writer.td(String.valueOf(kvPair.getValue().getCount()));
        	writer.td(DECIMAL_1.format(kvPair.getValue().getLatency()));
        	writer.td(DECIMAL_1.format(kvPair.getValue().getLatencyMinimum()));
        	// The average is not stored; it is the latency total divided by the call count of the
        	// same Task.
        	writer.td(DECIMAL_1.format(kvPair.getValue().getLatencyTotal()/kvPair.getValue().getCount()));
        	writer.td(DECIMAL_1.format(kvPair.getValue().getLatencyMaximum()));
        	writer.td(DECIMAL_1.format(kvPair.getValue().getLatencyTotal()));
        	writer.td(kvPair.getValue().getMinContext().toString());
        	writer.td(kvPair.getValue().getMaxContext().toString());
        	// The hierarchy tree string shows where this task sits among its parent tasks.
        	writer.td(kvPair.getValue().getHierarchyNameTree());
        	
        	writer.tr_End();
        	
        }
        
        writer.table_End();
       
		
		response.getWriter().print(writer.getString(locale));
	}
	
	@GET
	@HandlerInfo(schema="/methods")
	public void methodsList(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HtmlWriter writer = new HtmlWriter(2, es);
		// The map goes from a schema string such as the default "GET /" to a handler function
		// name. Each key becomes a link to /system/method, which decodes it back and looks it up
		// in the same map.
		HashMap<String, String> uriCollection = es.getNameFromSchemaMap();
		Iterator<Map.Entry<String, String>> iter = uriCollection.entrySet().iterator();
		
		writer.table_Start("baseMethodContainer", null, "sortable");
		
		writer.tr_Start();
		writer.th("Method");
		writer.th("Function");
		writer.tr_End();
		
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			
			writer.tr_Start();
			writer.td("<a href=\"/system/method?method="+entry.getKey()+"\">"+entry.getKey()+"</a>");
			writer.td(entry.getValue());
			writer.tr_End();
		}

		writer.table_End();
       
		
		response.getWriter().print(writer.getString(locale));
		
		return;
	}
	
	@GET
	@HandlerInfo(schema="/method")
	public void methodInfo(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response, @QueryString(value="method", _default="GET /") String methodName ) throws Exception {
		HtmlWriter writer = new HtmlWriter(2, es);
		
		// Lookup chain: the URL-decoded schema gives a function name, and that gives the reflected
		// Method. The schema must be registered for a Method to be found. Without a "method" query
		// value the default "GET /" is used.
		String methodFunctionName = es.getNameFromSchemaMap().get(java.net.URLDecoder.decode(methodName));
		Method m = es.getMethodList().get(methodFunctionName);
		// Both arrays are indexed by parameter position, so annotations[i] and paramTypes[i]
		// describe the same parameter.
		java.lang.annotation.Annotation[][] annotations = m.getParameterAnnotations();
		Class[] paramTypes = m.getParameterTypes();
		
		writer.h1("Query Params");
		writer.table_Start("queryParams", null, "sortable");
		writer.tr_Start();
		writer.th("Name");
		writer.th("Type");
		writer.tr_End();
		writer.tr_Start();
		for(int i = 0; i < annotations.length; i++)
		{
			for(java.lang.annotation.Annotation annotation : annotations[i])
			{
				// Only parameters carrying QueryParam produce a row here. For methodInfo itself,
				// none of its seven parameters do, so this table has no data rows.
				if(annotation.annotationType() == QueryParam.class)
				{
					QueryParam qA = (QueryParam)annotation;
					writer.tr_Start();
					writer.td(qA.value());
					writer.td(paramTypes[i].getSimpleName());
					writer.tr_End();
				}
			}
		}
		writer.tr_End();
		
		writer.table_End();
		
		
		writer.h1("QueryString Params");
		writer.table_Start("queryStringParams", null, "sortable");
		writer.tr_Start();
		writer.th("Name");
		writer.th("Type");
		writer.th("Default");
		writer.tr_End();
		writer.tr_Start();
		for(int i = 0; i < annotations.length; i++)
		{
			for(java.lang.annotation.Annotation annotation : annotations[i])
			{
				// For methodInfo itself, only the seventh parameter matches, giving a row of
				// "method", "String" and "GET /".
				if(annotation.annotationType() == QueryString.class)
				{
					QueryString qA = (QueryString)annotation;
					writer.tr_Start();
					writer.td(qA.value());
					writer.td(paramTypes[i].getSimpleName());
					writer.td(qA._default());
					writer.tr_End();
				}
			}
		}
		writer.tr_End();
		
		writer.table_End();
		
		
		response.getWriter().print(writer.getString(locale));
		
		return;
	}
	
	@GET
	@HandlerInfo(schema="/countmeters")
	public void getCountMeters(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HtmlWriter writer = new HtmlWriter(2, es);
		
		// The header row sits in thead and the rows in tbody, unlike the other tables on this page
		// set.
		writer.table_Start(null, null, "sortable");
		writer.tHead_Start();
		writer.tr_Start();
		writer.th("Name");
		writer.th("Count");
		writer.th("Max");
		writer.th("MaxTime");
		writer.tr_End();
		writer.tHead_End();
		writer.tBody_Start();
		Iterator<Map.Entry<String, CountMeter>> iter = es.getCountMeters().entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, CountMeter> entry = iter.next();
			writer.tr_Start();
			writer.td(entry.getKey());
			writer.td(String.valueOf(entry.getValue().getCount()));
			writer.td(String.valueOf(entry.getValue().getMax()));
			// Max is the highest count recorded and MaxTime the formatted time at which it
			// occurred, both taken from the same CountMeter.
			writer.td(entry.getValue().getMaxTimeFormatted());
			writer.tr_End();
		}
		writer.tBody_End();
		writer.table_End();
		
		response.getWriter().print(writer.getString(locale));
		
		return;
	}
	
	@GET
	@HandlerInfo(schema="/lastrequest")
	public void lastRequestList(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HtmlWriter writer = new HtmlWriter(2, es);
		// dump() returns a queue of recent tasks, and next() yields null once they run out, which
		// ends the loop below.
		RequestCircularQueue requestList = es.lastRequestList.dump();
		
		Task t;
		
		writer.table_Start(null, null, "sortable");
		writer.tr_Start();
		
		writer.th("Time");
		writer.th("TaskID");
		writer.th("Host");
		writer.th("StatusCode");
		writer.th("Method");
		writer.th("Task Name");
		writer.th("Uri");
		writer.th("Query");
		writer.th("Latency");
		writer.th("Request Length");
		writer.th("Response Length");
		writer.th("Written");
		writer.th("User Agent");
		writer.th("Task Chain");
		
		writer.tr_End();
		
		while((t = requestList.next()) != null)
		{
			// A NullPointerException while filling a row, such as from a task with no request
			// data, stops the whole listing with break. The finally block still closes the row, so
			// the table markup stays balanced.
			try{
				java.sql.Timestamp time = new java.sql.Timestamp(t.getStartTime());
			
				writer.tr_Start();
					// Timestamp prints as "yyyy-mm-dd hh:mm:ss.f…"; swapping the space for "T"
					// gives an ISO-8601-style value that sorts as text.
					writer.td(time.toString().replace(" ", "T"));
					writer.td(String.valueOf(t.getTaskId()));
					writer.td(escapeHtml(t.getRequest().remoteHost));
					writer.td(String.valueOf(t.getRequest().getStatusCode()));
					writer.td(escapeHtml(t.getRequest().method));
					// Task name and hierarchy chain are written unescaped, while every
					// request-derived string in this row goes through escapeHtml.
					writer.td(t.getName());//name
					writer.td(escapeHtml(t.getRequest().uri));//uri
					writer.td(escapeHtml(t.getRequest().query));//query
					writer.td(DECIMAL_1.format(t.getLatency()));//latency
					writer.td(String.valueOf(t.getRequest().contentLength));//Request length
					writer.td(String.valueOf(t.getRequest().getResponseLength()));//Response length
					writer.td(String.valueOf(t.getRequest().getIsWritten()));//Written
					writer.td(escapeHtml(t.getRequest().userAgent));
					writer.td(t.getHierarchyNameTree());//Chain
				
			}
			catch(NullPointerException e){
				break;
			}
			finally{
				writer.tr_End();
			}
		}
		
		writer.table_End();
		response.getWriter().print(writer.getString(locale));
		
		return;
	}
	
	@GET
	@HandlerInfo(schema="/system/debug/echo")
	public void systemGetDebugEcho(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debug(target, locale, parent, baseRequest, request, response);
	}
	
	@POST
	@HandlerInfo(schema="/system/debug/echo")
	public void systemPostDebugEcho(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debug(target, locale, parent, baseRequest, request, response);
	}
	
	@PUT
	@HandlerInfo(schema="/system/debug/echo")
	public void systemPutDebugEcho(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debug(target, locale, parent, baseRequest, request, response);
	}
	
	@DELETE
	@HandlerInfo(schema="/system/debug/echo")
	public void systemDeleteDebugEcho(String target, String locale, Task parent, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debug(target, locale, parent, baseRequest, request, response);
	}
	
	/**
	 * Null in, null out, so callers can pass optional request fields directly. Five characters are
	 * replaced and everything else is copied, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s){
		if(s == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Walks a nested map of path segments depth-first and writes one row per "_Callback" entry,
	 * with the path built so far as a link and the callback value as the function name. Keys are
	 * compared with ==, so a match needs the same String instance, as with literal constants.
	 * Every other value must be a HashMap, since it is cast and recursed into.
	 */
	private void uriCollectionDiver(String name, HashMap uriCollection, HtmlWriter writer, int depth){
		Iterator<Map.Entry> iter = uriCollection.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String,Object> kvPair = (Map.Entry<String,Object>)iter.next();
			String key = kvPair.getKey();
			if(key == "_PathParam"){//Used as a placeholder to display where to path is variable
				continue;
			}
			else if(key == "_Callback"){
				writer.tr_Start();
				writer.td("<a href=\"/system/method?method="+name+"\">"+name+"/</a>");
				writer.td((String) kvPair.getValue());
				writer.tr_End();
				continue;
			}
			
			// "??" marks a variable segment; it is shown as the "_PathParam" value of the same map
			// in parentheses.
			if(key == "??"){
				key = "("+uriCollection.get("_PathParam")+")";
			}
			
			String newName = null;
			// Worked path: key "GET" at depth 0 gives "GET ", then "users" gives "GET /users",
			// then "??" with _PathParam "id" gives "GET /users/(id)", and a _Callback there links
			// "GET /users/(id)/".
			if(depth > 0){
				newName = name+"/"+key;
			}
			else{
				newName = key+" ";
			}
			uriCollectionDiver(newName, (HashMap)kvPair.getValue(), writer, depth+1);
		}
	}
	
}
