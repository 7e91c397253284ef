package edu.cyverix.net.socket;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class ObjectTransceiver {
	public ObjectTransceiver(int port, OTRListener otrListener) throws Exception {
		_otrListener = otrListener;
		_port = port;
		init(false);
	}

	public ObjectTransceiver(int port, OTRListener otrListener, boolean scan, boolean synCallbacks) throws Exception {
		_otrListener = otrListener;
		_synCallbacks = synCallbacks;
		_port = port;
		init(scan);
	}

	public int getPort() {
		return _port;
	}

	public boolean synchCallbacks() {
		return _synCallbacks;
	}

	public void terminate() {
		if(_tcpServer != null) {
			_tcpServer.terminate();
		}
	}

	public void callbackObjectListener(ObjectOutputStream objWriter, Object obj) {
		_otrListener.objectArrived(objWriter, obj);
	}

	public synchronized void callbackObjectListenerSynch(ObjectOutputStream objWriter, Object obj) {
		_otrListener.objectArrived(objWriter, obj);
	}

	public boolean isRunning() {
		if(_tcpServer != null) {
			return _tcpServer.isRunning();
		}

		return false;
	}

	/**
	* Connection handler that reuses the GenericTCPServer to receive objects.
	* Note, the GenericTCPServer provides finer control and may not be a suitable
	* TCP automatic service provider for this case!
	*/
	public class GTCPConnectionHandler implements GenericTCPServer.ConnHandler {
		public GTCPConnectionHandler(ObjectTransceiver objTransc) {
			_objTransc = objTransc;
		}

		@Override
		public void handleConnection(Socket s) {
			if(_sock != null) {
				try {
					ObjectInputStream ois = new ObjectInputStream(_sock.getInputStream());
					// only the plain values the program sends (a second start's String[] ping)
					ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;!*"));
					ObjectOutputStream oos = new ObjectOutputStream(_sock.getOutputStream());
					Object obj = ois.readObject();					// thread blocks until input arrives

					if(_objTransc.synchCallbacks()) {
						_objTransc.callbackObjectListenerSynch(oos, obj);
					} else {
						_objTransc.callbackObjectListener(oos, obj);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void setSocket(Socket sock) {
			_sock = sock;
		}

		@Override
		public Object clone() {
			GTCPConnectionHandler copy = new GTCPConnectionHandler(_objTransc);
			copy.setSocket(_sock);
			return copy;
		}

		private ObjectTransceiver _objTransc;
		private Socket _sock;
	}

	private void init(boolean scanFlag) throws Exception {
		if(scanFlag) {
			_tcpServer = new GenericTCPServer(new GTCPConnectionHandler(this), _port, 20);
		} else {
			_tcpServer = new GenericTCPServer(new GTCPConnectionHandler(this), _port, 0);
		}

		_tcpServer.start();
	}

	private boolean _running = false;

	private boolean _synCallbacks = false;

	private OTRListener _otrListener;

	private GenericTCPServer _tcpServer;

	private int _port;

	/**
	* Interface to listen for the receipt of objects.
	*/
	public interface OTRListener {
		/**
		 * Tell the listener an object has arrived.
		 * @param oos the output stream on which to send any response.
		 * @param obj the object that has been received.
		 */
		public void objectArrived(ObjectOutputStream oos, Object obj);
	}
}
