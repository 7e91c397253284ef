package nlk.resio;

import core.util.SysUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import nlk.base.AccountPassword;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resourceManager.ResourceManagerMod;
import nlk.wsServer.util.XmlMapEncoder;
import nlk.xml.util.XMLHelper;

/**
 * Carries out the commands of ResourcesServlet on its store (ResourcesServlet._server) for the
 * account of the request's Basic Authorization header ("guest" without one), after checking the
 * permission each store operation needs, as placeserver.ResourceService does.
 * <p>
 * Parameters: rid (or id) the folder or resource concerned, dest a destination folder, name,
 * description, mimetype ("major/minor"), partname, token. A missing one gives ResioXcp 49.
 * Answers are XML, or JSON for format=json or an Accept header naming application/json (see
 * answer): an entry is a res-meta {id, name, description, mimetype, size, created, modified}
 * (ISO-8601 times), the entries of a folder a res-meta-list, an access list an acl {inherit,
 * entries: [{account, permissions: [...]}]} (passwords are not sent), other answers a result
 * {status} or {token}.
 * <p>
 * set.permissions takes the new list of a folder as entry=account:password:perm1,perm2 parameters,
 * one for each entry (best in a POST body: the servlet logs the query string), and
 * inherit=true|false. lock.resource answers a token; save.part needs the token of a lock the
 * account holds. begin.*.resource answers a token under which write.resource.part collects the
 * content (no partname) and the parts from the request bodies until done.saving.resource stores
 * them. save.cmap.xml and save.cmap.json take a map as get.cmap.v3 and get.cmap.json give it, in
 * the request body or a data (or cmap) parameter.
 */
public class ServletHelper {

	public static boolean respondJson(HttpServletRequest req) {
		String accept = req.getHeader("Accept");
		// && binds tighter than ||. Either format=json or an Accept header containing
		// application/json chooses JSON; anything else gets XML.
		return "json".equalsIgnoreCase(req.getParameter("format")) || accept != null && accept.contains("application/json");
	}

	/**
	 * @return the rid (or id) parameter, or null
	 */
	public static ObjectId extractIdNoXcp(HttpServletRequest req) {
		String id = req.getParameter("rid");
		// An empty rid counts as missing and falls back to id; an empty id also gives null.
		if (id == null || id.isEmpty())
			id = req.getParameter("id");
		return (id == null || id.isEmpty()) ? null : new ObjectId(id);
	}

