package nlk.util.resourceChoosers;

/**
 * Marks a thumbnail view entry whose icon is a thumbnail-sized picture of its own rather than the
 * icon of a resource type.
 */
public interface ThumbnailEntry {
}
