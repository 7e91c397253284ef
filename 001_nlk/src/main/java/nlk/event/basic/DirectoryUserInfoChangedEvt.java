package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;
import java.security.Principal;
import nlk.base.ObjectId;

/**
 * Raised after the directory account of the user has changed; _email is its email address.
 */
public class DirectoryUserInfoChangedEvt extends ModuleEvt {
	public String _email;
	public boolean _emailChanged;
	public Principal _principal;
	public boolean _principalChanged;
	public ObjectId _oldCloudServerId;
	public ObjectId _newCloudServerId;

	public DirectoryUserInfoChangedEvt() {}

	/**
	 * Sets only the email fields; the principal and cloud server fields stay null and false.
	 */
	public DirectoryUserInfoChangedEvt(Module owner, String email, boolean emailChanged) {
		super(owner);
		_email = email;
		_emailChanged = emailChanged;
	}
}
