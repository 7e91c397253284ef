package nlk.util;

import core.util.SysUtils;

import edu.cyverix.utils.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * The program's settings: named values, kept in the file "settings.dat" of the working directory
 * so that they last across runs. There is one instance; BasicMod installs it as the Core's
 * settings.
 */
public class CMapSettings extends AppSettings {

	/**
	 * The instance is made on first use; synchronized so that two threads cannot each make one.
	 */
	public static synchronized CMapSettings getCMapSettings() {
		if (_settings == null)
			_settings = new CMapSettings();
		return _settings;
	}

	private CMapSettings() {
		_workingDirectory = SysUtils.getWorkingDirectory("CMapDesktop");
		new File(_workingDirectory).mkdirs();
		_file = new File(_workingDirectory, "settings.dat");
		// If the file is missing or unreadable, the settings start with whatever the base class
		// holds. A read error is only printed.
		if (_file.exists()) {
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(_file))) {
				_values = (Hashtable) ois.readObject();
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}

	/**
	 * Stores the value, or removes the key for null, and writes the settings file.
	 */
	@Override
	public synchronized void put(String key, Object value) {
		// Each change rewrites the whole file, so a series of puts writes once per call; remove
		// does the same.
		super.put(key, value);
		save();
	}

	@Override
	public synchronized Object remove(String key) {
		Object old = super.remove(key);
		save();
		return old;
	}

	/**
	 * @throws NoSuchElementException if the key has no value
	 */
	public synchronized Object getRequired(String key) {
		Object value = get(key);
		if (value == null)
			throw new NoSuchElementException("setting " + key);
		return value;
	}

	public String getWorkingDirectory() {
		return _workingDirectory;
	}

	private void save() {
		// The settings are written to a temporary file first, so a failed write returns before
		// settings.dat is touched and the last good file remains.
		File tmp = new File(_workingDirectory, "settings.tmp");
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmp))) {
			oos.writeObject(_values);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return;
		}
		try {
			// REPLACE_EXISTING is needed because settings.dat exists after the first save.
			Files.move(tmp.toPath(), _file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private static CMapSettings _settings;

	private final String _workingDirectory;
	private final File _file;
}
