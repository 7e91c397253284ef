package nlk.acl.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import nlk.base.ObjectId;

/**
 * The accounts and passwords the user has saved for servers, kept in an XML file in the working
 * directory. An account is saved once per server; saving it again replaces its password.
 */
public class XmlProfileHelper {

	public static final String PROFILE_FILE = "accountsProfile.xml";

	public static synchronized XmlProfileHelper getXmlProfileHelper(String workingDirectory) {
		File file = new File(workingDirectory, PROFILE_FILE);
		// Only one helper exists at a time. Asking for another directory replaces it and reads
		// that directory's file.
		if (_helper == null || !_helper._file.equals(file))
			_helper = new XmlProfileHelper(file);
		return _helper;
	}

	/**
	 * Forgets every saved account.
	 */
	public static synchronized void resetAccountsProfile(String workingDirectory) {
		// Makes sure _helper is the one for this directory before it is cleared.
		getXmlProfileHelper(workingDirectory);
		_helper._accounts.clear();
		_helper.save();
	}

	public synchronized void addPrincipal(String account, String password, ObjectId serverId) {
		// Properties cannot hold a null value, so a null password is stored as an empty string.
		_accounts.setProperty(key(account, serverId), password == null ? "" : password);
		save();
	}

	/**
	 * The password saved for the account on the server, or null if none is saved.
	 */
	public synchronized String getPassword(String account, ObjectId serverId) {
		return _accounts.getProperty(key(account, serverId));
	}

	public synchronized void removePrincipal(String account, ObjectId serverId) {
		_accounts.remove(key(account, serverId));
		save();
	}

	/**
	 * Saves the password of an account that is already saved under another name under the new
	 * name.
	 */
	public synchronized void updatePrincipal(String oldAccount, String newAccount, ObjectId serverId) {
		// With no password under the old name, nothing is added, but the file is still written.
		String password = (String) _accounts.remove(key(oldAccount, serverId));
		if (password != null)
			_accounts.setProperty(key(newAccount, serverId), password);
		save();
	}

	public void updatePassword(String account, String password, ObjectId serverId) {
		addPrincipal(account, password, serverId);
	}

	/**
	 * @param token whether the password is a sign-in token; it is saved the same way
	 */
	public void updatePassword(String account, String password, ObjectId serverId, boolean token) {
		addPrincipal(account, password, serverId);
	}


	private XmlProfileHelper(File file) {
		_file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				// A file that fails to load is only reported, and the next save overwrites it.
				_accounts.loadFromXML(in);
			} catch (IOException xcp) {
				xcp.printStackTrace();
			}
		}
	}

	private static String key(String account, ObjectId serverId) {
		// The key is the server id's text, a slash, then the account, so each account is kept once
		// per server.
		return serverId + "/" + account;
	}

	private void save() {
		// Every change rewrites the whole file. A failed write is only printed.
		try (OutputStream out = new FileOutputStream(_file)) {
			_accounts.storeToXML(out, "saved accounts");
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	private static XmlProfileHelper _helper;

	private File _file;
	private Properties _accounts = new Properties();
}
