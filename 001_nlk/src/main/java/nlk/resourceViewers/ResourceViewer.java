package nlk.resourceViewers;

import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * Shows resources of the MIME types it is registered for (RegisterResourceViewerEvt), either in a
 * component or in a window of its own. A method returns null for what it cannot show.
 *
 * @see ResourceViewerFactoryMod
 */
public interface ResourceViewer {

	/**
	 * The factory passes null for the progress reporter, view hint and viewObjects when it builds
	 * a component. A viewer must accept null for all three.
	 */
	JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;

	JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;

	JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mt, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;

	JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp;

	/**
	 * The reader supplies both the content and its ResourceInfo. The factory takes the MIME type
	 * from that info to pick the viewer.
	 */
	JComponent getComponentWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;

	/**
	 * The window is made but not yet shown.
	 */
	ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;

	/**
	 * Here viewObjects is a new, empty Hashtable and the progress reporter is null.
	 */
	ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewHint, Hashtable viewObjects) throws GenericXcp;

	/**
	 * For an alias, the factory passes the reader of its target instead of the alias.
	 */
	ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp;
}
