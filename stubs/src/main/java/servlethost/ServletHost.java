package servlethost;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import nlk.resio.ResourcesServlet;

/**
 * A stand-in for the web server that ran the resource servlet: Jetty on 127.0.0.1 at the port
 * given, with nlk.resio.ResourcesServlet at /servlet/SBReadResourceServlet/* over the store of the
 * working directory (the one under -Duser.home).
 *
 * <pre>
 * java -Duser.home=... -cp ... servlethost.ServletHost [port]
 * </pre>
 *
 * The default port is 8080.
 */
public class ServletHost {

	public static void main(String[] args) throws Exception {
		Server server = start((args.length > 0) ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ServletHost on http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/servlet/SBReadResourceServlet");
		server.join();
	}

	/**
	 * Starts the host; port 0 takes a free port.
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ResourcesServlet.class, "/servlet/SBReadResourceServlet/*");
		server.setHandler(context);
		server.start();
		return server;
	}
}
