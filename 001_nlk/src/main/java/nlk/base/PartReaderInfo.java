package nlk.base;

import java.util.Hashtable;

/**
 * Names the reader of one extra part of a stored resource (the "part.Reader.Infos" of a
 * ResourceReader).
 */
public class PartReaderInfo {

	/**
	 * Reads a part into the resource it belongs to.
	 */
	public interface PartReader {

		/**
		 * @param secondaryResourceReaders the readers of the parts, by part name
		 */
		void readData(Resource res, Hashtable secondaryResourceReaders) throws Exception;
	}

	/**
	 * The reader is kept as given and is never replaced, since the class has no setter.
	 */
	public PartReaderInfo(PartReader reader) {
		_reader = reader;
	}

	public PartReader getPartReader() {
		return _reader;
	}

	private PartReader _reader;
}
