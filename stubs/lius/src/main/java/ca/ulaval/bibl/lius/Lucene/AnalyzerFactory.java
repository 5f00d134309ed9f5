package ca.ulaval.bibl.lius.Lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

import ca.ulaval.bibl.lius.config.LiusConfig;

/**
 * Stand-in for LIUS (no registry serves it): builds the analyzer a config names.
 */
public class AnalyzerFactory {

	/**
	 * @return an instance of the config's analyzer class; StandardAnalyzer when none is named
	 * or it can't be made
	 */
	public static Analyzer getAnalyzer(LiusConfig config) {
		if (config != null && config.getAnalyzer() != null) {
			try {
				return (Analyzer) Class.forName(config.getAnalyzer()).newInstance();
			} catch (Exception e) {
				System.err.println("LIUS: analyzer " + config.getAnalyzer() + " not found, using StandardAnalyzer");
			}
		}
		return new StandardAnalyzer();
	}
}
