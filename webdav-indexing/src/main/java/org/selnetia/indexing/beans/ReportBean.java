package org.selnetia.indexing.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Report of an indexing run: one line for each record, saved beside the index.
 */
public class ReportBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList list = new ArrayList();

	/**
	 * One record of the report.
	 */
	public static class ReportLine implements Serializable {
		private static final long serialVersionUID = 1L;

		private String url;
		private String status;
		private int duration;
		private String title;
		private String description;
		private boolean already;

		/**
		 * @param url URL of the record
		 * @param status "ok" or the error message
		 * @param duration milliseconds spent on the record
		 * @param title title of the record
		 * @param description description of the record
		 * @param already true when the record was indexed before
		 */
		public ReportLine(String url, String status, int duration, String title, String description, boolean already) {
			this.url = url;
			this.status = status;
			this.duration = duration;
			this.title = title;
			this.description = description;
			this.already = already;
		}
	}

	public void addLine(String url, String status, int duration, String title, String description, boolean already) {
		list.add(new ReportLine(url, status, duration, title, description, already));
	}

	/**
	 * Adds the line of a record that could not be indexed.
	 */
	public void addLine(String url, String message, int duration) {
		addLine(url, message, duration, null, null, false);
	}

	public List getList() {
		return list;
	}

	/**
	 * @return the file of the report of an index, beside the index's folder
	 */
	public static String getPath(String indexPath, String indexName) {
		return indexPath + "/" + indexName + ".report.ser";
	}
}
