package nlk.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nlk.exception.SerByteArrayDeserializationXcp;

/**
 * A container class for holding an object's type and data in a serialized format.
 * An object of this class is intended to be stored in cases where the data is familiar
 * or important, but its type is unfamiliar or unimportant.
 */
public class SerByteArray implements Serializable {

   /**
	* Constructor that serializes the given object and records its type.
	*/
	public SerByteArray(Object obj) {
		if(obj != null) {
			_objRef = obj;
			_objData = convertObjectIntoByteArray(obj);
			_objType = obj.getClass().getName();
		}
	}

	/**
	 * Constructor that allows for known object data, but not it's type.
	 * Default type is set to "java.lang.Object".
	 *
	 * @param objData object in serialized form.
	 */
	public SerByteArray(byte[] objData) {
		_objData = objData;
	}

	/**
	 * Constructor that takes an objects data as well as its serialized type.
	 *
	 * @param objData object in serialized form.
	 * @param objType object type.
	 */
	public SerByteArray(byte[] objData, String objType) {
		_objData = objData;
		_objType = objType;
	}

	/**
	 * Returns the object form of the stored serialized object data.
	 *
	 * @return object form of the byte array.
	 * @throws SerByteArrayDeserializationXcp If the object cannot be reflected.
	 */
	public Object getDeserializedObject() throws SerByteArrayDeserializationXcp {

		if(null == _objData) {
			return null;
		}

		if(null == _objRef) {
			_objRef = convertByteArrayIntoObject(_objData);
		}

		return _objRef;
	}

	/**
	 * Returns the serialized form of the object's data.
	 */
	public byte[] getSerializedObjectData() {

		if(null == _objData) {
			_objData = convertObjectIntoByteArray(_objRef);
		}

		return _objData;
	}

	/**
	 * Returns the type of the serialized object.
	 */
	public String getObjectType() {
		return _objType;
	}

	/**
	 * Returns the serialized data for the specifiec object.
	 *
	 * @param obj A non-null object to serialize.
	 * @return an array of bytes if successful, null otherwise.
	 */
	private static byte[] convertObjectIntoByteArray(Object obj) {
		if(obj == null) { return null; }

		byte[] objData = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			oos.writeObject(obj);									// write the object to the byte stream
			objData = bos.toByteArray();								// store the byte array
			oos.close();											// clean up the streams
			bos.close();
		} catch(IOException ioe) {
			// bad data, probably
		}

		return objData;
	}

	/**
	 * Reconstructs a Java object from a byte array.
	 *
	 * @param objData A non-empty byte array.
	 * @return The object defined by the byte[], or null if objData is null.
	 * @throws SerByteArrayDeserializationXcp If the object cannot be reflected.
	 */
	private static Object convertByteArrayIntoObject(byte[] objData) throws SerByteArrayDeserializationXcp {

		if(objData == null) { return null; }

		Object obj = null;

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(objData);
			ObjectInputStream ois = new ObjectInputStream(bis);		// access the bytes as an object stream
			obj = ois.readObject();									// read the object
			bis.close();											// clean up the streams
			ois.close();
		} catch(ClassCastException ex) {
			throw new SerByteArrayDeserializationXcp(ex.toString(), ex);
		} catch(ClassNotFoundException ex) {
			throw new SerByteArrayDeserializationXcp(ex.toString(), ex);
		} catch(IOException ex) {
			throw new SerByteArrayDeserializationXcp(ex.toString(), ex);
		}

		return obj;
	}

	/**
	 * Specifies the object type.
	 */
	private String _objType = "java.lang.Object";

	/**
	 * Specifies the binary form of an object.
	 */
	private byte[] _objData = null;

	/**
	 * Specifies a reference to a genuine object (as described by SerByteArray).
	 * This object is simply intended as a cached reference. It is transient as
	 * it is not neccessarily intended to be serialized. Note, this transience does
	 * force explicity initialization upon loading the object from a stream.
	 */
	private transient Object _objRef = null;

	/**
	 * Required Identifier for serialized objects.
	 */
	static final long serialVersionUID = 4871674568589501248L;

}
