package nlk.exception.resio;

/**
 * Raised when no resource has the id asked for (code 39).
 */
public class ResourceIdNotFoundXcp extends ResioXcp {

    public ResourceIdNotFoundXcp() {
        // The cast to String selects which super constructor receives the null message; the code
        // 39 alone identifies this case.
        super( 39, (String) null );
    }

}
