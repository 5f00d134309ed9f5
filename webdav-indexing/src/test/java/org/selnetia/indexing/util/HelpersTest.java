/*
 * Unit checks for the utility classes: URL rendering and encoding, the choice list and required
 * flag of metadata, clearing and deleting folders, and printing the meta names of
 * Auxiliar/metadate.xml.
 */
package org.selnetia.indexing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HelpersTest {

	@Test
	public void pathManagerRendersAndEncodesUrls() {
		assertEquals("http://127.0.0.1/nav/folder1/folder2", PathManager.renderURL("http://127.0.0.1/webdav/folder1/folder2", "/webdav/", "http://127.0.0.1"));
		// The base path gives the same result with or without its trailing slash.
		assertEquals("http://127.0.0.1/nav/folder1/folder2", PathManager.renderURL("http://127.0.0.1/webdav/folder1/folder2", "/webdav", "http://127.0.0.1"));
		// Reserved characters and spaces are percent-encoded, é as its two UTF-8 bytes, and the
		// trailing slash is dropped.
		assertEquals("http://h/a%20b/c%21d%23e%24f%26g%27h%28i%29j%40k%60l%20%C3%A9", PathManager.encodeURL("http://h/a b/c!d#e$f&g'h(i)j@k`l é/"));
		// Doubled slashes at the end leave one.
		assertEquals("http://h/dir/", PathManager.encodeURL("http://h/dir//"));
	}

	@Test
	public void requiredMetaDataChoicesAndRequiredFlag() {
		RequiredMetaData md = new RequiredMetaData();
		assertNull(md.getChoiceList());
		md.setChoicelist("a,,b, c");
		// Empty items are dropped but spaces are kept, so " c" stays as it is.
		assertArrayEquals(new String[] {"a", "b", " c"}, md.getChoiceList());

		assertFalse(md.isRequired());
		md.setRequiredData("Yes");
		assertFalse(md.isRequired());
		// Only lowercase yes sets the flag.
		md.setRequiredData("yes");
		assertTrue(md.isRequired());
		md.setRequiredData(false);
		assertFalse(md.isRequired());
	}

	private static File tree() throws Exception {
		// Created in the working folder and rebuilt for each check.
		File dir = new File("tree");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "sub/b.txt").createNewFile();
		return dir;
	}

	@Test
	public void fileToolsClearAndDeleteATree() throws Exception {
		File dir = tree();
		FileTools.clearDir(dir);
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);

		assertTrue(FileTools.deleteDir(tree()));
		assertFalse(dir.exists());
	}

	@Test
	public void metadataReaderPrintsTheMetaNames() throws Exception {
		new File("Auxiliar").mkdirs();
		FileOutputStream xml = new FileOutputStream("Auxiliar/metadate.xml");
		xml.write("<metadata><meta name=\"author\"/><other name=\"x\"/><meta name=\"title\"/></metadata>".getBytes("UTF-8"));
		xml.close();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			MetadataReader.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Only meta elements are printed, in file order; the other element is skipped.
		assertTrue(out.toString().replaceAll("\r", "").endsWith("document parsing end\n\nauthor\ntitle\n"));
	}
}
