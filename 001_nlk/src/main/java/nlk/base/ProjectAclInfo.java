package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * The access list of a folder (project): for each entry (an account, or a principal of the
 * server's user directory) the Vector of its permissions (e.g. "admin"), the passwords of the
 * accounts, whether the folder also inherits its parent's list, and the lists that new folders
 * get by default: level 1 for its child folders, level 2 for the folders below those.
 */
public class ProjectAclInfo implements Serializable, Cloneable {

	public ProjectAclInfo() {
	}

	/**
	 * A list that gives the placeholder account "dummy_owner", which stands for the folder's
	 * creator, the "admin" permission.
	 */
	public static ProjectAclInfo createDefaultProjectAclInfo() {
		ProjectAclInfo info = new ProjectAclInfo();
		Vector perms = new Vector(1);
		perms.addElement("admin");
		// The placeholder also gets a password entry, under the same name, so it appears in the
		// accounts' password table.
		info.addEntry("dummy_owner", "dummy_owner", perms);
		return info;
	}

	public void addEntry(String account, String password, Vector perms) {
		// Replaces any earlier entry of the same account. perms is kept by reference, not copied.
		_permissions.put(account, perms);
		_accountsPasswords.put(account, new AccountPassword(account, password));
	}

	public void addEntry(Principal principal, Vector perms) {
		// Principals get no password entry. They are keyed by name, so a principal and an account
		// with the same name share one entry.
		_permissions.put(principal.getName(), perms);
	}

	/**
	 * Gives the permissions of oldEntry to the account instead.
	 */
	public void replaceEntry(String oldEntry, String account, String password) {
		// This must run before removeEntry, which drops the permissions. If oldEntry has none,
		// perms is null and the put in addEntry throws NullPointerException.
		Vector perms = getPermissionsForEntry(oldEntry);
		removeEntry(oldEntry);
		addEntry(account, password, perms);
	}

	public void removeEntry(String entry) {
		_permissions.remove(entry);
		_accountsPasswords.remove(entry);
	}

	/**
	 * The permissions by entry.
	 */
	public Hashtable getPermissions() {
		// This is the live table, not a copy; changes made through it change this list.
		return _permissions;
	}

	public Vector getPermissionsForEntry(String entry) {
		return (Vector) _permissions.get(entry);
	}

	public void setPermissionsForEntry(String entry, Vector perms) {
		_permissions.put(entry, perms);
	}

	public AccountPassword getAccountPasswordForEntry(String entry) {
		return (AccountPassword) _accountsPasswords.get(entry);
	}

	public void setPasswordForEntry(String account, String password) {
		_accountsPasswords.put(account, new AccountPassword(account, password));
	}

	public AccountsPasswords getAccountsPasswords() {
		return _accountsPasswords;
	}

	public boolean getInherit() {
		return _bInherit;
	}

	public void setInherit(boolean bInherit) {
		_bInherit = bInherit;
	}

	/**
	 * @param level 1 for the child folders, 2 for the folders below them; null means the parent's
	 *        defaults apply
	 */
	public ProjectAclInfo getDefaultProjectAclInfo(int level) {
		// level must be 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		return _defaults[level - 1];
	}

	public void setDefaultProjectAclInfo(int level, ProjectAclInfo info) {
		_defaults[level - 1] = info;
	}

	/**
	 * For each account manager (AccountManagerInfo.toString) the ExtVector of accounts they added.
	 */
	public ExtHashtable getAccountManagerInfoTable() {
		return _accountManagerInfoTable;
	}

	public void setAccountManagerInfoTable(ExtHashtable table) {
		_accountManagerInfoTable = table;
	}

	/**
	 * A copy whose tables can be changed without changing this list.
	 */
	@Override
	public Object clone() {
		ProjectAclInfo copy;
		try {
			copy = (ProjectAclInfo) super.clone();
		} catch (CloneNotSupportedException xcp) {
			throw new InternalError(xcp);
		}
		// super.clone shares the tables, so each one is rebuilt: a new Hashtable, with a new
		// Vector per entry, so the copy's permissions can change on their own.
		copy._permissions = new Hashtable();
		for (Object entry : _permissions.keySet())
			copy._permissions.put(entry, new Vector((Vector) _permissions.get(entry)));
		copy._accountsPasswords = (AccountsPasswords) _accountsPasswords.clone();
		// The defaults are cloned recursively, so each has its own tables too.
		copy._defaults = new ProjectAclInfo[2];
		for (int i = 0; i < 2; i++) {
			if (_defaults[i] != null)
				copy._defaults[i] = (ProjectAclInfo) _defaults[i].clone();
		}
		// _accountManagerInfoTable is not rebuilt, so the copy and the original share it.
		return copy;
	}

	/**
	 * Equal when entries, permissions, passwords, inheritance and defaults are.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProjectAclInfo))
			return false;
		ProjectAclInfo other = (ProjectAclInfo) o;
		return _bInherit == other._bInherit && _permissions.equals(other._permissions)
				&& _accountsPasswords.equals(other._accountsPasswords)
				&& Objects.equals(_defaults[0], other._defaults[0]) && Objects.equals(_defaults[1], other._defaults[1]);
	}

	@Override
	public int hashCode() {
		// Uses only the permissions, which equals also compares, so equal lists always hash the
		// same.
		return _permissions.hashCode();
	}

	private Hashtable _permissions = new Hashtable();
	private AccountsPasswords _accountsPasswords = new AccountsPasswords();
	/**
	 * A new list inherits its parent's list until setInherit(false) is called.
	 */
	private boolean _bInherit = true;
	private ProjectAclInfo[] _defaults = new ProjectAclInfo[2];
	private ExtHashtable _accountManagerInfoTable;

	private static final long serialVersionUID = -8140637227380962339L;
}
