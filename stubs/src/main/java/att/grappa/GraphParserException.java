// Stand-in for the att.grappa graph library (not on Maven Central): thrown when a DOT file cannot be read.
package att.grappa;

/**
 * A DOT text that could not be read.
 */
public class GraphParserException extends RuntimeException {

	public GraphParserException(String msg) {
		super(msg);
	}
}
