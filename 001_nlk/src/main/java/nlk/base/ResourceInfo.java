package nlk.base;

import java.util.Locale;
import java.util.Vector;

/**
 * What is known of a stored resource: its id, name, description, type, people, times, size,
 * keywords and thumbnail, plus named properties. The server and folder it was found in are
 * cached, not stored, and so is the resource itself once read.
 */
public class ResourceInfo extends BaseStorableObject {

	/** Properties of a shortcut (alias) that describe its target. */
	public static final String ALIAS_TARGET_MIMETYPE_KEY = "alias.target.mimetype";
	public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "alias.target.othertypeinfo";
	public static final String ALIAS_TARGET_NAME_KEY = "alias.target.name";
	public static final String ALIAS_TARGET_LOCATION_KEY = "alias.target.location";
	/** Marks a thumbnail that was changed by the user. */
	public static final String MODDED_THUMBNAIL_KEY = "modded.thumbnail";

	/**
	 * The info of a new resource, which gets a new id.
	 */
	public ResourceInfo(String name, String description, String owner, String creator, MIMEType mimeType) {
		// Always a new id. The constructor that takes a resource then replaces it with that
		// resource's id.
		_resourceId = new ObjectId();
		_name = name;
		_description = description;
		_owner = owner;
		_creator = creator;
		_mimeType = mimeType;
	}

	/**
	 * The info of res, which keeps the id of res.
	 */
	public ResourceInfo(Resource res, String name, String description, String owner, String creator, MIMEType mimeType) {
		this(name, description, owner, creator, mimeType);
		// Replaces the new id set by the other constructor, so the info and res share one resource
		// id.
		_resourceId = res.getId();
		cacheResourceRef(res);
	}

	/**
	 * An info whose resource has the given id, filled in by its caller (the setters).
	 */
	public ResourceInfo(ObjectId id) {
		setId(id);
		// The info's own id and its resource id are the same value here.
		_resourceId = id;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public void setNewResourceId(ObjectId id) {
		// Changes only the resource id; the info's own id stays as it was.
		_resourceId = id;
	}

	public String getResourceName() {
		return _name;
	}

	public void setResourceName(String name) {
		_name = name;
	}

	public String getResourceDescription() {
		return _description;
	}

	public void setResourceDescription(String description) {
		_description = description;
	}

	public MIMEType getResourceMIMETypeRef() {
		return _mimeType;
	}

	public void setResourceMIMETypeRef(MIMEType mimeType) {
		_mimeType = mimeType;
	}

	public String getResourceOtherTypeInfo() {
		return _otherTypeInfo;
	}

	public void setResourceOtherTypeInfo(String info) {
		_otherTypeInfo = info;
	}

	public String getResourceOwner() {
		return _owner;
	}

	public void setResourceOwner(String owner) {
		_owner = owner;
	}

	public void setResourceOwnerInfo(String name, String email, String organization) {
		// Also sets the owner name, so it replaces whatever setResourceOwner set.
		_owner = name;
		_ownerEmail = email;
		_ownerOrganization = organization;
	}

	public String getResourceCreator() {
		return _creator;
	}

	public void setResourceCreator(String creator) {
		_creator = creator;
	}

	public void setResourceCreatorInfo(String name, String email, String organization) {
		_creator = name;
		_creatorEmail = email;
		_creatorOrganization = organization;
	}

	public String getResourceAuthor() {
		return _author;
	}

	public String getResourceAuthorEmail() {
		return _authorEmail;
	}

	public String getResourceAuthorOrganization() {
		return _authorOrganization;
	}

	public void setResourceAuthor(String author) {
		_author = author;
	}

	public void setResourceAuthorInfo(String author, String email, String organization) {
		_author = author;
		_authorEmail = email;
		_authorOrganization = organization;
	}

	/**
	 * The size in bytes; for a folder, above 0 when it has content. Negative while unknown.
	 */
	public long getResourceSize() {
		return _size;
	}

	public void setResourceSize(long size) {
		_size = size;
	}

	public ExtDate getTimeResourceAddedRef() {
		return _timeAdded;
	}

	public void setTimeResourceAddedRef(ExtDate time) {
		_timeAdded = time;
	}

	public ExtDate getTimeResourceModifiedRef() {
		return _timeModified;
	}

	public void setTimeResourceModifiedRef(ExtDate time) {
		_timeModified = time;
	}

	public Vector getKeywords() {
		return _keywords;
	}

	public void setKeywords(Vector keywords) {
		_keywords = keywords;
	}

	public void addKeyword(String keyword) {
		// Throws NullPointerException after setKeywords(null).
		_keywords.addElement(keyword);
	}

	public byte[] getThumbnail() {
		// Returns the array itself, not a copy.
		return _thumbnail;
	}

	public void setThumbnail(byte[] thumbnail) {
		_thumbnail = thumbnail;
	}

	public void clearThumbnail() {
		_thumbnail = null;
	}

	public String getFilename() {
		return _filename;
	}

	public void setFilename(String filename) {
		_filename = filename;
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setLocale(Locale locale) {
		_locale = locale;
	}

	public ObjectId getCachedServerId() {
		return _cachedServerId;
	}

	public void cacheServerId(ObjectId serverId) {
		_cachedServerId = serverId;
	}

	public ObjectId getCachedProjectId() {
		return _cachedProjectId;
	}

	public void cacheProjectId(ObjectId projectId) {
		_cachedProjectId = projectId;
	}

	public void cacheResourceRef(Resource res) {
		_resourceRef = res;
	}

	/**
	 * A copy (same ids, cached location and values) that can be changed without changing this
	 * info.
	 */
	@Override
	public Object clone() {
		try {
			ResourceInfo copy = (ResourceInfo) super.clone();
			// super.clone shares every field, so only the keywords get a new Vector. The thumbnail
			// array, dates, MIME type and cached resource stay shared with the original.
			copy._keywords = new Vector(_keywords);
			return copy;
		} catch (CloneNotSupportedException xcp) {
			throw new InternalError(xcp);
		}
	}

	private ObjectId _resourceId;
	private String _name;
	private String _description;
	private MIMEType _mimeType;
	private String _otherTypeInfo;
	private String _owner;
	private String _ownerEmail;
	private String _ownerOrganization;
	private String _creator;
	private String _creatorEmail;
	private String _creatorOrganization;
	private String _author;
	private String _authorEmail;
	private String _authorOrganization;
	/**
	 * Stays -1 until it is set; any negative value means the size is unknown.
	 */
	private long _size = -1;
	private ExtDate _timeAdded;
	private ExtDate _timeModified;
	private Vector _keywords = new Vector();
	private byte[] _thumbnail;
	private String _filename;
	private Locale _locale;
	/** Where the info was read from: kept when a server sends it to a client. */
	private ObjectId _cachedServerId;
	private ObjectId _cachedProjectId;
	/**
	 * Transient, so after reading back it is null until cacheResourceRef is called. The cached
	 * server and folder ids are not transient and are kept.
	 */
	private transient Resource _resourceRef;

	private static final long serialVersionUID = -5203378960472188613L;
}
