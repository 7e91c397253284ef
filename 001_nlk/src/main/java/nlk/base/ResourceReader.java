package nlk.base;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.DefrostXcp;
import nlk.exception.resio.ResioXcp;

/**
 * Reads one stored resource from where it is kept (a URL: a file of the local store or a
 * server's address). A resource of MIME minor type "x-storable" is a serialised object graph
 * and is read back as an object. Properties (e.g. "part.Reader.Infos") and the readers of the
 * resource's extra parts come with it.
 */
public class ResourceReader extends BaseStorableObject {

	public static final String STORABLE_MINOR_TYPE = "x-storable";

	/**
	 * @param secondaryResourceReaders the readers of the extra parts, by part name
	 */
	public ResourceReader(ResourceInfo ri, URL url, Hashtable secondaryResourceReaders) {
		_ri = ri;
		_url = url;
		_secondaryResourceReaders = secondaryResourceReaders;
	}

	public ResourceInfo getResourceInfo() {
		return _ri;
	}

	public URL getURLToResource() throws java.net.MalformedURLException {
		return _url;
	}

	public Hashtable getSecondaryResourceReaders() {
		return _secondaryResourceReaders;
	}

	/**
	 * The stored object, which gets this reader's info (the current one, with its server and
	 * folder). A copy of a resource holds the object of its source, so the object's own id is not
	 * checked.
	 *
	 * @throws ResioXcp 38 if the resource is not a stored object or cannot be read back
	 */
	public Resource readResource() throws ResioXcp, IOException {
		// Checked before the stream opens, so a wrong type never opens a connection. A null minor
		// type fails this check.
		if (!STORABLE_MINOR_TYPE.equals(_ri.getResourceMIMETypeRef().getMinorType()))
			throw new ResioXcp(38, "not a stored object: " + _ri.getResourceMIMETypeRef());
		InputStream is = _url.openStream();
		try {
			// If the stored object is not a Resource, the ClassCastException is reported as
			// ResioXcp 38, the same as a read failure.
			Resource res = (Resource) new SerializingObjectDefroster(is).loadObject();
			// The reader's info replaces whatever the stored object held, so the server and folder
			// are the current ones.
			res.setResourceInfoRef(_ri);
			return res;
		} catch (DefrostXcp | ClassCastException xcp) {
			throw new ResioXcp(38, xcp);
		} finally {
			// Closes the stream on every path, including when ResioXcp is thrown.
			is.close();
		}
	}

	/**
	 * Copies the resource's bytes into the file.
	 */
	public void readResource(String fileName) throws IOException {
		try (InputStream is = _url.openStream(); OutputStream os = new FileOutputStream(fileName)) {
			// FileOutputStream replaces any existing file of that name.
			is.transferTo(os);
		}
	}

	public long getResourceLength() throws IOException {
		// Opens a new connection each call. Returns -1 when the length is not known.
		return _url.openConnection().getContentLengthLong();
	}

	/**
	 * Reads the first len bytes of the resource into buf from off on.
	 */
	public void readResourceBytes(byte[] buf, int off, int len) throws IOException {
		try (InputStream is = _url.openStream()) {
			// readNBytes stops early only at the end of the stream, so fewer than len bytes means
			// the resource is shorter.
			if (is.readNBytes(buf, off, len) < len)
				throw new IOException("resource shorter than " + len + " bytes");
		}
	}

	private ResourceInfo _ri;
	private URL _url;
	private Hashtable _secondaryResourceReaders;

	private static final long serialVersionUID = -3297468373466016085L;
}
