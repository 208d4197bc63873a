/*
 * Starts the EncephalonServer singleton once for the whole class, with the handlers StartServer
 * registers plus a routing handler under "/test". Its Public connector sits on port 0, and base
 * keeps the port the system picked. Each test sends real requests through send, which returns the
 * status and the body in one string, and looks for fragments of the returned markup. Because the
 * server, its request history and its profiles are shared by all tests in any order, assertions
 * compare before and after, or look at the newest entry, instead of fixed totals. One test instead
 * runs StartServer in a separate JVM and checks the fixed ports it opens.
 */
package main.java.encephalon.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletResponse;

import main.java.encephalon.annotations.HandlerInfo;
import main.java.encephalon.annotations.methods.GET;
import main.java.encephalon.annotations.methods.PUT;
import main.java.encephalon.annotations.methods.QueryParam;
import main.java.encephalon.annotations.methods.QueryString;
import main.java.encephalon.annotations.methods.RequestBody;
import main.java.encephalon.profiler.RequestCircularQueue;
import main.java.encephalon.profiler.Task;
import main.java.encephalon.server.DefaultHandler;
import main.java.encephalon.server.EncephalonServer;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server jobs over real HTTP: the handlers registered as StartServer does, on a free port. */
public class StartServerTest {

	/** Routes that show how DefaultHandler binds parameters. */
	public static class RoutingHandler extends DefaultHandler {
		@PUT
		@HandlerInfo(schema="/(id)/bind")
		public void bind(String target, String locale, HttpServletResponse response, HashMap<String, String> params,
				@QueryParam("id") String id, @QueryString(value="q", _default="none") String q, @RequestBody String body) throws Exception {
			// The values are joined with "|" so that one response shows how every parameter was
			// bound, including how many query parameters arrived.
			response.getWriter().print(target + "|" + locale + "|" + id + "|" + q + "|" + body + "|" + params.size());
		}

		@GET
		@HandlerInfo(schema="/fail")
		public void fail(String target) {
			// The exception lets the routing test see a 500 response and find the exception stored
			// on the recorded task.
			throw new IllegalStateException("fail");
		}
	}

