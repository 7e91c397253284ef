/*
 * Holds a resource type as a major and a minor string, built from the two parts, copied, or parsed
 * from "major/minor". Equality and hashing both go through toString, so two types are equal
 * exactly when their "major/minor" texts match.
 */
package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/**
 * The type of a resource as a major and a minor part; toString gives "major/minor".
 */
public class MIMEType implements Serializable {

	public MIMEType(String majorType, String minorType) {
		_majorType = majorType;
		_minorType = minorType;
	}

	/**
	 * @param type "major/minor"
	 */
	public MIMEType(String type) throws InvalidParameterXcp {
		// Only the first slash splits, so "a/b/c" gives major "a" and minor "b/c"; null or text
		// without a slash throws.
		int slash = (type == null) ? -1 : type.indexOf('/');
		if (slash < 0)
			throw new InvalidParameterXcp("not a MIME type: " + type);
		_majorType = type.substring(0, slash);
		_minorType = type.substring(slash + 1);
	}

	public MIMEType(MIMEType mt) {
		this(mt._majorType, mt._minorType);
	}

	public String getMajorType() {
		return _majorType;
	}

	public String getMinorType() {
		return _minorType;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof MIMEType) && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return _majorType + "/" + _minorType;
	}

	private final String _majorType;
	private final String _minorType;

	private static final long serialVersionUID = 2740813660151837205L;
}
