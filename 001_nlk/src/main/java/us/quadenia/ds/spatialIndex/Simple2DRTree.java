package us.quadenia.ds.spatialIndex;

/**
 * A spatial index of rectangles. The map component keeps a field of this type for finding
 * entities by place; nothing fills it yet.
 */
public class Simple2DRTree {
}
