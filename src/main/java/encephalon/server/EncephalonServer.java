/*
 * A lazily created, single Jetty server holds the state that DefaultHandler reads: routing maps,
 * locales, profiler, count meters and the recent-request queue. registerUri scans a handler's
 * public methods for @HandlerInfo and records the route key, function name, Method and handler in
 * three maps. DefaultHandler then resolves a route key to a name, and the name to a method and its
 * target.
 */
package main.java.encephalon.server;

import java.lang.reflect.Method;
import java.util.HashMap;

import main.java.encephalon.annotations.HandlerInfo;
import main.java.encephalon.annotations.methods.DELETE;
import main.java.encephalon.annotations.methods.GET;
import main.java.encephalon.annotations.methods.POST;
import main.java.encephalon.annotations.methods.PUT;
import main.java.encephalon.locale.EN_US;
import main.java.encephalon.locale.JP_JP;
import main.java.encephalon.locale.LocaleBase;
import main.java.encephalon.profiler.CountMeter;
import main.java.encephalon.profiler.Profiler;
import main.java.encephalon.profiler.RequestCircularQueue;
import main.java.encephalon.profiler.Task;

import org.eclipse.jetty.server.Server;

/**
 * The one Jetty server of Encephalon: holds the registered routes, the locales,
 * the profiler, the count meters and the last requests.
 */
public class EncephalonServer extends Server {

	private static EncephalonServer instance;

	public final HashMap<String, LocaleBase> localeList = new HashMap<String, LocaleBase>();
	public final RequestCircularQueue lastRequestList = new RequestCircularQueue();

	private final Profiler profiler = new Profiler();
	private final HashMap<String, CountMeter> countMeters = new HashMap<String, CountMeter>();

	/** "METHOD /base/schema" to function name */
	private final HashMap<String, String> nameFromSchemaMap = new HashMap<String, String>();
	/** function name to its method */
	private final HashMap<String, Method> methodList = new HashMap<String, Method>();
	/** function name to the handler that registered it */
	private final HashMap<String, DefaultHandler> handlerList = new HashMap<String, DefaultHandler>();

	private EncephalonServer() {
		localeList.put("en_us", new EN_US());
		localeList.put("jp_jp", new JP_JP());
		// DefaultHandler.handle takes this "Requests" meter on every request and depends on it
		// being present.
		countMeters.put("Requests", new CountMeter());
	}

	/**
	 * Synchronized so that threads racing on the first call still create only one instance.
	 */
	public static synchronized EncephalonServer getInstance() {
		if (instance == null) {
			instance = new EncephalonServer();
		}
		return instance;
	}

	public LocaleBase getLocale(String locale) {
		// A null or unknown locale such as "fr_fr" falls back to EN_US.
		LocaleBase result = (locale == null) ? null : localeList.get(locale);
		return (result == null) ? localeList.get("en_us") : result;
	}

	public void registerUri(String base, String name, DefaultHandler handler) throws Exception {
		// getMethods also returns inherited public methods, so annotated methods of superclasses
		// are registered too.
		for (Method m : handler.getClass().getMethods()) {
			HandlerInfo info = m.getAnnotation(HandlerInfo.class);
			if (info == null) {
				continue;
			}
			// With no verb annotation the route is GET; if several are present, POST beats PUT,
			// which beats DELETE.
			String httpMethod = GET.methodName;
			if (m.isAnnotationPresent(POST.class)) httpMethod = POST.methodName;
			else if (m.isAnnotationPresent(PUT.class)) httpMethod = PUT.methodName;
			else if (m.isAnnotationPresent(DELETE.class)) httpMethod = DELETE.methodName;

			// Name "users" and method get give the function name "users.get".
			String functionName = name + "." + m.getName();
			// Base "/api" and schema "/(id)" give the key "GET /api/(id)"; registering the same
			// key or name again overwrites the earlier entry.
			nameFromSchemaMap.put(httpMethod + " " + base + info.schema(), functionName);
			methodList.put(functionName, m);
			handlerList.put(functionName, handler);
		}
	}

	public DefaultHandler getRegisteredHandler(String functionName) {
		return handlerList.get(functionName);
	}

	public Profiler getProfiler() {
		return profiler;
	}

	public HashMap<String, Task> getProfiles() {
		return profiler.getProfiles();
	}

	public HashMap<String, CountMeter> getCountMeters() {
		return countMeters;
	}

	public HashMap<String, String> getNameFromSchemaMap() {
		return nameFromSchemaMap;
	}

	public HashMap<String, Method> getMethodList() {
		return methodList;
	}
}
