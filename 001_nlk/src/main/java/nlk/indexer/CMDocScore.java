package nlk.indexer;

/**
 * The scores of the documents of one result stream (RemoteQueryThread); the XML results carry
 * their own scores, so it holds nothing yet.
 */
public class CMDocScore {
}
