/*
 * Holds graph layout parameters as string values, each with a default, plus option arrays that
 * list choices for several of them. It can be built empty, or from a Hashtable of string keys to
 * string values that overrides only the keys it recognizes. The fields are public, and the
 * getter/setter pairs read and write those same fields directly.
 */
package nlk.code.layout;

import java.util.Enumeration;
import java.util.Hashtable;

public class LayoutSettings {

	/**
	 * Every setting is stored as a String, including numeric and boolean ones, so values pass
	 * through as text with no parsing or range check here.
	 */
	public String ranksep = "0.25";

	public String center = "true";

	public String rankdir = "TB";

	public String fixedsize = "true";

	// neato properties
	public String mode = "ipsep";

	public String model = "subset";

	// twopi properties
	public String orientation = "landscape";

	// all programs share this property
	public String overlap = "false";

	// all programs share this property
	public String splines = "false";

	public String pack = "scale";

	// Scale layout to this width (pct)
	public String scale = "100";

	/**
	 * Process timeout.
	 */
	public int timeout = 30;

	/**
	 * Defaults to the first entry of algorithmOptions.
	 */
	public String algorithm = "dot";

	public String[] algorithmOptions = new String[] { "dot", "neato", "circo", "twopi" };

	public String[] splinesOptions = new String[] { "false", "true" };

	/**
	 * Entries here and in overlapOptions use "value|description" form, where the text before the
	 * bar is what the matching field holds; for example, rankdir's default "TB" is the value of
	 * the first entry. This class does not split the entries itself.
	 */
	public String[] rankdirOptions = new String[] { "TB|Top to Bottom", "LR|Left to Right", "BT|Bottom to Top",
			"RL|Right to Left" };

	public String[] modeOptions = new String[] { "ipsep", "major", "KK", "hier" };

	public String[] modelOptions = new String[] { "subset", "circuit" };

	public String[] overlapOptions = new String[] {
			"true|retain overlaps",
			"scale|overlaps are removed by uniformly scaling in x and y",
			"scalexy|x and y are separately scaled to remove overlaps",
			"orthoxy|overlaps are moved by optimizing two constraint problems, one for the x axis and one for the y.",
			"orthoyx|overlaps are moved by optimizing two constraint problems, one for the x axis and one for the y.",
			"ortho|the technique is similar to \"orthoxy\" except a heuristic is used to reduce the bias between the two passes.",
			"ortho_yx|the technique is the same as \"ortho\", except the roles of x and y are reversed.",
			"portho|except only pseudo-orthogonal ordering is enforced",
			"porthoxy|except only pseudo-orthogonal ordering is enforced",
			"portho_yx|except only pseudo-orthogonal ordering is enforced",
			"compress|the layout will be scaled down as much as possible without introducing any overlaps",
			"ipsep|if the layout is done by neato with mode=\"ipsep\", the overlap removal constraints are incorporated into the layout algorithm itself.",
			"vpsc|if the layout is done by neato with mode=\"ipsep\", overlap removal is similarly to \"ortho\", except quadratic optimization is used to minimize node displacement." };

	public LayoutSettings() {
		super();
	}

	/**
	 * Copies values for eight keys only: center, algorithm, ranksep, rankdir, mode, model, overlap
	 * and scale. Other keys are ignored, so fixedsize, orientation, splines, pack and timeout keep
	 * their defaults. Each key and value is cast to String, so a non-string entry throws
	 * ClassCastException. An empty table yields the same settings as the no-argument constructor.
	 */
	public LayoutSettings(Hashtable ht) {
		super();
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = (String) ht.get(key);
			// Keys match case-sensitively, so a key such as "Rankdir" is skipped.
			if (key.equals("center")) {
				center = val;
			} else if (key.equals("algorithm")) {
				algorithm = val;
			} else if (key.equals("ranksep")) {
				ranksep = val;
			} else if (key.equals("rankdir")) {
				rankdir = val;
			} else if (key.equals("mode")) {
				mode = val;
			} else if (key.equals("model")) {
				model = val;
			} else if (key.equals("overlap")) {
				overlap = val;
			} else if (key.equals("scale")) {
				scale = val;
			}
		}

	}

	/**
	 * These accessors cover only some fields; pack, timeout and the option arrays are reached
	 * through the public fields.
	 */
	public String getRanksep() {
		return ranksep;
	}

	public void setRanksep(String ranksep) {
		this.ranksep = ranksep;
	}

	public String getCenter() {
		return center;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	public String getRankdir() {
		return rankdir;
	}

	public void setRankdir(String rankdir) {
		this.rankdir = rankdir;
	}

	public String getFixedsize() {
		return fixedsize;
	}

	public void setFixedsize(String fixedsize) {
		this.fixedsize = fixedsize;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getSplines() {
		return splines;
	}

	public void setSplines(String splines) {
		this.splines = splines;
	}

	public String getOverlap() {
		return overlap;
	}

	public void setOverlap(String overlap) {
		this.overlap = overlap;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String s) {
		scale = s;
	}

}
