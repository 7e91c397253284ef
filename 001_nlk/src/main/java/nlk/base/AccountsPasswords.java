package nlk.base;

/**
 * The AccountPasswords of an access list, by account.
 */
public class AccountsPasswords extends ExtHashtable {

	/**
	 * Starts empty. Entries are accounts mapped to AccountPassword values.
	 */
	public AccountsPasswords() {
	}

	private static final long serialVersionUID = -7710391409870154528L;
}
