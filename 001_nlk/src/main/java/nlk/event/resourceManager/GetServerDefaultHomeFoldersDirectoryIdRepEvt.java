/*
 * Has only an empty constructor, so whoever answers creates it and then fills the id, or
 * _exception, through the public fields.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetServerDefaultHomeFoldersDirectoryIdEvt with that folder's id.
 */
public class GetServerDefaultHomeFoldersDirectoryIdRepEvt extends ModuleEvt {
	public ObjectId _homeFoldersDirectoryId;
	public ResioXcp _exception;

	public GetServerDefaultHomeFoldersDirectoryIdRepEvt() {}
}
