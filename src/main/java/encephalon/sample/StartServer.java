/*
 * Boots the Encephalon server. It sets a default handler, registers the system and health-check
 * handlers, and adds three plain HTTP connectors plus one TLS connector configured from the
 * standard javax.net.ssl system properties. It then starts the server and blocks until it stops,
 * printing any failure, so main returns normally either way.
 */
package main.java.encephalon.sample;

import main.java.encephalon.handlers.EncephalonSystemHandler;
import main.java.encephalon.handlers.HealthCheckHandler;
import main.java.encephalon.server.DefaultHandler;
import main.java.encephalon.server.EncephalonServer;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class StartServer {
  public static void main(String[] args) throws Exception {
    try {
      EncephalonServer encephalon = EncephalonServer.getInstance();

      encephalon.setHandler(new DefaultHandler());

      // Register Encephalon handlers before starting server / handlers
      registerEncephalonHandlers(encephalon);

      // public port on 8080
      ServerConnector publicConnector = new ServerConnector(encephalon);
      publicConnector.setName("Public");
      publicConnector.setPort(8080);
      // Sets the backlog of connections waiting to be accepted: 50 here and on the private port,
      // 20 on debug, and 1000 on SSL.
      publicConnector.setAcceptQueueSize(50);
      encephalon.addConnector(publicConnector);

      // private port on 8081
      ServerConnector privateConnector = new ServerConnector(encephalon);
      privateConnector.setName("Private");
      privateConnector.setPort(8081);
      privateConnector.setAcceptQueueSize(50);
      encephalon.addConnector(privateConnector);

      // debug port on 8082
      ServerConnector debugConnector = new ServerConnector(encephalon);
      debugConnector.setName("Debug");
      debugConnector.setPort(8082);
      debugConnector.setAcceptQueueSize(20);
      encephalon.addConnector(debugConnector);

      // Instantiate HTTPS connector
      String keyStorePath = System.getProperty("javax.net.ssl.keyStore");
      String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword");

      String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
      String trustStorePass = System.getProperty("javax.net.ssl.trustStorePassword");
      System.out.println("Trust Store Path: " + trustStorePath);

      // The key store path is passed to the constructor while the passwords and trust store are
      // set afterwards; the SSL connector on 8443 uses this factory.
      SslContextFactory sslContext = new SslContextFactory(keyStorePath);
      sslContext.setKeyStorePassword(keyStorePass);
      sslContext.setTrustStorePath(trustStorePath);
      sslContext.setTrustStorePassword(trustStorePass);
      ServerConnector sslConnector = new ServerConnector(encephalon, sslContext);
      sslConnector.setName("SSL");
      sslConnector.setPort(8443);
      sslConnector.setAcceptQueueSize(1000);
      encephalon.addConnector(sslConnector);

      // start
      encephalon.start();
      // join blocks the main thread until the server stops, which keeps the JVM running while
      // requests are served.
      encephalon.join();

    } catch (Throwable t) {
        t.printStackTrace();
    }
    
  }

  protected static void registerEncephalonHandlers(EncephalonServer encephalon) throws Exception {
    // Both handlers receive the server instance itself, and main calls this before start() so the
    // URIs exist when connectors open.
    encephalon.registerUri("/system", "debug", new EncephalonSystemHandler(encephalon));
    encephalon.registerUri("/debug", "healthCheck", new HealthCheckHandler(encephalon));
  }

}
