package edu.cyverix.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One open connection to a service: the client sends text lines and receives serialised objects.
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
		OutputStream os = _socket.getOutputStream();
		os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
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
}
