package edu.cyverix.io;

import edu.cyverix.net.HostConnectionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens a connection to a named service of a server. The service is chosen by one byte that gives
 * the length of its name, followed by the name in ASCII. The connection modes "ssl" and "pki" use
 * TLS, with the keys and trusted certificates of the Java runtime.
 */
public class RequestSender {

	/**
	 * @param timeout the time in ms allowed to connect
	 * @throws CommException if the server cannot be reached
	 */
	public static CommHelper talkToService(HostConnectionInfo hci, String serviceName, int timeout)
			throws CommException {
		Socket socket = null;
		try {
			// Any mode other than "normal" gets a TLS socket, not just "ssl" and "pki".
			socket = "normal".equals(hci.getConnectionMode()) ? new Socket()
					: SSLSocketFactory.getDefault().createSocket();
			if (socket instanceof SSLSocket) {
				SSLParameters params = ((SSLSocket) socket).getSSLParameters();
				// With this, the TLS handshake checks that the server's certificate names the
				// host.
				params.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) socket).setSSLParameters(params);
			}
			socket.connect(new InetSocketAddress(hci.getHostName(), hci.getPortNumber()), timeout);
			byte[] name = serviceName.getBytes(StandardCharsets.US_ASCII);
			OutputStream os = socket.getOutputStream();
			// The length goes in one byte, and write(int) keeps only the low 8 bits, so names must
			// be at most 255 bytes. Characters outside ASCII become '?'.
			os.write(name.length);
			os.write(name);
			os.flush();
			return new CommHelper(socket);
		} catch (IOException xcp) {
			// The socket is closed on any failure, including one after connecting.
			if (socket != null)
				new CommHelper(socket).closeConnection();
			throw new CommException("cannot reach " + serviceName + " at " + hci.getHostName() + ":"
					+ hci.getPortNumber(), xcp);
		}
	}
}
