package org.selnetia.indexing.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * Saves beans to files by Java serialization, and brings them back.
 */
public class BeanPhoenix {
	static Logger logger = Logger.getLogger(BeanPhoenix.class);

	public static void saveBean(Object bean, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(bean);
			out.close();
		} catch (Exception e) {
			logger.error("can't save bean to " + path + " : " + e);
		}
	}

	/**
	 * @return the bean saved in the file, null if there is none or it can't be read
	 */
	public static Object loadBean(String path) {
		if (!new File(path).exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			Object bean = in.readObject();
			in.close();
			return bean;
		} catch (Exception e) {
			logger.error("can't load bean from " + path + " : " + e);
			return null;
		}
	}
}
