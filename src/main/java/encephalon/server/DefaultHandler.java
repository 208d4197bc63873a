/*
 * Each Jetty request is resolved to a function registered for its HTTP method and path, its
 * parameters are bound by reflection, and that function is called on the handler that registered
 * it. The whole call is recorded as a profiler Task in the server's recent-request list. The
 * "Requests" count meter goes up on entry and down in the finally block, so it counts requests in
 * flight. Unmatched paths get 404, and an exception from the called method sets status 500. Routes
 * come from EncephalonServer's maps, which registerUri must fill before requests arrive.
 */
package main.java.encephalon.server;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.java.encephalon.annotations.methods.QueryParam;
import main.java.encephalon.annotations.methods.QueryString;
import main.java.encephalon.annotations.methods.RequestBody;
import main.java.encephalon.profiler.CountMeter;
import main.java.encephalon.profiler.Task;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;

/**
 * Routes each request to the method registered for its HTTP method and path
 * (see EncephalonServer.registerUri) and binds that method's parameters.
 */
public class DefaultHandler extends AbstractHandler {

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		EncephalonServer es = EncephalonServer.getInstance();
		CountMeter requests = es.getCountMeters().get("Requests");
		// Jetty calls handle from many threads at once, so every change to the shared meter is
		// made while holding its lock.
		synchronized (requests) {
			requests.increment();
		}
		try {
			HashMap<String, String> pathParams = new HashMap<String, String>();
			// Fills pathParams with the values of any "(x)" segments in the matched route.
			String functionName = findFunction(es, baseRequest.getMethod(), target, pathParams);
			if (functionName == null) {
				// Marking the request handled before sendError keeps later handlers from writing
				// to it.
				baseRequest.setHandled(true);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// query parameters from the query string alone, so that the body stays whole
			MultiMap<String> query = new MultiMap<String>();
			// getQueryString is null when the URL has no '?'.
			if (baseRequest.getQueryString() != null) {
				UrlEncoded.decodeUtf8To(baseRequest.getQueryString(), query);
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			for (String key : query.keySet()) {
				// Only the first value of a repeated key is kept, so ?a=1&a=2 gives a=1.
				paramMap.put(key, query.getValue(key, 0));
			}
			String locale = paramMap.containsKey("locale") ? paramMap.get("locale") : "en_us";

			Task task = new Task(es.getProfiler(), null, functionName, baseRequest);
			// Status 200 is set before the call, so the called method may override it, and the
			// catch below overrides it with 500.
			baseRequest.setHandled(true);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/html;charset=utf-8");
			try {
				Method m = es.getMethodList().get(functionName);
				Class<?>[] types = m.getParameterTypes();
				Annotation[][] annotations = m.getParameterAnnotations();
				Object[] args = new Object[types.length];
				int strings = 0;
				// Annotations decide a parameter's value first, then its declared type; a
				// parameter matching no rule is left null.
				for (int i = 0; i < types.length; i++) {
					QueryParam queryParam = find(annotations[i], QueryParam.class);
					QueryString queryString = find(annotations[i], QueryString.class);
					if (queryParam != null) {
						// A name that the matched route did not capture yields null.
						args[i] = pathParams.get(queryParam.value());
					} else if (queryString != null) {
						args[i] = paramMap.containsKey(queryString.value()) ? paramMap.get(queryString.value()) : queryString._default();
					} else if (find(annotations[i], RequestBody.class) != null) {
						// Reads the whole request body as one UTF-8 string.
						args[i] = IO.toString(baseRequest.getInputStream(), "UTF-8");
					} else if (types[i] == String.class) {
						// The first unannotated String gets the path and each later one gets the
						// locale, so (String a, String b, String c) receives target, locale,
						// locale.
						args[i] = (strings++ == 0) ? target : locale;
					} else if (types[i] == Task.class) {
						args[i] = task;
					} else if (types[i] == Request.class) {
						args[i] = baseRequest;
					} else if (types[i] == HttpServletRequest.class) {
						args[i] = request;
					} else if (types[i] == HttpServletResponse.class) {
						args[i] = response;
					} else if (types[i] == HashMap.class) {
						args[i] = paramMap;
					}
				}
				m.invoke(es.getRegisteredHandler(functionName), args);
			} catch (Exception e) {
				// Reflection wraps the called method's own exception, so it is unwrapped to record
				// the real cause.
				Throwable t = (e instanceof InvocationTargetException) ? e.getCause() : e;
				t.printStackTrace();
				task.insertException(t);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			task.end();
			task.getRequest().finalize(baseRequest);
			es.lastRequestList.insert(task);
		} finally {
			// Runs after the 404 return and after any exception, so the in-flight count always
			// drops back.
			synchronized (requests) {
				requests.decrement();
			}
		}
	}

	/**
	 * The function registered as "METHOD path"; a schema segment "(x)" matches any one
	 * path segment, which goes into pathParams under x.
	 */
	private static String findFunction(EncephalonServer es, String method, String target, Map<String, String> pathParams) {
		// An exact route such as "GET /status" wins before any pattern route is tried.
		String functionName = es.getNameFromSchemaMap().get(method + " " + target);
		if (functionName != null) {
			return functionName;
		}
		// The limit -1 keeps trailing empty segments, so "/a/" splits into "", "a", "" and does
		// not match a "/a" route.
		String[] segments = target.split("/", -1);
		// HashMap order is unspecified, so if several pattern routes match, which one wins is not
		// fixed.
		for (Map.Entry<String, String> route : es.getNameFromSchemaMap().entrySet()) {
			if (!route.getKey().startsWith(method + " ")) {
				continue;
			}
			String[] schema = route.getKey().substring(method.length() + 1).split("/", -1);
			// Segment counts must be equal; "(x)" never spans more than one segment.
			if (schema.length != segments.length) {
				continue;
			}
			// Drops values captured by an earlier route that only partly matched.
			pathParams.clear();
			int i = 0;
			for (; i < schema.length; i++) {
				// For "GET /users/(id)" and target "/users/42", the schema "", "users", "(id)"
				// meets the segments "", "users", "42" and stores id=42.
				if (schema[i].startsWith("(") && schema[i].endsWith(")")) {
					pathParams.put(schema[i].substring(1, schema[i].length() - 1), segments[i]);
				} else if (!schema[i].equals(segments[i])) {
					break;
				}
			}
			// i reaches the end only if no literal segment broke the loop.
			if (i == schema.length) {
				return route.getValue();
			}
		}
		pathParams.clear();
		return null;
	}

	/**
	 * Returns the first annotation whose type is exactly type, or null if there is none.
	 */
	private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
		for (Annotation annotation : annotations) {
			if (annotation.annotationType() == type) {
				return type.cast(annotation);
			}
		}
		return null;
	}
}
