package edu.cyverix.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on a port of the loopback address. Each connection gets a copy of the
 * handler, with the connection set in it, and is handled on a thread of its own.
 */
public class GenericTCPServer {

	/**
	 * @param scan how many of the next ports to try if the port is taken
	 */
	public GenericTCPServer(ConnHandler handler, int port, int scan) {
		_handler = handler;
		_port = port;
		_scan = scan;
	}

	/**
	 * Binds the port and starts accepting.
	 * 
	 * @throws IOException if the port, and each of the next ones scanned, is taken
	 */
	public synchronized void start() throws IOException {
		for (int port = _port;; port++) {
			try {
				// Bound to loopback only, so only programs on this machine can connect. The
				// backlog is 50.
				_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
				// The bound port is kept, so getPort reports it and a later start begins there.
				_port = port;
				break;
			} catch (IOException xcp) {
				// Tries ports _port through _port + _scan; e.g. port 8000 with scan 2 tries 8000,
				// 8001 and 8002.
				if (port >= _port + _scan)
					throw xcp;
			}
		}
		Thread acceptor = new Thread(this::accept, "GenericTCPServer " + _port);
		// Daemon threads do not keep the program alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return _port;
	}

	public boolean isRunning() {
		return _serverSocket != null && !_serverSocket.isClosed();
	}

	public synchronized void terminate() {
		try {
			if (_serverSocket != null)
				_serverSocket.close();
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	private void accept() {
		while (isRunning()) {
			try {
				Socket s = _serverSocket.accept();
				// Each connection gets its own clone, so a handler may keep per-connection state.
				ConnHandler handler = (ConnHandler) _handler.clone();
				handler.setSocket(s);
				Thread t = new Thread(() -> {
					try {
						handler.handleConnection(s);
					} finally {
						try {
							s.close();
						} catch (IOException xcp) {
						}
					}
				}, "GenericTCPServer connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException xcp) {
				// The exception from accept when terminate closes the socket is not printed.
				if (isRunning())
					xcp.printStackTrace();
			}
		}
	}

	/**
	 * Handles one connection; the server calls setSocket on a clone, then handleConnection.
	 */
	public interface ConnHandler {
		void handleConnection(Socket s);

		void setSocket(Socket s);

		Object clone();
	}

	private final ConnHandler _handler;
	private int _port;
	private final int _scan;
	private ServerSocket _serverSocket;
}
