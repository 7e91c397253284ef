/*
 * Plugs the instance type into the core as a module: it builds the x-inst/x-storable MIME type,
 * maps an icon and the ".inst" file extension to it, and registers a ManageInstMod as the resource
 * viewer for that type. initialize keeps the Core and publishes this object through a static
 * field. registerDSTypes fills the icon and file-extension mappers. initCompleted reads the icon
 * back from IconMapper and posts a RegisterResourceViewerEvt through the stored Core. Several of
 * the lifecycle methods have empty bodies.
 */
package nlk.code.inst;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Image;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.cmap.CMapWnd;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;

public class InstanceEditorMod implements core.base.Module {

    public static final String	MIMETYPE_TEMPLATE_MAJOR_TYPE	= "x-inst"; //$NON-NLS-1$
    public static final String	MIMETYPE_TEMPLATE_MINOR_TYPE	= "x-storable"; //$NON-NLS-1$
    /**
     * The same type is rebuilt from the two constants in registerDSTypes and initCompleted, and
     * both use mt.toString() as the key into the mappers.
     */
    public static final MIMEType	MIMETYPE_TEMPLATE		= new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);
		
    /**
     * Set by initialize. getinstanceMod returns null until then, and a later initialize replaces
     * it with the newer module.
     */
    private static InstanceEditorMod _instanceMod; 
	
	CMapComponent	_gCmc			= null;
	CMapWnd		_gCw			= null;
	protected Core _core;
	protected Image _icon = null;
    private I18N _i18N;
	
	public static InstanceEditorMod getinstanceMod(){
		return _instanceMod;
	}

    public void initialize(Core core) throws Exception
	{
        _i18N = new I18N("nlk.code.encodings.InstanceEditorMod");
		_core = core;
		// initCompleted posts through _core, so initialize must have run before it.
		_instanceMod = this;
	}

    private ExtImageIcon getExtImageIcon(String iconName){
        try{
            // Loads the named image from the "icons" location relative to this class. A missing
            // image prints a message and yields null, so callers must accept a null icon.
            byte[] data = ImageLoader.getImageAsByteArray(this, iconName, "icons");
            return new ExtImageIcon(data);
        } catch(ImageNotFoundXcp xcp){
            System.out.println("The file was not found for the specified filename");
            return null;
        }

    }

    @Override
    public String getName()
    {
        return "Instance Module";
    }

    public String getVersion()
    {
        String version = "$Revision$";

        // Strip the "$Revision: " prefix and " $" suffix when the keyword has been expanded
        if ( version.length() > 13 )
            version = version.substring( 11, version.length() - 2 );

        return version;
    }

    public String getDescription()
    {
        return "The Instance mod sets up the mimetypes and editors for the instance type";
    }

    public void initCompleted() {
        
        MIMEType        mt = new MIMEType( MIMETYPE_TEMPLATE_MAJOR_TYPE,
                                           MIMETYPE_TEMPLATE_MINOR_TYPE );
        
        // Register the Icon for the Grouping and Resource Group Key
        ExtImageIcon eIcon = IconMapper.getAssociatedIcon(
                IconMapper.getAssociatedResourceGroupKey( mt.toString() ));
        
        // The icon is found through the resource group key stored for this MIME type, so it is
        // present only if registerDSTypes has mapped one. Otherwise _icon stays null.
        if ( eIcon != null )
            _icon = eIcon.getImage();
        
        // register a resource viewer factory event

        RegisterResourceViewerEvt  rrve = new RegisterResourceViewerEvt();
        rrve.mt = mt;
        // The viewer is initialized with the same Core before it is attached. If its initialize
        // throws, the trace is printed and the viewer is still registered.
        ManageInstMod MM = new ManageInstMod();
        try{
            MM.initialize(_core);
        } catch(Exception e){
            e.printStackTrace();
        }
        rrve.resViewer = MM;

        try
        {
            // Failures while posting are printed and not rethrown.
            _core.postModuleEvt( rrve );
        }
        catch( Exception xcp )
        {
            System.out.println(
                "Exception while trying to register the Organizer Viewer " +
                "with the ResourceViewerFactory." );
            xcp.printStackTrace();
        }
    }

    public String getAuthorAddress()
    {
        return "developer@mail.example";
    }

    public boolean okToTerminate()
	{
		return true;
	}

    public void addMenus() throws Exception {
        
    }

    public void addEvtHandlers() throws Exception 
	{	
        int                     execTypeNonSwing = 17;
        int                     execType = 17;
        int                     execType2 = 17;

        new MenuItemChosenEvt();
	}

    public void registerDSTypes() throws Exception
	{
        MIMEType                   mt = new MIMEType( MIMETYPE_TEMPLATE_MAJOR_TYPE,
                                                 MIMETYPE_TEMPLATE_MINOR_TYPE );
        
        // All three icons load the same image, so a missing file leaves every one of them null.
        ExtImageIcon fileIcon = getExtImageIcon("instance.gif");

        // Register the resource group icons
        ExtImageIcon resourceIcon = getExtImageIcon("instance.gif");
        ExtImageIcon resourceROIcon = getExtImageIcon("instance.gif");
        // Both group arguments are "Instances", which is also the group the MIME type's icon is
        // mapped under on the next line.
        IconMapper.mapResourceGroupIcons("Instances", "Instances", resourceIcon, resourceROIcon);
        IconMapper.mapIconToMimeType(mt.toString(), "Instances", fileIcon, "Instances");

        // Links files ending in ".inst" to the instance MIME type.
        MIMETypeFileInfoMapper.addMIMETypeInfo(mt.toString(), ".inst" );
	}

    public void registerPopupTypes() throws Exception
	{

    }

    public void getFromCore() throws Exception {
       
    }

	public void preliminaryCleanup() throws Exception
	{
	}

    public void finalCleanup()
	{
	}

	public void addDSInstances() throws Exception
	{
	}
}
