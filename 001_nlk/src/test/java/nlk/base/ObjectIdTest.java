/*
 * A fresh ObjectId differs from another fresh one. Once written and read back with Java
 * serialisation, the copy equals the original, finds the original's Hashtable entry and equals an
 * id rebuilt from the original's string.
 */
package nlk.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * Ids are equal by their strings, also after a trip through serialisation.
 */
class ObjectIdTest {

	@Test
	void equalAcrossSerialisation() throws Exception {
		ObjectId id = new ObjectId();
		assertNotEquals(id, new ObjectId());
		Hashtable ht = new Hashtable();
		// Keyed by the original, so the lookup by the copy checks hashCode as well as equals.
		ht.put(id, "value");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(id);
		}
		ObjectId back = (ObjectId) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();

		assertEquals(id, back);
		assertEquals("value", ht.get(back));
		assertEquals(new ObjectId(id.toString()), back);
	}
}
