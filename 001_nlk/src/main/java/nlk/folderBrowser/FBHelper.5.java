package nlk.folderBrowser;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.UserInfo;

public class FBHelper
{
	/*==================================================
		INSTANCE DATA.
	==================================================*/
	/** owning folder browser module. */
	protected FolderBrowserMod _folderBrowserMod;

	/** fetches folder contents, ACLs and aliases. */
	private FolderFetcher _folderFetcher;

	/** resource info of the local root. */
	private ResourceInfo _localRootResourceInfo;

	/** map of localized resource strings. */
	private static I18N _i18N;

	/** set once the user answered "yes to all" when merging into an existing folder. */
	private boolean _mergeFolderYesToAll;

	/** user settings. */
	private CMapSettings _cmapSettings;

	/*==================================================
		INNER CLASS.
	==================================================*/
	/**
		contains resource info.
	*/
	private class CopiedFolderInfo
	{
		public ObjectId _pid;
		public Hashtable _tocRefs;

		/**
			constructor.

			@param pid id of the project to which the folder was added.
			@param tocRefs references of the children (ResourceReference to NameAndPath).
		*/
		public CopiedFolderInfo(ObjectId pid, Hashtable tocRefs)
		{
			_pid = pid;
			_tocRefs = tocRefs;
		}
	}

	/**
		Contains name and path info about a given resource.
	*/
	public static class NameAndPath
	{
		public String _srcName;
		public String _srcPath;
		public String _dstName;
		public String _dstPath;
		public MIMEType _mimeType;

		/**
			This is used in copy/move operations.
			
			@param srcName source name.	*/
		public NameAndPath(String srcName, String srcPath, String dstName, String dstPath, MIMEType  mimeType)
		{
			_srcName = srcName;
			_srcPath = srcPath;
			_dstName = dstName;
			_dstPath = dstPath;
			_mimeType = mimeType;
		}

		/************************************
			Return the source path.
		
			@param bIncludeResourceName if true, we include the resource name at the end of the path, everything's separated by os path separators.
			@return the source path.
		*/
		public String getSourcePath(boolean bIncludeResourceName)
		{
			// A null source path yields null even when the name is requested.
			if (bIncludeResourceName) return FBHelper.generateFolderPath(_srcPath, _srcName);
			return _srcPath;
		}

		/************************************
			Return the dest path.
		
			@param bIncludeResourceName if true, we include the resource name at the end of the path, everything's separated by os path separators.
			@return the dest path.
		*/
		public String getDestPath(boolean bIncludeResourceName)
		{
			if (bIncludeResourceName) return FBHelper.generateFolderPath(_dstPath, _dstName);
			return _dstPath;
		}
	}

