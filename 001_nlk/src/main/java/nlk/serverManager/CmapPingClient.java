/*
 * Sends a one-line ping request naming a service type to a server's ping service and returns the
 * object the server replies with. It returns null if no connection was obtained or if any step
 * threw. Any failure is logged to standard output with a timestamp. Whatever connection was opened
 * is closed before returning.
 */
package nlk.serverManager;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Sends a ping request to a Cmap Server and receives the
 * reply upon success (null upon failure).
 * 
 */
public class CmapPingClient
{
	public static final String PING_SERVICE_NAME                 = "PingService";
	public static final String PING_REQUEST                      = "PING_REQUEST";
    public static final String PING_ACK                          = "PING_OK";
    
    public static Object sendPing(String serviceType, HostConnectionInfo hci, int timeout)
	{
		if( serviceType == null)
			throw new NullPointerException("serviceType");
		
		if( hci == null )
			throw new NullPointerException("hci");
		
		String pingRequest = PING_REQUEST + ":" + serviceType + "://";
		
		Object reply = null;
		CommHelper helper = null;
		try
		{
			helper = RequestSender.talkToService(hci, PING_SERVICE_NAME, timeout);
			if (helper != null) 
			{
				// The socket read timeout bounds the blocking receiveObject, so a silent server
				// raises an exception after timeout ms; that exception is caught below and reply
				// stays null.
				helper.getSocket().setSoTimeout(timeout);
				helper.sendLine(pingRequest);

				reply = helper.receiveObject();
			}
		}
		catch( Exception xcp )
		{
			StringBuffer logMsg = new StringBuffer(128);
			
			logMsg.append("[").append(_dateFormatter.format(new Date())).append("] ");
			logMsg.append("Ping request to ").append(hci.getHostName()).
				append(":").append(hci.getPortNumber()).
				append(" failed: ");
			// Exceptions with a message log as "SimpleName: message"; those without fall back to
			// their toString.
			if( xcp.getMessage() != null ) {
                logMsg.append(xcp.getClass().getSimpleName()).append(": ").
                	append(xcp.getMessage());
			}
			else {
				logMsg.append(xcp);
			}

			System.out.println(logMsg.toString());
			// Full stack traces are printed only when the host name contains "cloud" in any letter
			// case; other hosts get just the one-line log.
			if( hci.getHostName() != null && 
                hci.getHostName().toLowerCase().contains("cloud") ) {
                xcp.printStackTrace(System.out);
            }
		}
		finally
		{
			// Runs on success and failure alike.
			if( helper != null )
				helper.closeConnection();
		}
		
		return reply;
	}
	
	public static void main(String[] args) throws Exception {
	    while( true ) {
	        Random r = new Random();
	        HostConnectionInfo hci = 
	        	new HostConnectionInfo("127.0.0.1", 4447, 8080); 
	        sendPing("cmapV3", hci, 1000);
	        // nextInt(801) yields 0..800, so each pause lasts 200 to 1000 ms.
	        Thread.sleep(r.nextInt(801) + 200);
	    }
	}

	private static SimpleDateFormat _dateFormatter = 
        new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
}
