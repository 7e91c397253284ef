package placeserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.ldap.LDAPPrincipalImpl;
import nlk.base.ExtHashtable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * The user directory of the sign-in server (PlaceServer --users FILE): the cloud accounts, kept
 * in a properties file where each user has a stable id and the attributes ID.mail, ID.password,
 * ID.givenName, ID.sn, ID.o and ID.activated ("true" or "false"), e.g.
 * 
 * <pre>
 * ann.mail=ann@example.org
 * ann.password=secret
 * ann.givenName=Ann
 * ann.sn=Lee
 * ann.o=Example School
 * ann.activated=true
 * </pre>
 * 
 * A user is answered as an LDAPPrincipalImpl named by the id, which is also the id of the user's
 * cloud folder in the root of the server's store. Every change is written back to the file. No
 * mail is sent: an activation mail is written on the standard output, and the line
 * "activate EMAIL" there (readCommands) activates the user.
 */
public class Directory {

	/**
	 * Reads the users of the file (none if there is no file yet) for the server of the store.
	 */
	static Directory open(File file, PrivServer store) throws IOException {
		Directory directory = new Directory(file, store);
		if (file.exists())
			try (InputStream in = new FileInputStream(file)) {
				directory._users.load(in);
			}
		_directories.put(store, directory);
		return directory;
	}

	/**
	 * The directory of the server of the store.
	 * 
	 * @throws ResioXcp 49 if the server has none
	 */
	static Directory of(PrivServer store) throws ResioXcp {
		Directory directory = _directories.get(store);
		if (directory == null)
			throw new ResioXcp(49, "no user directory");
		return directory;
	}

	/**
	 * The operations of the resource service:
	 * authenticateUser(email, password) answers the user;
	 * createDirectoryUser(givenName, sn, o, email, password) makes a user who is not activated
	 * yet and answers it;
	 * confirmDirectoryUserEmail(email) sends the activation mail again;
	 * modifyDirectoryUser(email, password, givenName, sn, o, new email) changes the user's names,
	 * organization and email and answers the user;
	 * changeDirectoryUserPassword(email, old password, new password);
	 * createCloudFolder(user id) makes the user's cloud folder and answers its info.
	 */
	synchronized Object carryOut(String operation, Object[] args) throws ResioXcp {
		switch (operation) {
		case "authenticateUser":
			return principal(authenticate((String) args[0], (String) args[1]));
		case "createDirectoryUser":
			return create((String) args[0], (String) args[1], (String) args[2], (String) args[3], (String) args[4]);
		case "confirmDirectoryUserEmail":
			sendActivationMail(find((String) args[0]));
			return null;
		case "modifyDirectoryUser":
			return modify(authenticate((String) args[0], (String) args[1]), (String) args[2], (String) args[3],
					(String) args[4], (String) args[5]);
		case "changeDirectoryUserPassword":
			set(authenticate((String) args[0], (String) args[1]), PASSWORD, (String) args[2]);
			save();
			return null;
		case "createCloudFolder":
			return createCloudFolder((String) args[0]);
		default:
			throw new ResioXcp(49, operation);
		}
	}

	/**
	 * Activates the user of the email, as the link of the activation mail would.
	 * 
	 * @throws ResioXcp 57 if no user has the email
	 */
	public synchronized void activate(String email) throws ResioXcp {
		set(find(email), ACTIVATED, "true");
		save();
	}

