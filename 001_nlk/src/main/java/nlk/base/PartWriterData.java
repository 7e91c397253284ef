package nlk.base;

/**
 * One part written by a PartWriter: its name, its MIME type and the file holding it.
 */
public class PartWriterData {

	public PartWriterData(String partName, String mimeType, String fileName) {
		_partName = partName;
		_mimeType = mimeType;
		_fileName = fileName;
	}

	/**
	 * These are set once in the constructor and read directly as fields.
	 */
	public final String _partName;
	public final String _mimeType;
	public final String _fileName;
}
