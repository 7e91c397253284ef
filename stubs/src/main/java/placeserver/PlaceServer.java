package placeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.cyverix.net.socket.GenericTCPServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import nlk.base.ObjectId;
import nlk.basic.AccountPasswordDialog;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.CloudBrowserMod;
import nlk.resio.PrivServer;

/**
 * A stand-in for the resource server of "Places", started by hand or by tests on 127.0.0.1. It
 * keeps its folders and resources in a store (PrivServer) of its own and answers on two ports:
 * the server port, where a connection names its service (one length byte and the name in ASCII:
 * "PingService", "ResourceService" or "IndexService"), and the web port, which tells the server port
 * ("/?getport=CmapServerPortNumber") and gives a resource's bytes
 * ("/servlet/SBReadResourceServlet?rid=id[&partname=name]").
 * 
 * <pre>
 * java -cp ... placeserver.PlaceServer [--home-folders] [port [web port [store dir [name]]]]
 * java -cp ... placeserver.PlaceServer --users FILE [--server-id ID] [port [web port [store dir [name]]]]
 * </pre>
 * 
 * The defaults are 4447, 8080, ./placeserver-store and "Test Place". With --home-folders
 * (withHomeFolders) it is a place with home folders: its pings say it supports the home folders
 * directory, and its store gets the folder "Home Folders" in its root, which the requests for the
 * users' home folders concern (see HomeFolders). With --users FILE (withDirectory) it is the
 * sign-in server of the cloud accounts, whose users are those of the file (see Directory), with
 * the server id ID (setServerId), by default the program's default cloud server id; its web port
 * serves the password reset page ("/reset") that its pings name. Each line "activate EMAIL" typed
 * on its input activates that user.
 */
public class PlaceServer {

