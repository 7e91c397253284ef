/*
 * Writes log records as raw bytes to the shared stream that LogHandler.init selects, so init must
 * run first; otherwise the null stream fails and the error goes to the console. The screen and
 * file toggles do nothing.
 */
package core.util;

import java.io.IOException;

/**
 * an implementation of the log handler
 */
public class RealLogHandler extends LogHandler
{
	public RealLogHandler()
	throws IOException
	{
	}

	public void flush()
	{
		try
		{
			_os.flush();
		} catch(Exception e)
		{
		}
	}

	public void log(String src, String msg, int logLevel)
	{
		// A record is ":level:src:msg" in the default charset; level 2 from src A gives ":2:A:"
		// followed by the message.
		byte[] bytes = new String(":"+logLevel+":"+src+":"+msg).getBytes();
		try
		{
			_os.write(bytes,0,bytes.length);
		} catch (Exception e)
		{
			System.out.println("Error occurred in RealLogHandler.log()");
			e.printStackTrace();
		}
	}


	/** Log a message followed by a newline. */
	public void logln(String src, String msg, int logLevel)
	{
		log(src,msg,logLevel);
		byte[] bytes = new String("\n").getBytes();
		try
		{
			_os.write(bytes,0,bytes.length);
		} catch (Exception e)
		{
			System.out.println("Error occurred in RealLogHandler.logln()");
			e.printStackTrace();
		}
	}

	public void disableScreenOutput()
	{
	}
	public void enableScreenOutput()
	{
	}
  
	public void disableFileOutput()
	{
	}
	public void enableFileOutput()
	{
	}
}