	/**
	 * A folder (rid, or the root without one) answers its res-meta-list, another resource its
	 * stored bytes.
	 */
	public static void getResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractIdNoXcp(req);
		if (id == null)
			id = ResourcesServlet._rootFolderId;
		// Both branches check READ themselves: writeInfos on the folder, sendContent on the entry.
		if (PrivServer.isFolder(server().getResourceInfo(id)))
			writeInfos(req, res, id, false);
		else
			sendContent(req, res, id, null);
	}

	public static void getResMeta(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ResourceInfo ri = server().getResourceInfo(extractId(req));
		// The permission is checked on the folder holding the entry.
		check(req, ri.getCachedProjectId(), READ);
		answer(req, res, "res-meta", meta(ri, false));
	}

	public static void getResMetaList(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		writeInfos(req, res, extractId(req), false);
	}

	/**
	 * The entries of the folder with their id, name and mimetype only.
	 */
	public static void getCompactResMetaList(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		writeInfos(req, res, extractId(req), true);
	}

	/**
	 * The stored bytes of the map.
	 */
	public static void getCmap(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		sendContent(req, res, extractId(req), null);
	}

	/**
	 * The map as XmlMapEncoder encodes it (version 3), or the same lists as JSON (version 4, see
	 * parseEncodedMap).
	 */
	public static void getCmap(HttpServletRequest req, HttpServletResponse res, int version) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		// readResource's result is cast to ConceptMap; an encoder that gives no XML ends in 38.
		String xml = new XmlMapEncoder((ConceptMap) reader(id, null).readResource()).getEncodedMap();
		if (xml == null)
			throw new ResioXcp(38, id.toString());
		if (version == 3) {
			// the encoding its XML declaration names
			res.setContentType("text/xml; charset=ISO-8859-1");
			res.getOutputStream().write(xml.getBytes(StandardCharsets.ISO_8859_1));
		} else {
			res.setContentType("application/json; charset=utf-8");
			// The XML just encoded is parsed again, so versions 3 and 4 carry the same lists.
			res.getOutputStream().write(parseEncodedMap(new InputSource(new StringReader(xml))).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void getPart(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		sendContent(req, res, extractId(req), required(req, "partname"));
	}

	/**
	 * The names of the parts of the resource.
	 */
	public static void getPartsList(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		// Sorted, so the part names come out in the same order each time.
		answer(req, res, "part-list", new JSONArray(new TreeSet(reader(id, null).getSecondaryResourceReaders().keySet())));
	}

	/**
	 * A map drawn at most 80 pixels wide and high, as PNG, as ResourceManagerMod draws it; other
	 * resources have none (ResioXcp 39).
	 */
	public static void getThumbnail(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		// The whole type, major and minor, must match the map type.
		if (!server().getResourceInfo(id).getResourceMIMETypeRef().equals(MAP_MIME_TYPE))
			throw new ResioXcp(39, "no thumbnail of " + id);
		byte[] png = ResourceManagerMod.drawThumbnail(reader(id, null));
		if (png == null)
			throw new ResioXcp(38, "cannot draw " + id);
		res.setContentType("image/png");
		res.getOutputStream().write(png);
	}

	/**
	 * Thumbnails are drawn when asked for, so they are always done.
	 */
	public static void getThumbnailStatus(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		answer(req, res, "result", new JSONObject().put("status", "done"));
	}

	/**
	 * The address a web link resource (e.g. text/x-url) holds, as text.
	 */
	public static void getDestinationURLFromURLResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		// The content is read as UTF-8 text. open gives 39 for a resource with no stored bytes.
		String url = SysUtils.getURLInURLFile(new InputStreamReader(open(id, null), StandardCharsets.UTF_8));
		if (url == null)
			throw new ResioXcp(38, "no address in " + id);
		res.setContentType("text/plain; charset=utf-8");
		res.getOutputStream().write(url.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A folder named name in the folder rid.
	 */
	public static void createFolder(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		makeFolder(req, res, extractId(req), required(req, "name"));
	}

	public static void createFolderWithName(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		createFolder(req, res);
	}

	/**
	 * A folder in the root named for the account.
	 */
	public static void createHomeFolder(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		// The account name from the header ("guest" without one) names the folder. add_folder is
		// checked on the root.
		makeFolder(req, res, ResourcesServlet._rootFolderId, account(req)[0]);
	}

	public static void createCloudFolder(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		createHomeFolder(req, res);
	}

	/**
	 * Sets the name and the description of the entry to those given.
	 */
	public static void setResMeta(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		checkChange(req, id);
		ResourceInfo ri = server().getResourceInfo(id);
		// A missing parameter keeps the current value, but an empty one replaces it. rename
		// refuses an empty name before this.
		ri.setResourceName(param(req, "name", ri.getResourceName()));
		ri.setResourceDescription(param(req, "description", ri.getResourceDescription()));
		answer(req, res, "res-meta", meta(server().setResourceInfo(id, ri), false));
	}

	public static void rename(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		// Only checks for a non-empty name; setResMeta does the change.
		required(req, "name");
		setResMeta(req, res);
	}

	/**
	 * Moves the entry into the folder dest.
	 */
	public static void move(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		ObjectId dest = new ObjectId(required(req, "dest"));
		// Moving needs WRITE both where the entry is and in dest.
		check(req, id, WRITE);
		check(req, dest, WRITE);
		answer(req, res, "res-meta", meta(server().moveResource(id, dest, false), false));
	}

	/**
	 * Copies the entry into the folder dest.
	 */
	public static void copy(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		ObjectId dest = new ObjectId(required(req, "dest"));
		// Copying needs only READ of the entry, and WRITE in dest.
		check(req, id, READ);
		check(req, dest, WRITE);
		answer(req, res, "res-meta", meta(server().copyResource(id, dest, null, null, false), false));
	}

	public static void deleteResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		// A folder needs modify_delete_folder, any other entry WRITE.
		checkChange(req, id);
		server().removeResource(id);
		answer(req, res, "result", new JSONObject().put("status", "ok"));
	}

	/**
	 * Removes the entries of each rid parameter, one after the other.
	 */
	public static void deleteResources(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		String[] ids = req.getParameterValues("rid");
		if (ids == null)
			throw new ResioXcp(49, "rid missing");
		// Each rid is checked just before its removal, so a failing check stops the loop after the
		// earlier ones are already removed.
		for (String id : ids) {
			checkChange(req, new ObjectId(id));
			server().removeResource(new ObjectId(id));
		}
		answer(req, res, "result", new JSONObject().put("status", "ok"));
	}

	/**
	 * Stores the request body as a new resource name (of type mimetype) in the folder rid.
	 */
	public static void uploadResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId folderId = extractId(req);
		check(req, folderId, WRITE);
		// The whole body is held in memory. Overwrite is off, so an entry of the same name and
		// type gives ResioXcp 37.
		ResourceInfo ri = server().saveResource(folderId, newInfo(req), null, req.getInputStream().readAllBytes(), false);
		answer(req, res, "res-meta", meta(ri, false));
	}

	/**
	 * As uploadResource: the body is one resource.
	 */
	public static void uploadResources(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		uploadResource(req, res);
	}

	public static void saveCmap(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException, DuplicateElementXcp, InvalidParameterXcp {
		saveCmap(req, res, false, false);
	}

	/**
	 * Saves a new map name in the folder rid: the request body as the stored bytes of a map, or
	 * (asText) a map made from its text, XML or JSON as getCmap gives it, with the nodes on a grid;
	 * its name is then the map title if none is given.
	 */
	public static void saveCmap(HttpServletRequest req, HttpServletResponse res, boolean asText, boolean json) throws IOException, ResioXcp, XMLStreamException, DuplicateElementXcp, InvalidParameterXcp {
		ObjectId folderId = extractId(req);
		check(req, folderId, WRITE);
		String account = account(req)[0];
		if (!asText) {
			// The body is stored as is, without parsing. The account fills both account fields.
			ResourceInfo ri = new ResourceInfo(required(req, "name"), "", account, account, MAP_MIME_TYPE);
			answer(req, res, "res-meta", meta(server().saveResource(folderId, ri, null, req.getInputStream().readAllBytes(), false), false));
			return;
		}
		// data wins over cmap; with neither, the body is read.
		String text = param(req, "data", req.getParameter("cmap"));
		JSONObject map;
		ConceptMap cm;
		try {
			// A JSON syntax error, or a key missing when buildMap reads it, becomes 49.
			map = json ? new JSONObject(text != null ? text : new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
					: parseEncodedMap(text != null ? new InputSource(new StringReader(text)) : new InputSource(req.getInputStream()));
			cm = buildMap(map);
		} catch (JSONException xcp) {
			throw new ResioXcp(49, xcp);
		}
		// Only a missing name parameter falls back to the map title, which is "" if the map has
		// none. An empty name stays empty.
		cm.setResourceInfoRef(new ResourceInfo(cm, param(req, "name", map.optString("mapTitle")), "", account, account, MAP_MIME_TYPE));
		// This saveResource stores the ConceptMap object rather than bytes.
		answer(req, res, "res-meta", meta(server().saveResource(folderId, cm.getResourceInfoRef(), cm, false), false));
	}

	/**
	 * Stores the request body as the part partname of the resource rid.
	 */
	public static void savePart(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		storePart(req, res, req.getInputStream().readAllBytes());
	}

	/**
	 * Stores the text of the data parameter, or else the request body, as the part partname.
	 */
	public static void savePartAsXml(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		String data = req.getParameter("data");
		// The data text is stored as UTF-8 bytes.
		storePart(req, res, data != null ? data.getBytes(StandardCharsets.UTF_8) : req.getInputStream().readAllBytes());
	}

	/**
	 * A new resource name (of type mimetype) in the folder rid.
	 */
	public static void beginCreatingResourceInFolder(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		begin(req, res, extractId(req), newInfo(req), false);
	}

	/**
	 * A new resource name in the folder rid with the id newrid.
	 */
	public static void beginCreatingResourceInFolderUsingRID(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ResourceInfo ri = newInfo(req);
		ri.setNewResourceId(new ObjectId(required(req, "newrid")));
		begin(req, res, extractId(req), ri, false);
	}

	/**
	 * New content for the resource rid.
	 */
	public static void beginReplacingResourceUsingRID(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ResourceInfo ri = server().getResourceInfo(extractId(req));
		// WRITE is checked in the entry's own folder, and the content is saved there with
		// overwrite on.
		begin(req, res, ri.getCachedProjectId(), ri, true);
	}

	/**
	 * The resource name in the folder rid, replacing one of the same name and type.
	 */
	public static void beginSavingResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		// Overwrite on: an entry of the same name and type is replaced.
		begin(req, res, extractId(req), newInfo(req), true);
	}

	/**
	 * Keeps the request body as the content (without partname) or the part partname of the
	 * resource being saved under token.
	 */
	public static void writePart(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		// The token is kept (remove false), so more parts can follow under it.
		Pending pending = pending(req, false);
		byte[] data = req.getInputStream().readAllBytes();
		String partName = req.getParameter("partname");
		// A later body for the same content or part name replaces the earlier one.
		if (partName == null || partName.isEmpty())
			pending._content = data;
		else
			pending._parts.put(partName, data);
		answer(req, res, "result", new JSONObject().put("status", "ok"));
	}

	/**
	 * Stores the content and the parts kept under token.
	 */
	public static void doneSavingResource(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		// The token is removed before anything is stored. If the save fails there is nothing left
		// under it, and a second done gives 103.
		Pending pending = pending(req, true);
		// The content is saved first, with the begin call's overwrite flag. Each part then goes
		// into the entry it returned, with overwrite on.
		ResourceInfo ri = server().saveResource(pending._folderId, pending._ri, null, pending._content, pending._overwrite);
		for (Map.Entry<String, byte[]> part : pending._parts.entrySet())
			ri = server().saveResource(pending._folderId, ri, part.getKey(), part.getValue(), true);
		answer(req, res, "res-meta", meta(ri, false));
	}

	public static void getProjectAclInfo(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		answer(req, res, "acl", acl(server().getProjectAclInfo(id)));
	}

	/**
	 * Gives the folder rid the access list of the entry parameters and inherit (see the class
	 * comment); its defaults for new folders stay.
	 */
	public static void setProjectAclInfo(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		// Changing an access list needs admin in that folder.
		check(req, id, "admin");
		ProjectAclInfo acl = (ProjectAclInfo) server().getProjectAclInfo(id).clone();
		// The keys are copied into a Vector first because removeEntry changes the key set being
		// walked. After this the list holds only the entry parameters.
		for (Object entry : new Vector(acl.getPermissions().keySet()))
			acl.removeEntry((String) entry);
		String[] entries = req.getParameterValues("entry");
		for (int i = 0; entries != null && i < entries.length; i++) {
			// The account ends at the first colon and the permissions start after the last. So
			// "guest:a:b:read,add_folder" has password "a:b": a password may hold colons, an
			// account may not.
			int first = entries[i].indexOf(':');
			int last = entries[i].lastIndexOf(':');
			// No colon (both -1) or a single colon makes first equal last.
			if (first == last)
				throw new ResioXcp(49, "not account:password:permissions: " + entries[i]);
			acl.addEntry(entries[i].substring(0, first), entries[i].substring(first + 1, last),
					new Vector(Arrays.asList(entries[i].substring(last + 1).split(","))));
		}
		// A missing inherit means true. Any value other than "true", in any case, means false.
		acl.setInherit(Boolean.parseBoolean(param(req, "inherit", "true")));
		server().setProjectAclInfo(id, acl);
		answer(req, res, "acl", acl(acl));
	}

	/**
	 * The access list a new folder in the folder rid gets.
	 */
	public static void getDefaultProjectAclInfo(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		answer(req, res, "acl", acl(server().getDefaultProjectAclInfo(id)));
	}

	/**
	 * The permissions the account has in the folder rid (those of the guest entry and of its own
	 * entry if the password fits); no permission is needed to ask.
	 */
	public static void getCurrentUserACLInfo(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		String[] account = account(req);
		// No permission is checked here.
		ProjectAclInfo acl = server().getEffectivePermissions(extractId(req))._projectAclInfo;
		TreeSet permissions = new TreeSet();
		for (String entry : new String[] { "guest", account[0] }) {
			AccountPassword ap = acl.getAccountPasswordForEntry(entry);
			// The guest entry counts for everyone; the account's own entry counts only if the
			// header's password equals the stored one. For guest the entry is looked at twice, and
			// the set drops the repeats.
			if (acl.getPermissionsForEntry(entry) != null && (entry.equals("guest") || ap != null && account[1].equals(ap._password)))
				permissions.addAll(acl.getPermissionsForEntry(entry));
		}
		answer(req, res, "permissions", new JSONArray(permissions));
	}

	/**
	 * The access list of the folder rid together with what it inherits.
	 */
	public static void getEffectivePermissions(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		check(req, id, READ);
		answer(req, res, "acl", acl(server().getEffectivePermissions(id)._projectAclInfo));
	}

	/**
	 * No user is ever found: the store has no user directory.
	 */
	public static void searchUsers(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		answer(req, res, "users", new JSONArray());
	}

	/**
	 * Locks the resource rid for the account and answers the lock's token (the same again while
	 * it holds it); ResioXcp 47 if another account holds its lock.
	 */
	public static void createLock(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		// READ is enough to take a lock.
		check(req, id, READ);
		String[] lock;
		// Lookup and put happen under one lock, so two accounts cannot both take the same
		// resource.
		synchronized (_locks) {
			lock = _locks.get(id);
			if (lock != null && !lock[0].equals(account(req)[0]))
				throw new ResioXcp(47, id.toString());
			// The holder asking again gets its existing token back.
			if (lock == null)
				_locks.put(id, lock = new String[] { account(req)[0], UUID.randomUUID().toString() });
		}
		answer(req, res, "result", new JSONObject().put("token", lock[1]));
	}

	/**
	 * Removes the lock of the resource rid if the account holds it (and token, if given, is its
	 * token).
	 */
	public static void removeLock(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		String token = req.getParameter("token");
		check(req, id, READ);
		synchronized (_locks) {
			String[] lock = _locks.get(id);
			// A lock held by another account, or a token that does not match, stays, and the
			// answer is still ok.
			if (lock != null && lock[0].equals(account(req)[0]) && (token == null || token.equals(lock[1])))
				_locks.remove(id);
		}
		answer(req, res, "result", new JSONObject().put("status", "ok"));
	}

	/**
	 * Locks do not expire, so the account keeps them all.
	 */
	public static void retainLocks(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException {
		answer(req, res, "result", new JSONObject().put("status", "ok"));
	}

	private static PrivServer server() {
		return ResourcesServlet._server;
	}

	private static ObjectId extractId(HttpServletRequest req) throws ResioXcp {
		ObjectId id = extractIdNoXcp(req);
		if (id == null)
			throw new ResioXcp(49, "rid missing");
		return id;
	}

	private static String required(HttpServletRequest req, String name) throws ResioXcp {
		String value = req.getParameter(name);
		if (value == null || value.isEmpty())
			throw new ResioXcp(49, name + " missing");
		return value;
	}

	private static String param(HttpServletRequest req, String name, String dflt) {
		String value = req.getParameter(name);
		return (value == null) ? dflt : value;
	}

	/**
	 * The account and password of the Basic Authorization header, or guest's.
	 */
	private static String[] account(HttpServletRequest req) {
		String auth = req.getHeader("Authorization");
		// The scheme is matched in any case; 6 is the length of "Basic ".
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String ap = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = ap.indexOf(':');
			// Only the first colon splits, so the password may hold colons. No colon, or an empty
			// account name, falls back to guest.
			if (colon > 0)
				return new String[] { ap.substring(0, colon), ap.substring(colon + 1) };
		}
		return new String[] { "guest", "guest" };
	}

	/**
	 * Checks that the account may do what the permission names in the folder of the entry id (the
	 * folder itself), or else throws ResioXcp 55; a null id (above the root) needs none.
	 */
	private static void check(HttpServletRequest req, ObjectId id, String permission) throws ResioXcp {
		// A null id needs no permission at all.
		if (id != null) {
			String[] account = account(req);
			server().checkPermission(id, account[0], account[1], permission);
		}
	}

	/**
	 * Checks the permission to change or remove the entry.
	 */
	private static void checkChange(HttpServletRequest req, ObjectId id) throws ResioXcp {
		check(req, id, PrivServer.isFolder(server().getResourceInfo(id)) ? "modify_delete_folder" : WRITE);
	}

	private static ResourceReader reader(ObjectId id, String partName) throws ResioXcp {
		// The store wants the entry's folder as well as its id.
		return server().getResourceReader(server().getResourceInfo(id).getCachedProjectId(), id, partName);
	}

	/**
	 * The stored bytes of the resource or its part; ResioXcp 39 if there are none.
	 */
	private static InputStream open(ObjectId id, String partName) throws ResioXcp, IOException {
		try {
			return reader(id, partName).getURLToResource().openStream();
		} catch (FileNotFoundException xcp) {
			throw new ResioXcp(39, id + (partName == null ? "" : " " + partName));
		}
	}

	private static void sendContent(HttpServletRequest req, HttpServletResponse res, ObjectId id, String partName) throws IOException, ResioXcp {
		check(req, id, READ);
		// The stream is closed even if copying fails. The content type is set only once the
		// resource has opened.
		try (InputStream is = open(id, partName)) {
			res.setContentType("application/octet-stream");
			is.transferTo(res.getOutputStream());
		}
	}

	private static void writeInfos(HttpServletRequest req, HttpServletResponse res, ObjectId folderId, boolean compact) throws IOException, ResioXcp, XMLStreamException {
		check(req, folderId, READ);
		JSONArray infos = new JSONArray();
		// Compact entries drop description, size and times.
		for (Object ri : server().getFolderTOC(folderId))
			infos.put(meta((ResourceInfo) ri, compact));
		answer(req, res, "res-meta-list", infos);
	}

	private static void makeFolder(HttpServletRequest req, HttpServletResponse res, ObjectId parentId, String name) throws IOException, ResioXcp, XMLStreamException {
		// A new folder needs add_folder in the parent, not WRITE.
		check(req, parentId, "add_folder");
		String account = account(req)[0];
		ResourceInfo ri = new ResourceInfo(name, param(req, "description", ""), account, account, FOLDER_MIME_TYPE);
		answer(req, res, "res-meta", meta(server().createFolder(parentId, ri), false));
	}

	/**
	 * The info of a new resource name of type mimetype (application/octet-stream if none).
	 */
	private static ResourceInfo newInfo(HttpServletRequest req) throws ResioXcp {
		String account = account(req)[0];
		MIMEType mimeType;
		try {
			// A missing mimetype gives application/octet-stream; one MIMEType refuses gives 49.
			mimeType = new MIMEType(param(req, "mimetype", "application/octet-stream"));
		} catch (InvalidParameterXcp xcp) {
			throw new ResioXcp(49, xcp);
		}
		return new ResourceInfo(required(req, "name"), param(req, "description", ""), account, account, mimeType);
	}

	/**
	 * Stores the part; ResioXcp 103 unless the account holds the lock of the resource and token is
	 * its token.
	 */
	private static void storePart(HttpServletRequest req, HttpServletResponse res, byte[] data) throws IOException, ResioXcp, XMLStreamException {
		ObjectId id = extractId(req);
		String partName = required(req, "partname");
		// The lock is checked before the permission. The token must equal the lock's, and a
		// missing token never does.
		String[] lock = _locks.get(id);
		if (lock == null || !lock[0].equals(account(req)[0]) || !lock[1].equals(req.getParameter("token")))
			throw new ResioXcp(103, id.toString());
		ResourceInfo ri = server().getResourceInfo(id);
		check(req, ri.getCachedProjectId(), WRITE);
		// Stored in the resource's own folder with overwrite on, since the part belongs to an
		// existing entry.
		answer(req, res, "res-meta", meta(server().saveResource(ri.getCachedProjectId(), ri, partName, data, true), false));
	}

	private static void begin(HttpServletRequest req, HttpServletResponse res, ObjectId folderId, ResourceInfo ri, boolean overwrite) throws IOException, ResioXcp, XMLStreamException {
		check(req, folderId, WRITE);
		Pending pending = new Pending();
		pending._folderId = folderId;
		pending._ri = ri;
		pending._overwrite = overwrite;
		// A random token for each begin. The pending save stays in _pending until
		// done.saving.resource removes it.
		String token = UUID.randomUUID().toString();
		_pending.put(token, pending);
		answer(req, res, "result", new JSONObject().put("token", token));
	}

	/**
	 * The resource being saved under the token parameter; ResioXcp 103 if none is.
	 */
	private static Pending pending(HttpServletRequest req, boolean remove) throws ResioXcp {
		// A missing token becomes "", which no UUID token equals, so it gives 103.
		String token = param(req, "token", "");
		Pending pending = remove ? _pending.remove(token) : _pending.get(token);
		if (pending == null)
			throw new ResioXcp(103, token);
		return pending;
	}

	private static JSONObject meta(ResourceInfo ri, boolean compact) {
		JSONObject meta = new JSONObject().put("id", ri.getResourceId().toString()).put("name", ri.getResourceName())
				.put("mimetype", ri.getResourceMIMETypeRef().toString());
		if (!compact)
			meta.put("description", ri.getResourceDescription()).put("size", ri.getResourceSize())
					.put("created", date(ri.getTimeResourceAddedRef())).put("modified", date(ri.getTimeResourceModifiedRef()));
		return meta;
	}

	private static String date(Date date) {
		// Instant.toString gives ISO-8601 in UTC, as yyyy-mm-ddThh:mm:ssZ.
		return (date == null) ? null : date.toInstant().toString();
	}

	private static JSONObject acl(ProjectAclInfo acl) {
		JSONArray entries = new JSONArray();
		// Sorted, so the entries come out in the same order each time. Only accounts and
		// permissions are sent.
		for (Object entry : new TreeSet(acl.getPermissions().keySet()))
			entries.put(new JSONObject().put("account", entry).put("permissions", new JSONArray(acl.getPermissionsForEntry((String) entry))));
		return new JSONObject().put("inherit", acl.getInherit()).put("entries", entries);
	}

	/**
	 * Answers json as JSON, or as the XML element name: an object's simple values become
	 * attributes and its arrays child elements; an array holds one element per item, named after
	 * the array ("res-meta-list" holds "res-meta", "entries" "entry", "permissions" "permission");
	 * a simple value becomes text.
	 */
	private static void answer(HttpServletRequest req, HttpServletResponse res, String name, Object json) throws IOException, XMLStreamException {
		// Set on every answer, JSON or XML.
		res.setHeader("Cache-Control", "private, no-cache");
		if (respondJson(req)) {
			res.setContentType("application/json; charset=utf-8");
			res.getOutputStream().write(json.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		res.setContentType("text/xml; charset=utf-8");
		XMLStreamWriter writer = XMLHelper.createXMLStreamWriter(res.getOutputStream(), "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		writeXml(writer, name, json);
		writer.writeEndDocument();
		writer.flush();
		writer.close();
	}

	private static void writeXml(XMLStreamWriter writer, String name, Object json) throws XMLStreamException {
		writer.writeStartElement(name);
		if (json instanceof JSONArray) {
			// Item names: "res-meta-list" gives "res-meta", "entries" "entry", "permissions"
			// "permission", "users" "user".
			String item = name.endsWith("-list") ? name.substring(0, name.length() - 5)
					: name.endsWith("ies") ? name.substring(0, name.length() - 3) + "y" : name.substring(0, name.length() - 1);
			for (Object o : (JSONArray) json)
				writeXml(writer, item, o);
		} else if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			// Attributes go first: XMLStreamWriter takes attributes only right after the start
			// element, before any child.
			for (String key : o.keySet())
				if (!(o.get(key) instanceof JSONArray))
					writer.writeAttribute(key, String.valueOf(o.get(key)));
			for (String key : o.keySet())
				if (o.get(key) instanceof JSONArray)
					writeXml(writer, key, o.get(key));
		} else
			writer.writeCharacters(String.valueOf(json));
		writer.writeEndElement();
	}

	/**
	 * The map XmlMapEncoder encoded as {mapID, mapTitle, concepts: [{label, id}], linkingPhrases:
	 * [{label, id}], relations: [{fromID, toID, lpID}]}; ResioXcp 49 if it is not such XML.
	 */
	private static JSONObject parseEncodedMap(InputSource in) throws IOException, ResioXcp {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities, external DTDs and XInclude are off, so parsing reads nothing
			// beyond the given input.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(in);
			return new JSONObject().put("mapID", text(doc, "mapID")).put("mapTitle", text(doc, "mapTitle"))
					.put("concepts", items(doc, "conceptList", "concept", "label", "id"))
					.put("linkingPhrases", items(doc, "linkingPhraseList", "linkingPhrase", "label", "id"))
					.put("relations", items(doc, "relationList", "rel", "fromID", "toID", "lpID"));
		} catch (ParserConfigurationException | SAXException | NumberFormatException xcp) {
			throw new ResioXcp(49, xcp);
		}
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		// A missing element gives "".
		return (nodes.getLength() == 0) ? "" : nodes.item(0).getTextContent();
	}

	/**
	 * The attributes (labels as text, the others as numbers) of the elements item in the element
	 * list.
	 */
	private static JSONArray items(Document doc, String list, String item, String... keys) {
		JSONArray items = new JSONArray();
		NodeList lists = doc.getElementsByTagName(list);
		// Only the first list element is read. Without one the array is empty.
		NodeList nodes = (lists.getLength() == 0) ? null : ((Element) lists.item(0)).getElementsByTagName(item);
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			JSONObject o = new JSONObject();
			for (String key : keys) {
				// DOM's getAttribute gives "" for a missing attribute, so a missing id fails in
				// Integer.valueOf and becomes 49.
				String value = ((Element) nodes.item(i)).getAttribute(key);
				o.put(key, key.equals("label") ? value : Integer.valueOf(value));
			}
			items.put(o);
		}
		return items;
	}

	/**
	 * A map of the concepts, linking phrases and relations of an encoded map (see
	 * parseEncodedMap), its nodes on a grid four wide: a relation links concept, linking phrase
	 * and concept, or two concepts for lpID -1 (ResioXcp 49 for a node the map does not have).
	 */
	private static ConceptMap buildMap(JSONObject map) throws ResioXcp, DuplicateElementXcp, InvalidParameterXcp {
		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		gcm.setStyleSheet(new StyleSheet());
		// The map gets a style sheet of its own; every node and connection shares ss.
		StyleSheet ss = new StyleSheet();
		Map<String, Node> nodes = new HashMap<>();
		// Concepts come first and take the first grid cells; linking phrases follow.
		for (String list : new String[] { "concepts", "linkingPhrases" }) {
			JSONArray items = map.getJSONArray(list);
			for (int i = 0; i < items.length(); i++) {
				String label = items.getJSONObject(i).getString("label");
				Node node;
				GraphicalNode gn;
				if (list.equals("concepts")) {
					cm.addConceptRef((Concept) (node = new Concept(label)));
					gn = new GraphicalConcept((Concept) node);
				} else {
					cm.addLinkingPhraseRef((LinkingPhrase) (node = new LinkingPhrase(label)));
					gn = new GraphicalLinkingPhrase((LinkingPhrase) node);
				}
				// Four columns 200 apart and rows 100 apart; the sixth node (size 5) goes to x
				// 300, y 150.
				gn.setX(100 + 200 * (nodes.size() % 4));
				gn.setY(50 + 100 * (nodes.size() / 4));
				gn.setGraphicalConceptMapRef(gcm);
				gn.setStyleSheet(ss);
				node.addGraphicalRepRef(gcm, gn);
				// The key holds the list name, so a concept and a linking phrase may share an id.
				// A repeated id in one list replaces the lookup but both nodes stay in the map,
				// and the next node takes the same cell.
				nodes.put(list + items.getJSONObject(i).getInt("id"), node);
			}
		}
		gcm.setCanvasWidth(800);
		// Rows are rounded up: 5 nodes give (5 + 3) / 4 = 2 rows and a height of 250; no nodes
		// give 50. Width 800 holds the last column at x 700.
		gcm.setCanvasHeight(100 * ((nodes.size() + 3) / 4) + 50);
		JSONArray rels = map.getJSONArray("relations");
		for (int i = 0; i < rels.length(); i++) {
			JSONObject rel = rels.getJSONObject(i);
			Node from = nodes.get("concepts" + rel.getInt("fromID"));
			Node to = nodes.get("concepts" + rel.getInt("toID"));
			// A negative lpID means a direct link between the concepts. Any other value must name
			// a linking phrase.
			Node lp = (rel.getInt("lpID") < 0) ? null : nodes.get("linkingPhrases" + rel.getInt("lpID"));
			// fromID and toID are looked up among the concepts only.
			if (from == null || to == null || lp == null && rel.getInt("lpID") >= 0)
				throw new ResioXcp(49, "relation " + rel);
			if (lp == null)
				link(cm, gcm, ss, from, to);
			else {
				link(cm, gcm, ss, from, lp);
				link(cm, gcm, ss, lp, to);
			}
		}
		return cm;
	}

	/**
	 * Connects the two nodes, unless they are already.
	 */
	private static void link(ConceptMap cm, GraphicalConceptMap gcm, StyleSheet ss, Node from, Node to) throws DuplicateElementXcp, InvalidParameterXcp {
		// An existing connection to the same node is kept, so repeated relations add no second
		// connection.
		for (Enumeration en = from.getOutgoingConnectionRefs(); en.hasMoreElements();)
			if (((Connection) en.nextElement()).getSecondNodeRef() == to)
				return;
		Connection con = new Connection(from, to);
		from.addOutgoingConnectionRef(con);
		to.addIncomingConnectionRef(con);
		cm.addConnectionRef(con);
		GraphicalConnection gcon = new GraphicalConnection(con);
		gcon.setFirstGraphicalNodeRef((GraphicalNode) from.getSelectedGraphicalRepRef());
		gcon.setSecondGraphicalNodeRef((GraphicalNode) to.getSelectedGraphicalRepRef());
		gcon.setGraphicalConceptMapRef(gcm);
		gcon.setStyleSheet(ss);
		con.addGraphicalRepRef(gcm, gcon);
	}

	/**
	 * A resource being saved in parts (begin.*.resource, write.resource.part).
	 */
	private static class Pending {
		ObjectId _folderId;
		ResourceInfo _ri;
		boolean _overwrite;
		/**
		 * Stays empty if no body is written without a partname.
		 */
		byte[] _content = new byte[0];
		/**
		 * A Hashtable, since writes under one token may come in concurrent requests.
		 */
		Map<String, byte[]> _parts = new Hashtable<>();
	}

	private static final String READ = "read";
	private static final String WRITE = "add_modify_delete_resources";
	private static final MIMEType MAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");
	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");

	/** The account and the token of each locked resource. */
	private static final Hashtable<ObjectId, String[]> _locks = new Hashtable<>();
	/** The resources being saved in parts, by token. */
	private static final Hashtable<String, Pending> _pending = new Hashtable<>();
}
