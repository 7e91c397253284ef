/*
 * Splits a line at the first delimiter: getKey returns the text before it, getValue the text after
 * it without one leading space, and both return null when it is absent.
 */
package core.base;

public class LineParser
{
	public LineParser(char delimiter)
	{
		_delimiter = delimiter;
	}

	public String getKey(String line)
	{
		int index = line.indexOf(_delimiter);
		if (index < 0)
			return (null);

		String newStr = line.substring(0, index);
		return(newStr);
	}

	public String getValue(String line)
	{
		int index = line.indexOf(_delimiter);
		if (index < 0)
			return (null);

		index++;
		// Only one space is skipped; with ':' the line "a:  b" gives " b", and "a:" gives an empty
		// string.
		if (index < line.length() && line.charAt(index) == ' ')
				index++;

		String newStr = line.substring(index);
		return(newStr);
	}

	char _delimiter;
}
