/*
 * Starts the program from a one-line modules file in a JUnit temporary home and checks two things.
 * The application settings the core hands out must be the shared settings object. Storing user
 * info through those settings must write a serialized table to settings.dat in the working
 * directory, which the test reads back to find the stored email.
 */
package nlk.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import core.base.CoreImp;
import core.util.CoreStarter;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nlk.util.CMapSettings;
import nlk.util.UserInfo;

class BasicModTest {

	@Test
	void theStartInstallsTheSettingsWhichAreKeptOnDisk(@TempDir Path home) throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "false");
		Path list = home.resolve("modules.xml");
		Files.writeString(list, "nlk.basic.BasicMod\n");
		CoreStarter.main(new String[] { list.toString().toLowerCase() });

		CMapSettings settings = (CMapSettings) CoreImp.getCore().getAppSettings();
		assertSame(CMapSettings.getCMapSettings(), settings);
		UserInfo.setUserInfo(new UserInfo("Alex", "Lab", "alex@example.org", "alex", "secret"), settings);

		try (ObjectInputStream ois = new ObjectInputStream(
				new FileInputStream(new File(settings.getWorkingDirectory(), "settings.dat")))) {
			// settings.dat holds one serialized Hashtable keyed by setting name, and the user info
			// object sits under the userInfo key.
			Hashtable stored = (Hashtable) ois.readObject();
			assertEquals("alex@example.org", ((UserInfo) stored.get("userInfo")).getEmail());
		}
	}
}