	public static void main(String[] args) throws Exception {
		boolean homeFolders = Arrays.asList(args).contains("--home-folders");
		args = Arrays.stream(args).filter(arg -> !arg.equals("--home-folders")).toArray(String[]::new);
		String users = null;
		String serverId = null;
		Vector<String> positional = new Vector<>();
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("--users"))
				users = args[++i];
			else if (args[i].equals("--server-id"))
				serverId = args[++i];
			else
				positional.addElement(args[i]);
		args = positional.toArray(new String[0]);
		if (serverId == null && users != null)
			serverId = CloudBrowserMod.ORIGINAL_CLOUD_SERVER_ID;
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 4447;
		int webPort = (args.length > 1) ? Integer.parseInt(args[1]) : 8080;
		File dir = new File((args.length > 2) ? args[2] : "./placeserver-store");
		String name = (args.length > 3) ? args[3] : "Test Place";
		if (serverId != null)
			setServerId(dir, serverId);
		PlaceServer server = start(port, webPort, dir, name);
		if (users != null)
			server.withDirectory(new File(users));
		if (homeFolders)
			server.withHomeFolders();
		System.out.println("PlaceServer \"" + name + "\" (" + server._store.getServerId() + ") on 127.0.0.1:" + port
				+ ", web port " + webPort + ", store " + dir.getAbsolutePath());
		if (users != null)
			server._directory.readCommands(System.in);
		// The accepting threads are daemons.
		Thread.currentThread().join();
	}

	/**
	 * Opens the store in dir (a new one if there is none) and starts answering on both ports.
	 */
	public static PlaceServer start(int port, int webPort, File dir, String name) throws IOException {
		// a place's id starts with "S:"; the program takes a "C:" id for its own store
		if (!new File(dir, "server.id").exists())
			setServerId(dir, "S:" + new ObjectId());
		PlaceServer server = new PlaceServer(port, webPort, new PrivServer(dir), name);
		server._tcpServer.start();
		server._httpServer.start();
		return server;
	}

	protected PlaceServer(int port, int webPort, PrivServer store, String name) throws IOException {
		_port = port;
		_webPort = webPort;
		_store = store;
		_name = name;
		_tcpServer = new GenericTCPServer(new Handler(this), port, 0);
		_httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), webPort), 0);
		_httpServer.createContext("/", this::handleWebRequest);
	}

	/**
	 * Makes this a place with home folders (--home-folders).
	 */
	public PlaceServer withHomeFolders() throws ResioXcp {
		HomeFolders.makeDirectory(_store);
		_homeFolders = true;
		return this;
	}

	/**
	 * Gives the store in dir (a new one if there is none) the server id.
	 */
	public static void setServerId(File dir, String serverId) throws IOException {
		if (!new PrivServer(dir).getServerId().toString().equals(serverId))
			Files.writeString(new File(dir, "server.id").toPath(), serverId);
	}

	/**
	 * Makes this the sign-in server of the users of the file (--users).
	 */
	public PlaceServer withDirectory(File users) throws IOException {
		_directory = Directory.open(users, _store);
		return this;
	}

	public Directory getDirectory() {
		return _directory;
	}

	public void stop() {
		_tcpServer.terminate();
		_httpServer.stop(0);
	}

	/**
	 * What a ping answers: this server.
	 */
	protected ServerInfo getServerInfo() {
		Hashtable attrs = new Hashtable();
		attrs.put(ServerInfo.WEBSERVER_PORT_NUMBER, String.valueOf(_webPort));
		attrs.put(ServerInfo.SERVER_VERSION, VERSION);
		attrs.put(ServerInfo.SERVER_CONN_MODE, ServerInfo.NORMAL_CONN_MODE);
		if (_homeFolders)
			attrs.put(HomeFolders.SUPPORTS_KEY, "true");
		if (_directory != null)
			attrs.put(AccountPasswordDialog.ForgotPasswordButton.FORGOT_PASSWORD_URL_ATTR,
					"http://127.0.0.1:" + _webPort + "/reset");
		return new ServerInfo(_name, _name, "127.0.0.1", "127.0.0.1", _port, _store.getServerId().toString(),
				new Vector(), "cmapV3", attrs);
	}

	/**
	 * Answers one connection to the named service; in holds what follows the service's name.
	 */
	protected void serve(String serviceName, Socket s, InputStream in) throws IOException {
		if (serviceName.equals("PingService")) {
			readLine(in); // PING_REQUEST:cmapV3://
			System.out.println("PlaceServer: ping " + _pings.incrementAndGet());
			Vector reply = new Vector();
			reply.addElement(getServerInfo());
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(reply);
			oos.flush();
		} else if (serviceName.equals("ResourceService")) {
			ResourceService.serve(_store, s, in);
		} else if (serviceName.equals("IndexService")) {
			IndexService.serve(_store, _name, s, in);
		} else {
			System.out.println("PlaceServer: no service " + serviceName);
		}
	}

	/**
	 * The web port: the server port, or the bytes of a resource.
	 */
	private void handleWebRequest(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getQuery();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/servlet/SBReadResourceServlet") && query != null && query.startsWith("rid=")) {
				// rid=id, or rid=id&partname=name for one of the resource's parts
				String[] ridAndPart = query.substring(4).split("&partname=");
				byte[] bytes;
				try (InputStream is = _store.getResourceReader(null, new ObjectId(ridAndPart[0]),
						ridAndPart.length > 1 ? ridAndPart[1] : null).getURLToResource().openStream()) {
					bytes = is.readAllBytes();
				} catch (Exception xcp) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else if (path.equals("/reset") && _directory != null) {
				byte[] page = RESET_PAGE.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			} else if (("getport=" + PORT_FIELD).equals(query)) {
				exchange.getResponseHeaders().add(PORT_FIELD, String.valueOf(_port));
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Reads up to the end of the line, without reading past it.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
			line.write(b);
		return line.toString(StandardCharsets.UTF_8).trim();
	}

	/**
	 * Reads the name of the service a connection asks for, and hands the connection to serve.
	 */
	private static class Handler implements GenericTCPServer.ConnHandler, Cloneable {

		Handler(PlaceServer server) {
			_server = server;
		}

		@Override
		public void handleConnection(Socket s) {
			try {
				InputStream in = s.getInputStream();
				int length = in.read();
				if (length < 0)
					return;
				String serviceName = new String(in.readNBytes(length), StandardCharsets.US_ASCII);
				_server.serve(serviceName, s, in);
			} catch (IOException xcp) {
				xcp.printStackTrace();
			}
		}

		@Override
		public void setSocket(Socket s) {
			_socket = s;
		}

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException xcp) {
				throw new InternalError(xcp);
			}
		}

		private final PlaceServer _server;
		private Socket _socket;
	}

	private static final String PORT_FIELD = "CmapServerPortNumber";
	private static final String VERSION = "1.0";
	private static final String RESET_PAGE = "<html><head><title>Reset Password</title></head><body>"
			+ "<h1>Reset Password</h1><p>This sign-in server sends no mail. Its users and their passwords are"
			+ " in its users file.</p></body></html>";

	/** The pings answered so far. */
	private final AtomicInteger _pings = new AtomicInteger();
	private volatile boolean _homeFolders;
	private volatile Directory _directory;
	private final int _port;
	private final int _webPort;
	private final PrivServer _store;
	private final String _name;
	private final GenericTCPServer _tcpServer;
	private final HttpServer _httpServer;
}
