/*
 * Checks how the servlet reads the metadata mode and prepares an index folder and its Temp folder.
 */
package org.selnetia.indexing.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;
import org.selnetia.indexing.WebdavTestServer;

public class GenericIndexingServletTest {

	@Test
	public void extractsTheModeAndPreparesTheFolders() throws Exception {
		GenericIndexingServlet servlet = new GenericIndexingServlet();
		assertEquals(2, servlet.extractMode("2"));
		// Text that isn't a number, and null, fall back to 0.
		assertEquals(0, servlet.extractMode("two"));
		assertEquals(0, servlet.extractMode(null));

		servlet.indexPath = WebdavTestServer.indexPath();
		File temp = servlet.createFiles("idx", true);
		File kept = new File(servlet.indexPath, "idx/kept");
		kept.createNewFile();
		new File(temp, "old").createNewFile();
		// Without overwrite the index keeps its files, but Temp is always emptied.
		assertEquals(temp, servlet.createFiles("idx", false));
		assertTrue(kept.exists());
		assertEquals(0, temp.list().length);
		servlet.createFiles("idx", true);
		assertEquals(0, kept.getParentFile().list().length);

		try {
			// A name that climbs out of indexPath is refused.
			servlet.createFiles("../x", true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
