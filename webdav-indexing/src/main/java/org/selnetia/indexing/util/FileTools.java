package org.selnetia.indexing.util;

import java.io.File;

/**
 * This class is responsible for the file manipulation.
 */
public class FileTools {
	/* ----- Methods for getting a File object ----------------------- */

	
	/**
	 * Returns the current directory
	 */
	public static String getCurrent() {
		// "." resolves against the JVM working directory; if canonicalising fails, the trace is
		// printed and null is returned.
		File dir = new File(".");
		try{
			return dir.getCanonicalPath();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the current directory File Object
	 */
	public static File getCurentFile() {
		File dir = new File(".");
		try{
			return new File(dir.getCanonicalPath());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	/**
	 * Returns the parent directory
	 */
	public static String getParent() {
		File dir = new File("..");
		try{
			return dir.getCanonicalPath();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Returns the parent directory File Object
	 */
	public static File getParentFile() {
		File dir = new File("..");
		try{
			return new File(dir.getCanonicalPath());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	/* ----- Methods for deleting a File object ----------------------- */

	
	/**
	* Remove a directory and all its contents.
	 */
	public static void eraseDir(File file) {
		// Contents go first because File.delete fails on a non-empty directory; the result of that
		// delete is ignored.
		FileTools.clearDir(file);
		file.delete();
	}
	
	
	 /**
   * Deletes all contents under <code>dir</code> if the dir is an directory
   * And delete the <code>dir</code> itself
   * 
   * @param dir dir to be deleted
   * @return if delete success
   */
  public static boolean deleteDir(File dir) {
    // Depth-first, so each directory is empty by the time it is deleted. The first failure returns
    // false at once and leaves the remaining entries in place.
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }

    // The directory is now empty so delete it
    return dir.delete();
  }

	/**
	* Clear a directory.
	 */
	public static void clearDir(File file) {
		// A plain file is left untouched. This method and eraseDir call each other to walk the
		// tree.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				FileTools.eraseDir(files[i]);
			}
		}
	}
}
