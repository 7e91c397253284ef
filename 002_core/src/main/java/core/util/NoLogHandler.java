/*
 * Implements every LogHandler operation as an empty method, so all messages are discarded;
 * getLogHandler falls back to it.
 */
package core.util;

public class NoLogHandler extends LogHandler
{
	public void log(String src, String msg, int logLevel)
	{
	}
	
	public void logln(String src, String msg, int logLevel)
	{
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
  
	public void flush()
	{
	}
}
