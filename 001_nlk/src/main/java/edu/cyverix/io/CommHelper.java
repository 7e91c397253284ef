package edu.cyverix.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One open connection to a service: the client sends text lines or serialised objects and receives
 * serialised objects.
 */
public class CommHelper {

	public CommHelper(Socket socket) {
		_socket = socket;
	}

	public Socket getSocket() {
		return _socket;
	}

	/**
	 * Sends the line, ended by a newline, in UTF-8.
	 */
	public void sendLine(String line) throws IOException {
		// This writes to the socket's raw stream and bypasses the object stream.
		OutputStream os = _socket.getOutputStream();
		os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
	}

	public void sendObject(Object o) throws IOException {
		// Each object stream is made once and kept: making one writes or reads a stream header,
		// which must not repeat.
		if (_oos == null)
			_oos = new ObjectOutputStream(_socket.getOutputStream());
		_oos.writeObject(o);
		_oos.flush();
	}

	public Object receiveObject() throws IOException, ClassNotFoundException {
		if (_ois == null)
			_ois = new ObjectInputStream(_socket.getInputStream());
		return _ois.readObject();
	}

	public void closeConnection() {
		try {
			_socket.close();
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	private final Socket _socket;
	private ObjectInputStream _ois;
	private ObjectOutputStream _oos;
}
