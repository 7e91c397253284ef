/*
 * Returns lines from a byte stream, reading only as many bytes as available() reports, at most
 * 1024 per read. Bytes are decoded with the platform default charset. A line ends at CR or NL, and
 * the whole run of CR/NL characters that follows is skipped, so blank lines never come back. If no
 * line break is buffered and no more bytes are available, the whole remaining buffer is returned,
 * which is an empty string when nothing is left; an IOException also yields an empty string.
 */
package core.base;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineReader
{
	public LineReader(InputStream iStream)
	{
		_biStream = new BufferedInputStream(iStream);
	}

	public String nextLine()
	{
		int lineBreak = 0;

		try
		{
			int nbytes;
			while((lineBreak = _strBuf.indexOf(CR)) < 0 &&
				(lineBreak = _strBuf.indexOf(NL)) < 0 &&
				(nbytes = _biStream.available()) > 0)
			{
				if(nbytes > 1024)
					nbytes = 1024;

				_biStream.read(_byteStr, 0, nbytes);
				_strBuf += new String(_byteStr, 0, nbytes);
			}
		}
		catch(IOException e)
		{
			return("");
		}

		if(lineBreak < 0)
		{
			String newStr = _strBuf;
			_strBuf = "";
			return(newStr);
		}

		String newStr = _strBuf.substring(0, lineBreak);

		int bufStrLen = _strBuf.length();
		lineBreak++;
		// For a buffer of "x\r\n\r\ny" this returns "x" and leaves "y" buffered.
		while(lineBreak < bufStrLen &&
			(_strBuf.charAt(lineBreak) == CR || _strBuf.charAt(lineBreak) == NL))
		{
			lineBreak++;
		}
		if(bufStrLen > lineBreak)
			_strBuf = _strBuf.substring(lineBreak, bufStrLen);
		else
			_strBuf = "";

		return(newStr);
	}

	private byte[] _byteStr = new byte[MAX_BYTES+1];
	private BufferedInputStream _biStream;
	private String _strBuf = "";

	private static final int CR = 13;  // Carriage return
	private static final int MAX_BYTES = 1024;
	private static final int NL = 10;  // New line
}
