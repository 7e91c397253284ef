package nlk.base;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import nlk.exception.DefrostXcp;

/** an object defroster that reads serialized objects from an input stream. */

public class SerializingObjectDefroster implements ObjectDefroster
{


	/** constructs an object defroster.
	 * @param is - an inputstream of objects
	 */
	public SerializingObjectDefroster (InputStream is) throws DefrostXcp
	{
		if (null==is) {
			throw new NullPointerException ("is");
		}

		try {
			_ois = new ObjectInputStream(is);
		} catch (Exception e) {
			StringBuffer errbuf = new StringBuffer(80);
			errbuf.append ("could not construct an object input stream");
			String extraMessage = e.getMessage();
			if (null!=extraMessage) {
				errbuf.append(": ");
				errbuf.append(extraMessage);
			}

			throw new DefrostXcp (errbuf.toString());
		}
	}

	/**** reads the next object; the parameter "id" is only used to check
	 * that the object read is the expected one.
	*/
	@Override
	public StorableObject loadObject (ObjectId id) throws DefrostXcp
	{
		// this is a hack. the code seems able to insert Objects
		// more than once into an input stream. currently, we
		// maintain a hashtable so it wonce gets processed twice.
		_processedObjects = new Hashtable();

		// we cast the "nextObject" to a StorableObject.

		StorableObject so;
		try {
			so = (StorableObject) (_ois.readObject());
		} catch (Exception e) {
			_processedObjects = null;
			StringBuffer errbuf = new StringBuffer (80);
			errbuf.append ("error loading object");
			String extraMessage = e.getMessage();
			if( null != extraMessage ) {
				errbuf.append (": ");
				errbuf.append (extraMessage);
			}
			throw new DefrostXcp (errbuf.toString());
		}
		_processedObjects = null;

		if( !so.getId().equals(id) ) {
			throw new DefrostXcp ("did not find object with id "+id);
		}

		if( so instanceof ConceptMap ) {
			try {
				ConceptMap cm = (ConceptMap)so;
				// make the concept map consistent before we return.
				cm.makeConsistent();
			} catch( Throwable t ) {
				t.printStackTrace();
			}
		}

		return so;
	}


	/**** reads the next object from the stream.
	*/
	public StorableObject loadObject() throws DefrostXcp
	{
		// this is a hack. the code seems able to insert Objects
		// more than once into an input stream. currently, we
		// maintain a hashtable so it wonce gets processed twice.
		_processedObjects = new Hashtable();

		// we cast the "nextObject" to a StorableObject.

		StorableObject so;
		try {
			so = (StorableObject) (_ois.readObject());
		} catch (Exception e) {
			_processedObjects = null;
			StringBuffer errbuf = new StringBuffer (80);
			errbuf.append ("error loading object");
			String extraMessage = e.getMessage();
			if( null != extraMessage ) {
				errbuf.append (": ");
				errbuf.append (extraMessage);
			}
			throw new DefrostXcp (e,errbuf.toString());
		}
		_processedObjects = null;

		if( so instanceof ConceptMap ) {
			// make the concept map consistent before we return.
			try {
				ConceptMap cm = (ConceptMap)so;
				cm.makeConsistent();
			} catch( Throwable t ) {
				t.printStackTrace();
			}
		}

		return so;
	}


	protected ObjectInputStream _ois;
	protected Hashtable _processedObjects;

} // class SerializingObjectDefroster