	/**
	 * Carries out the commands of the lines read ("activate EMAIL") until the input ends.
	 */
	public void readCommands(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] command = line.trim().split("\\s+");
			if (command.length == 2 && command[0].equals("activate")) {
				try {
					activate(command[1]);
					System.out.println("Directory: " + command[1] + " activated");
				} catch (ResioXcp xcp) {
					System.out.println("Directory: no user " + command[1]);
				}
			} else if (line.trim().length() > 0) {
				System.out.println("Directory: the command is \"activate EMAIL\"");
			}
		}
	}

	private Directory(File file, PrivServer store) {
		_file = file;
		_store = store;
	}

	/**
	 * @throws ResioXcp 57 if no user has the email, 55 if the password is not the user's
	 */
	private String authenticate(String email, String password) throws ResioXcp {
		String id = find(email);
		if (!get(id, PASSWORD).equals(password))
			throw new ResioXcp(55, email);
		return id;
	}

	/**
	 * @throws ResioXcp 119 if a user has the email already
	 */
	private LDAPPrincipalImpl create(String givenName, String sn, String o, String email, String password)
			throws ResioXcp {
		if (findOrNull(email) != null)
			throw new ResioXcp(119, email);
		String id = new ObjectId().toString();
		set(id, MAIL, email);
		set(id, PASSWORD, password);
		set(id, GIVEN_NAME, givenName);
		set(id, SN, sn);
		set(id, O, o);
		set(id, ACTIVATED, "false");
		save();
		sendActivationMail(id);
		return principal(id);
	}

	/**
	 * A new email must be well formed and no other user's; it is not activated.
	 * 
	 * @throws ResioXcp 56 with the directory's DirectoryXcp as its cause otherwise
	 */
	private LDAPPrincipalImpl modify(String id, String givenName, String sn, String o, String email)
			throws ResioXcp {
		boolean newEmail = !email.equals(get(id, MAIL));
		if (newEmail) {
			int at = email.indexOf('@');
			if (at <= 0 || email.lastIndexOf('.') < at)
				throw new ResioXcp(56, new DirectoryXcp(
						"javax.naming.directory.InvalidAttributeValueException: mail: not a valid email address: " + email));
			String other = findOrNull(email);
			if (other != null && !other.equals(id))
				throw new ResioXcp(56, new DirectoryXcp("javax.naming.directory.InvalidAttributeValueException: "
						+ "[LDAP: error code 19 - mail " + email + " is used by another entry]"));
			set(id, MAIL, email);
			set(id, ACTIVATED, "false");
		}
		set(id, GIVEN_NAME, givenName);
		set(id, SN, sn);
		set(id, O, o);
		save();
		if (newEmail)
			sendActivationMail(id);
		return principal(id);
	}

	/**
	 * The folder of the user in the root of the store, with the user's id as its id and the
	 * user's email as its name.
	 * 
	 * @throws ResioXcp 57 if there is no such user
	 */
	private ResourceInfo createCloudFolder(String id) throws ResioXcp {
		if (_users.getProperty(id + "." + MAIL) == null)
			throw new ResioXcp(57, id);
		ResourceInfo ri = new ResourceInfo(get(id, MAIL), "", get(id, MAIL), get(id, MAIL), FOLDER_MIME_TYPE);
		ri.setNewResourceId(new ObjectId(id));
		return _store.createFolder(_store.getRootFolderId(), ri);
	}

	private void sendActivationMail(String id) {
		System.out.println("Directory: activation mail to " + get(id, MAIL) + " (type \"activate " + get(id, MAIL)
				+ "\" to activate the account)");
	}

	/**
	 * The id of the user of the email.
	 * 
	 * @throws ResioXcp 57 if there is none
	 */
	private String find(String email) throws ResioXcp {
		String id = findOrNull(email);
		if (id == null)
			throw new ResioXcp(57, email);
		return id;
	}

	private String findOrNull(String email) {
		for (String key : _users.stringPropertyNames())
			if (key.endsWith("." + MAIL) && _users.getProperty(key).equalsIgnoreCase(email))
				return key.substring(0, key.length() - MAIL.length() - 1);
		return null;
	}

	private LDAPPrincipalImpl principal(String id) {
		ExtHashtable attributes = new ExtHashtable();
		for (String attribute : new String[] { MAIL, GIVEN_NAME, SN, O, ACTIVATED })
			attributes.put(attribute, get(id, attribute));
		return new LDAPPrincipalImpl(id, attributes);
	}

	private String get(String id, String attribute) {
		return _users.getProperty(id + "." + attribute, "");
	}

	private void set(String id, String attribute, String value) {
		_users.setProperty(id + "." + attribute, value == null ? "" : value);
	}

	/**
	 * @throws ResioXcp 41 if the file cannot be written
	 */
	private void save() throws ResioXcp {
		try (OutputStream out = new FileOutputStream(_file)) {
			_users.store(out, "users of the sign-in server (placeserver.Directory)");
		} catch (IOException xcp) {
			throw new ResioXcp(41, xcp);
		}
	}

	private static final String MAIL = "mail";
	private static final String PASSWORD = "password";
	private static final String GIVEN_NAME = "givenName";
	private static final String SN = "sn";
	private static final String O = "o";
	private static final String ACTIVATED = "activated";
	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");

	/** The directory of each server, by its store. */
	private static final Hashtable<PrivServer, Directory> _directories = new Hashtable<>();

	private final File _file;
	private final PrivServer _store;
	private final Properties _users = new Properties();
}