	private static EncephalonServer es;
	private static String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// getInstance returns the same server that WritersTest uses, so setting the handler and
		// registering the routes happen once per JVM run of this class.
		es = EncephalonServer.getInstance();
		es.setHandler(new DefaultHandler());
		StartServer.registerEncephalonHandlers(es);
		es.registerUri("/test", "test", new RoutingHandler());
		ServerConnector connector = new ServerConnector(es);
		connector.setName("Public");
		connector.setPort(0);
		es.addConnector(connector);
		es.start();
		// getLocalPort gives the real port only after start has bound the connector.
		base = "http://localhost:" + connector.getLocalPort();
	}

	/** "status body" of a request */
	private static String send(String method, String url, String body) throws Exception {
		// Sends one request and returns "status body". For a status of 400 or more, the body comes
		// from the error stream, which may be null and then reads as "". The "\\A" delimiter makes
		// the Scanner return the whole stream as one token.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			// setDoOutput must come before getOutputStream, or the body cannot be written.
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		int status = c.getResponseCode();
		InputStream in = (status < 400) ? c.getInputStream() : c.getErrorStream();
		String text = (in == null) ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		return status + " " + text;
	}

	private static String get(String path) throws Exception {
		return send("GET", base + path, null);
	}

	@Test
	public void startServesEveryConnector() throws Exception {
		File keyStore = new File(folder.getRoot(), "keystore.p12");
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		// keytool from the running JDK writes a PKCS12 key pair for localhost, with a SAN entry so
		// the HTTPS host name check passes. An exit code other than 0 fails the test before the
		// server starts.
		assertEquals(0, new ProcessBuilder(bin + "keytool", "-genkeypair", "-alias", "test", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keyStore.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
		// The child JVM runs StartServer's main with the same classpath, and the system properties
		// point both its key store and its trust store at the new file.
		Process server = new ProcessBuilder(bin + "java", "-Djavax.net.ssl.keyStore=" + keyStore, "-Djavax.net.ssl.keyStorePassword=secret",
				"-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=secret",
				"-cp", System.getProperty("java.class.path"), StartServer.class.getName()).inheritIO().start();
		try {
			// The client builds an SSLContext from the same key store and makes it the default for
			// HTTPS, so it accepts the child's self-signed certificate.
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(new FileInputStream(keyStore), "secret".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

			String answer = null;
			// Polls up to 100 times, 200 ms apart (about 20 seconds), while the child starts up.
			// An IOException means the port is not yet accepting connections.
			for (int i = 0; i < 100 && answer == null; i++) {
				try {
					answer = send("GET", "https://localhost:8443/debug/healthCheck", null);
				} catch (java.io.IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertNotNull(answer);
			assertTrue(answer, answer.startsWith("200 ") && answer.contains("Encephalon<br/>"));
			// Each of the three HTTP ports must list all four connectors. Each listing line starts
			// with the connector name followed by a tab.
			for (int port : new int[] { 8080, 8081, 8082 }) {
				String connectors = send("GET", "http://localhost:" + port + "/system/connectors", null);
				for (String name : new String[] { "Public", "Private", "Debug", "SSL" }) {
					assertTrue(connectors, connectors.contains("\r\n" + name + "\t"));
				}
			}
		} finally {
			// Destroying the child and waiting for it frees its fixed ports for the next run.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void routingBindsParametersAnswers404And500() throws Exception {
		// With no query, the locale defaults to en_us, q to "none" and the parameter count to 0.
		// With q=x%20y and locale=jp_jp, q is decoded to "x y" and the count is 2.
		assertEquals("200 /test/7/bind|en_us|7|none|abc|0", send("PUT", base + "/test/7/bind", "abc"));
		assertEquals("200 /test/7/bind|jp_jp|7|x y|abc|2", send("PUT", base + "/test/7/bind?q=x%20y&locale=jp_jp", "abc"));
		// A GET on a PUT-only route, an extra path segment and an unknown path each give 404.
		assertTrue(get("/test/7/bind").startsWith("404 "));
		assertTrue(get("/test/7/8/bind").startsWith("404 "));
		assertTrue(get("/nowhere").startsWith("404 "));

		assertTrue(get("/test/fail").startsWith("500 "));
		// The walk ends at the newest task, which is the failing request just sent. Its name joins
		// the registered name "test" with the method name.
		RequestCircularQueue requests = es.lastRequestList.dump();
		Task t, last = null;
		while ((t = requests.next()) != null) {
			last = t;
		}
		assertEquals("test.fail", last.getName());
		assertEquals(500, last.getRequest().getStatusCode());
		assertEquals("fail", last.getThrowable().getMessage());
	}

	@Test
	public void requestDebugShowsFieldsHeadersAndBody() throws Exception {
		String page = get("/system/debug?a=1");
		// Rows are label and value cells on separate lines indented with tabs. The header name
		// appears as "Header -> Host", with ">" escaped.
		assertTrue(page, page.contains("<td>QueryString</td>\r\n\t\t\t\t<td>a=1</td>"));
		assertTrue(page, page.contains("<td>Header -&gt; Host</td>"));
		page = send("POST", base + "/system/debug", "hello");
		assertTrue(page, page.contains("<td>Body</td>\r\n\t\t\t\t<td>hello</td>"));
		assertTrue(page, page.contains("<td>POST</td>"));
	}

	@Test
	public void localeChoosesLabelsAndTitle() throws Exception {
		// jp_jp switches both the title and the field labels. The unknown locale xx_xx falls back
		// to the default English labels.
		String page = get("/system/debug?locale=jp_jp");
		assertTrue(page, page.contains("<title>\r\nENCEPHALON\r\n</title>") && page.contains("<td>JRequest URL</td>"));
		page = get("/system/debug?locale=xx_xx");
		assertTrue(page, page.contains("<title>\r\nEncephalon\r\n</title>") && page.contains("<td>Request URL</td>"));
		page = get("/system/debug/locale");
		assertTrue(page, page.contains("en_us<br/>") && page.contains("jp_jp<br/>"));
	}

	@Test
	public void jvmShowsGarbageCollectorsAndMemory() throws Exception {
		String page = get("/system/jvm");
		// The name of the first garbage collector the running JVM reports must appear as a cell.
		String gc = java.lang.management.ManagementFactory.getGarbageCollectorMXBeans().get(0).getName();
		assertTrue(page, page.contains("<td>" + gc + "</td>") && page.contains("<td>Total: </td>"));
	}

	@Test
	public void connectorsListTheirNames() throws Exception {
		assertTrue(get("/system/connectors").contains("\r\nPublic\t"));
	}

	@Test
	public void threadInfoShowsNameStateAndStack() throws Exception {
		String page = get("/system/threadinfo");
		// The page lists every thread, so the test's own thread shows up as RUNNABLE, with a stack
		// frame inside this very method.
		assertTrue(page, page.contains("\r\n" + Thread.currentThread().getName() + "\t"));
		assertTrue(page, page.contains("\r\nRUNNABLE\t") && page.contains("StartServerTest.threadInfoShowsNameStateAndStack(StartServerTest.java:"));
	}

	@Test
	public void historicalProfilesCountEachFunction() throws Exception {
		// Captures the call count for healthCheck.typeChk, followed by five numeric columns and
		// two text columns. The first request makes sure the row exists, and one more request must
		// raise the count by exactly 1, since the query string does not change the route.
		Pattern row = Pattern.compile("<td>healthCheck.typeChk</td>\\s*<td>(\\d+)</td>(\\s*<td>[0-9.]+</td>){5}\\s*<td>[^<]*</td>\\s*<td>[^<]*</td>");
		get("/debug/zz/healthCheck");
		Matcher before = row.matcher(get("/system/historicalProfiles"));
		assertTrue(before.find());
		get("/debug/zz/healthCheck?x=1");
		Matcher after = row.matcher(get("/system/historicalProfiles"));
		assertTrue(after.find());
		assertEquals(Integer.parseInt(before.group(1)) + 1, Integer.parseInt(after.group(1)));
	}

	@Test
	public void methodsListEveryRoute() throws Exception {
		String page = get("/system/methods");
		// Each route is listed as a link, followed by its function name. The number of links must
		// equal the size of the server's schema map, one per route.
		assertTrue(page, page.contains("<td><a href=\"/system/method?method=GET /debug/(type)/healthCheck\">GET /debug/(type)/healthCheck</a></td>\r\n\t\t\t\t<td>healthCheck.typeChk</td>"));
		assertTrue(page, page.contains(">DELETE /system/system/debug/echo</a>"));
		assertEquals(es.getNameFromSchemaMap().size(), page.split("<a href=").length - 1);
	}

	@Test
	public void methodShowsPathAndQueryStringParameters() throws Exception {
		// A path segment such as "(type)" is listed as a String parameter. For the method route,
		// the page also shows the default value "GET /".
		String page = get("/system/method?method=GET%20/debug/(type)/healthCheck");
		assertTrue(page, page.contains("<td>type</td>\r\n\t\t\t\t\t<td>String</td>"));
		page = get("/system/method?method=GET%20/system/method");
		assertTrue(page, page.contains("<td>method</td>\r\n\t\t\t\t\t<td>String</td>\r\n\t\t\t\t\t<td>GET /</td>"));
	}

	@Test
	public void countMetersShowRequestsInProgress() throws Exception {
		String page = get("/system/countmeters");
		// The request for this page is itself still in progress while the page is built, so
		// Requests reads 1.
		assertTrue(page, page.contains("<td>Requests</td>\r\n\t\t\t\t\t<td>1</td>"));
	}

	@Test
	public void lastRequestsStayOldestFirstPastTheQueueSize() throws Exception {
		// 210 requests are enough to wrap the request queue. The page must still show more than
		// 190 rows, with task ids rising strictly from oldest to newest.
		for (int i = 0; i < 210; i++) {
			get("/debug/healthCheck");
		}
		String page = get("/system/lastrequest");
		Matcher ids = Pattern.compile("<tr>\\s*<td>[^<]*</td>\\s*<td>(\\d+)</td>").matcher(page);
		List<Long> taskIds = new ArrayList<Long>();
		while (ids.find()) {
			taskIds.add(Long.parseLong(ids.group(1)));
		}
		assertTrue(page, taskIds.size() > 190);
		for (int i = 1; i < taskIds.size(); i++) {
			assertTrue(taskIds.toString(), taskIds.get(i - 1) < taskIds.get(i));
		}
		assertTrue(page, page.contains("<td>healthCheck.healthCheck</td>"));
	}

	@Test
	public void echoAnswersTheRequest() throws Exception {
		String page = send("PUT", base + "/system/system/debug/echo", "hello");
		assertTrue(page, page.contains("<td>PUT</td>") && page.contains("<td>Body</td>\r\n\t\t\t\t<td>hello</td>"));
		assertTrue(send("DELETE", base + "/system/system/debug/echo", null).contains("<td>DELETE</td>"));
	}

	@Test
	public void healthCheckAnswersWithTheType() throws Exception {
		// Without a type segment only "Encephalon" is printed. With "/abc/", the type comes first
		// on its own line.
		assertTrue(get("/debug/healthCheck").contains("<body>\r\n\t\tEncephalon<br/>\r\n</body>"));
		assertTrue(get("/debug/abc/healthCheck").contains("<body>\r\n\t\tabc<br/>\t\tEncephalon<br/>\r\n</body>"));
	}
}