	/*==================================================
		HELPERS.
	==================================================*/
	/************************************
		copy/move resource.
		
		@param ri resource info.
		@param srcPath the path of the source resource, separated by the os specific path separator.
		@param dstParentServerId destination parent server id.
		@param dstFolderId destination folder id. if it is the source's own parent, the copy gets a duplicate name.
		@param dstPath string containing the destination path
		@param cmapsToUpdate if one of the resource copied was a cmap, put its info here. ResourceReference to NameAndPath.
		@param aliasesResourceToUpdate maps the source resource ids to the ids of their copies. ObjectId to ObjectId.
		@param alreadyCopiedResources ids of the folders created or reused at the destination. Vector of ObjectId.
		@param exceptions hashtable containing the resources for which an error occurred (key: ObjectId, value: Exception).
		@param copiedFolders folders copied without error (key: ObjectId, value: CopiedFolderInfo).
		@param foldersToUpdate hashtable containing the folders that were created at the destination. ResourceReference to name of the resource.
		@param shortcutsToUpdate hashtable containing the aliases met during the copy. ResourceReference to NameAndPath.
		@param dlg progress dialog, may be null.
		@param bCopyParentPerms if true, we copy the folder permissions to the new folder.
		@param bIsPartOfMultipleCopy passed to the error dialogs to allow cancelling; true for the children of a copied folder.
		@param bIsMove	if true, we're in move mode.
		@param mergeFolder if true, an existing folder at the destination is merged into without asking.
		@return list of the successfully copied resources ResourceReference to NameAndPath.
	*/
	private Hashtable newCopyResource(ResourceInfo ri, String srcPath, ObjectId dstParentServerId, ObjectId dstFolderId, String dstPath, Hashtable cmapsToUpdate, Hashtable aliasesResourceToUpdate, Vector alreadyCopiedResources, Hashtable exceptions, Hashtable copiedFolders, Hashtable foldersToUpdate, Hashtable shortcutsToUpdate, CoreProgressDialog dlg, boolean bCopyParentPerms, boolean bIsPartOfMultipleCopy, boolean bIsMove, boolean mergeFolder) throws Exception
	{
		String[] args;
		String errTitle, errTxt, text;
		Object[] args2;
		Hashtable successfullyCopiedResources = new Hashtable();

		// update the dialog to show the item that is going to be copied.
		if (dlg != null)
		{
			args = new String[] { dstPath };
			if (bIsMove)	text = _i18N.getString("moveNodesTo", args);
			else			text = _i18N.getString("copyingTo", args);
			dlg.updateUpperMessage(text);
		}

		// set error dialog title.
		if (bIsMove)	errTitle = _i18N.getString("moveErrorTitle");
		else			errTitle = _i18N.getString("copyErrorTitle");
	
		// Folders, including knowledge models, are recognized by the major type alone.
		boolean bIsFolder = ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");

		// check if we copy or move resources to a different server.
		boolean sameServer = dstParentServerId.equals(ri.getCachedServerId());

		// try/catch to display error msg, and put it in the
		// exceptions array if not a folder.
		if (!bIsFolder)
		{
			try
			{
				// Only a move within one server is a server-side move. A move across servers goes
				// through the copy path with the logical-move flag set.
				if (bIsMove && sameServer)
				{
					MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstFolderId, "guest", "guest", dlg);
					String name = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
					moveResource(mre, name, dstPath, bIsPartOfMultipleCopy, bIsFolder);
				}
				else
				{
					// copying, or moving to another server.
					String resourceName = ri.getResourceName();
					// A destination equal to the cached project id means the source's own parent.
					if (dstFolderId.equals(ri.getCachedProjectId()))
					{
						// if ended-up copying to the same parent folder, generate a new name.
						resourceName = generateDuplicateNameForResource(ri);
					}
					// The source name stays the original; only the destination name may be the
					// generated duplicate.
					NameAndPath nap = new NameAndPath(ri.getResourceName(), srcPath, resourceName, dstPath, ri.getResourceMIMETypeRef());
		
					// Aliases and CMaps are not copied in this method; they are only recorded.
					// They appear neither in the result nor in aliasesResourceToUpdate.
					if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
					{
						// if it's an alias, store info to fix their entry-point, within the folders.
						shortcutsToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
					else if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
					{
						// if it's a CMap, store info to handle it after the copy is made.
						cmapsToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
					else
					{
						String origFullName = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());

						// update the dialog to show the item that is going to be copied.
						if (dlg != null)
						{
							args2 = new Object[] { origFullName };
							if (bIsMove)	text = _i18N.getString("moving", args2);
							else			text = _i18N.getString("copyingResource", args2);
							dlg.updateLowerMessage(text);
						}

						// clone the resource info and give the clone the new name.
						ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
						newRi.setResourceName(resourceName);
						CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstParentServerId, dstFolderId, newRi, "guest", "guest", false, bIsMove, nap.getSourcePath(true), nap.getDestPath(true), dlg);
						cre._logicalMove = bIsMove;
						cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(ri.getCachedServerId(), ri.getCachedProjectId(), "", dstParentServerId, dstFolderId, dstPath));

						// copy the resource.
						ResourceInfo newRI = copyResource(cre, dstPath, bIsPartOfMultipleCopy);
						// Lets aliases whose target was the source be pointed at the copy.
						aliasesResourceToUpdate.put(ri.getResourceId(), newRI.getResourceId());	// fixes Alias target.
						successfullyCopiedResources.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), nap);
					}
				}
			}
			catch(Exception xcp)
			{
				// put the original name in the error message (not the possibly updated resource name).
				String resNameWithPath = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
				if (srcPath != null) resNameWithPath = srcPath + File.separator + resNameWithPath;
				args = new String[] { resNameWithPath, dstPath };
				if (bIsMove)	text = _i18N.getString("errorMovingResourceTxt", args);
				else			text = _i18N.getString("errorCopyingResourceTxt", args);

				showException(errTitle, text, xcp, bIsPartOfMultipleCopy);
					
				// Keyed by source id, so a second failure for the same id replaces the first.
				exceptions.put(ri.getResourceId(), xcp);
					
				// error 37 carries the id of the resource at the destination.
				if (xcp instanceof ResioXcp)
				{
					ResioXcp resioXcp = (ResioXcp)xcp;
					// Even though the copy failed, the information of error 37 holds the
					// destination id. The alias-target mapping is therefore still recorded
					// alongside the failure.
					if (resioXcp.getCode() == 37)
					{
						ObjectId newId = new ObjectId(resioXcp.getInformation());
						aliasesResourceToUpdate.put(ri.getResourceId(), newId);
					}
				}
			}

			// Checked after each non-folder item. Neither this method nor the folder loop catches
			// it, so it ends the whole copy.
			if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");
		}
		else
		{
			boolean bIsKnowledgeModel = ri.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");

			// put the original name in the error message (not the possibly updated resource name).
			String resNameWithPath = ri.getResourceName();
			if (srcPath != null) resNameWithPath = srcPath + File.separator + resNameWithPath;
			String[] errArgs = { resNameWithPath, dstPath };
			if (bIsMove)	errTxt = _i18N.getString("errorMovingFolderTxt", errArgs);
			else			errTxt = _i18N.getString("errorCopyingFolderTxt", errArgs);

			// copy folder case. this is a recursive call.
			if (!alreadyCopiedResources.contains(ri.getResourceId()))
			{
				// update the dialog to show the item that is going to be copied.
				if (dlg != null)
				{
					args = new String[] { ri.getResourceName() };
					if (bIsMove)	text = _i18N.getString("moving", args);
					else			text = _i18N.getString("copyingFolder", args);
					dlg.updateLowerMessage(text);
				}

				// first, create the folder at the destination and keep its ResourceInfo for later.
				ResourceInfo newParentRI = null;
				String folderName = ri.getResourceName();
				try
				{
					if (bIsMove && sameServer)
					{
						MoveResourceEvt mre = new MoveResourceEvt(_folderBrowserMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstFolderId, "guest", "guest", dlg);
						String name = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
						moveResource(mre, name, dstPath, bIsPartOfMultipleCopy, bIsFolder);
						// A same-server folder move is one server operation. The children are not
						// walked and the result is empty, so moved folders never appear in it.
						return successfullyCopiedResources;
					}
					else
					{
						// if ended-up copying or moving to the same parent folder, generate a new name.
						if (dstFolderId.equals(ri.getCachedProjectId()))
						{
							folderName = generateDuplicateNameForResource(ri);
						}

						// get the current user info.
						UserInfo.getUserInfo(_cmapSettings);

						// copy to another server and/or to another folder or copy in place case.
						ProjectAclInfo projectAclInfo = null;
						int logicalCopyOrMove = 0;
						// Permissions are read from the source folder only when requested;
						// otherwise null is passed.
						if (bCopyParentPerms)
						{
							projectAclInfo = _folderFetcher.getProjectAclInfo(ri.getCachedServerId(), ri.getResourceId(), dlg);
						}
						// 1 marks a move and 2 a copy for createFolder.
						if (bIsMove) logicalCopyOrMove = 1;
						else logicalCopyOrMove = 2;

						ResourceReference sourceFolderRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
						newParentRI = createFolder(folderName, ri.getResourceDescription(), ri.getKeywords(),
								bIsKnowledgeModel, dstParentServerId, dstFolderId,
								projectAclInfo, logicalCopyOrMove, sourceFolderRef, generateFolderPath(srcPath, ri.getResourceName()));
						// Turns a null result into a failure handled by the catch below.
						if (newParentRI == null) throw new NullPointerException("FBHelper::createFolder returned null");

						// prepare data to move-in the children.
						foldersToUpdate.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), ri.getResourceName());
						// Maps the source folder id to the new folder id, so aliases pointing at
						// the source folder can be redirected to the copy.
						aliasesResourceToUpdate.put(ri.getResourceId(), newParentRI.getResourceId());	// fixes Alias target.
					}
				}
				catch(Exception xcp)
				{
					boolean showXcp = true;

					args = new String[] { dstPath + folderName };
					if (xcp instanceof ResioXcp)
					{
						ResioXcp resioXcp = (ResioXcp)xcp;
						if (resioXcp.getCode() == 26)	// error: 26, folder exists.
						{
							// retCode stays 0 when the dialog is skipped, so yes-to-all or
							// mergeFolder lead straight into the merge below.
							int retCode = 0;
							showXcp = false;

							// show a dialog box to *confirm* to move the items into the
							// existing folder.
							if (!_mergeFolderYesToAll &&
								!mergeFolder)
							{
								String[] buttons = { _i18N.getString("yes"), _i18N.getString("yesToAll"), _i18N.getString("no"), _i18N.getString("cancel") };
								String[] folderArgs = { dstPath, folderName };
								String msg;
								if (bIsMove) msg = _i18N.getString("folderExistsMoveTxt", folderArgs);
								else msg = _i18N.getString("folderExistsTxt", folderArgs);

								// disable any delayed dialog box so that the user can properly choose an answer.
								CoreProgressDialog.setEnableDelayedDialogs(false);
								try
								{
									while (true)
									{
										// Buttons map to 0 yes, 1 yes to all, 2 no, 3 cancel.
										// Cancel asks for confirmation, whose default is "no".
										// Declining shows the first dialog again; confirming
										// throws "cancelSelected" out of this method and the whole
										// recursion. Any other code ends the loop.
										retCode = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, _i18N.getString("folderExistsTitle"), msg, buttons, buttons[0]);
										if (retCode == 3)
										{
											// show second dialog box.
											String[] buttons2 = { _i18N.getString("yes"), _i18N.getString("no") };
											int retCode2 = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, _i18N.getString("cancelConfirmTitle"), _i18N.getString("cancelConfirmTxt"), buttons2, buttons2[1]);
											if (retCode2 == 0) throw new Exception("cancelSelected");
										}
										else break;
									}
								}
								finally
								{
									// Runs even when cancel throws, so delayed dialogs are not
									// left disabled.
									CoreProgressDialog.setEnableDelayedDialogs(true);
								}

							}

							// if user confirmed the overwrite, then try to merge everything
							if (retCode == 0/* yes */ ||
								retCode == 1/* yes to all*/)
							{
								if (retCode == 1)
								{
									_mergeFolderYesToAll = true;
								}

								// get the id of the existing resource.
								ObjectId newId = new ObjectId(resioXcp.getInformation());
								try
								{
									newParentRI = getResourceInfo(dstParentServerId, dstFolderId, newId, "guest", "guest", dlg);
									aliasesResourceToUpdate.put(ri.getResourceId(), newParentRI.getResourceId());
								}
								catch(Exception xcp2)
								{
									showException(errTitle, _i18N.getString("errorGettingFolderInfoTxt", args), xcp2, bIsPartOfMultipleCopy, false);
									exceptions.put(ri.getResourceId(), xcp2);
									return successfullyCopiedResources;
								}
							}
							else
							{
								// "No", or any answer besides yes and yes to all, records the
								// collision as this folder's failure without showing an error. Its
								// children are not visited.
								exceptions.put(ri.getResourceId(), xcp);
								return successfullyCopiedResources;
							}
						}
					}

					if (showXcp)
					{
						showException(errTitle, errTxt, xcp, bIsPartOfMultipleCopy);
						exceptions.put(ri.getResourceId(), xcp);
						return successfullyCopiedResources;
					}
				}
				// newParentRI is non-null here, because every failure path above has returned and
				// the merge path has loaded the existing folder. Recording its id keeps the walk
				// from descending into it.
				alreadyCopiedResources.addElement(newParentRI.getResourceId());

				// abort the copy if cancel is hit.
				if (dlg != null && dlg.checkAbort()) throw new Exception("cancelSelected");

				// now get the target's children and copy each item.
				// if however a TOC cannot be returned, display error and return.
				Vector folderTOC = null;
				ACLXcpHelper helper = new ACLXcpHelper(_i18N.getString("readPermForFolder", new String[] { ri.getResourceName() }));
				try
				{
					// Children are listed from the source folder. Each is then copied under
					// newParentRI, which is either the new folder or the existing one being merged
					// into.
					folderTOC = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null, helper);
				}
				catch(Exception xcp)
				{
					showException(errTitle, errTxt, xcp, bIsPartOfMultipleCopy);
					exceptions.put(ri.getResourceId(), xcp);
					return successfullyCopiedResources;
				}

				// tag every item in the folder and recurse.
				String dstPath2 = generateFolderPath(dstPath, folderName);
				String srcPath2 = generateFolderPath(srcPath, folderName);
				Hashtable successfullyCopiedResources2 = null;
				Hashtable successfullyCopiedResources3 = new Hashtable();
				// Failures are detected only by growth of the shared exceptions table, which is
				// keyed by resource id.
				int oldExceptionsSize = exceptions.size();
				for (int i = 0; i < folderTOC.size(); i++)
				{
					ResourceInfo children = (ResourceInfo)folderTOC.elementAt(i);

					// Children always count as part of a multiple copy. They never merge into an
					// existing folder without asking unless "yes to all" was chosen.
					successfullyCopiedResources2 = newCopyResource(children, srcPath2, newParentRI.getCachedServerId(), newParentRI.getResourceId(), dstPath2, cmapsToUpdate, aliasesResourceToUpdate, alreadyCopiedResources, exceptions, copiedFolders, foldersToUpdate, shortcutsToUpdate, dlg, bCopyParentPerms, true, bIsMove, false);
					successfullyCopiedResources3.putAll(successfullyCopiedResources2);
					if (exceptions.size() > oldExceptionsSize) successfullyCopiedResources.putAll(successfullyCopiedResources2);	// after a failure, report the children that were copied one by one
				}
				// On full success the caller sees a single entry for the folder, and the
				// children's results travel in copiedFolders instead. After any failure the folder
				// gets no entry, and the children added one by one stand in for it.
				if (exceptions.size() == oldExceptionsSize)
				{
					successfullyCopiedResources.put(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), new NameAndPath(ri.getResourceName(), srcPath, folderName, dstPath, ri.getResourceMIMETypeRef()));	// only add folder if no exception has been thrown within the TOC
					// Keyed by source folder id. The stored project id is the source folder's
					// parent, and the table holds every child's result from this level.
					copiedFolders.put(ri.getResourceId(), new CopiedFolderInfo(ri.getCachedProjectId(), successfullyCopiedResources3));	// remember the items copied into this folder.
				}
			}
		}
		return successfullyCopiedResources;
	}

	/************************************
		Return an OS display-friendly path.
	
		@param parentPath parent path.
		@param childName child resource name.
		@return a folder path with proper separators.
	*/
	public static String generateFolderPath(String parentPath, String childName)
	{
		if (parentPath == null) return null;
		String path = new String(parentPath);
		if (!path.endsWith(File.separator))
		{
			// A parent with no separator at all gets two, so "A" and "b" give "A//b" with "/" as
			// separator, while "A/x" and "b" give "A/x/b" and "A/" and "b" give "A/b". A null
			// parent yields null whatever the child.
			if (path.indexOf(File.separator) < 0) path += File.separator;
			path += File.separator;
		}
		path += childName;
		return path;
	}

	/************************************
		Resolve an alias resource if needed.
	
		@param ri input resourceInfo
		@param destServerId output server id.
	*/
	protected ResourceInfo resolveAliasResourceIfNeeded(ResourceInfo ri, ObjectId destServerId) throws Exception
	{
		// if it's an alias, then resolve its target.
		if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
		{
			AliasResource aliasRes = _folderFetcher.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
			if (!aliasRes.isTargetExternalFile())
			{
				// resolve the target only when it is on the local server and the destination is not.
				boolean bResolveUrl = false;
				// Resolution happens only when the target lives on the local root's server and the
				// destination server differs. In every other case the alias itself is returned
				// unchanged.
				if (!_localRootResourceInfo.getCachedServerId().equals(aliasRes.getTargetServerId()) ||
					_localRootResourceInfo.getCachedServerId().equals(destServerId))
				{
					bResolveUrl = false;
				}
				else
				{
					bResolveUrl = true;
				}

				if (bResolveUrl)
				{
					// From here ri describes the target, so the caller gets the target's info
					// instead of an alias to a local-server resource.
					ri = getResourceInfo(aliasRes.getTargetServerId(), aliasRes.getTargetProjectId(), aliasRes.getTargetResourceIdRef(), "guest", "guest", null);
				}
			}
			else
			{
				// a local file. we fill in the resource with various info.
				ResourceInfo newRI = new ResourceInfo(ri.getResourceName(), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
				newRI.setKeywords(ri.getKeywords());
				File f = new File(aliasRes.getTargetURL().getFile());
				// File.lastModified returns 0 when the file is missing or unreadable, so the
				// modified time is then the epoch.
				newRI.setTimeResourceModifiedRef(new ExtDate(f.lastModified()));
				newRI.setResourceOtherTypeInfo((String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY));
				ri = newRI;
			}
		}
		return ri;
	}
}
