package edu.cyverix.ds.graph;

/**
 * The settings of an automatic layout of a map.
 */
public class AutolayoutParameters {

	public boolean _applyToSelOnly;
	public boolean _applyToSelOnlyEnabled;
	public boolean _lpLayering;
	public boolean _horizHierarchy;
	public boolean _levelExpansionEnabled;
	public boolean _hierarchicalMethod;
	public boolean _verbose;
	public int _lineShape;
	/**
	 * AutolayoutMod divides both spacings by 72 to give them to Graphviz in inches.
	 */
	public int _minSpacingX;
	public int _minSpacingY;
}
