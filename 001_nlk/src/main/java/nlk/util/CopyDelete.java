package nlk.util;

import core.util.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies and deletes files on disk.
 */
public class CopyDelete {

	/**
	 * Copies a file; an existing destination is replaced only when overwrite is set.
	 *
	 * @param pr told the name of the file copied (may be null)
	 */
	public static void copyFile(File src, File dst, boolean overwrite, ProgressReporter pr) throws IOException {
		if (pr != null)
			pr.updateLowerMessage(src.getName());
		// Without overwrite, an existing dst makes Files.copy throw FileAlreadyExistsException and
		// nothing is copied.
		if (overwrite)
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else
			Files.copy(src.toPath(), dst.toPath());
	}
}
