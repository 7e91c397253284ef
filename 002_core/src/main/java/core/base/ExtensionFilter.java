package core.base;

import java.io.File;
import java.io.FilenameFilter;

// Accepts only file names that end with the given extension.
public class ExtensionFilter implements FilenameFilter
{
	public ExtensionFilter(String extension)
	{
		_myExtension = extension;
	}

	// FilenameFilter methods
	public boolean accept(File dir, String name)
	{
		// The match is case-sensitive, adds no dot and ignores dir. With "txt", "atxt" passes but
		// "a.TXT" does not.
		return(name.endsWith(_myExtension));
	}

	private String _myExtension;
}
