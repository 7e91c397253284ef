package core.base;

/**
 * A plug-in of the program. CoreStarter instantiates each listed module through its public
 * no-argument constructor, then CoreImp runs each phase below on every module, in list order,
 * before the next phase starts.
 */
public interface Module
{
	void initialize(Core core) throws Exception;

	String getName();

	String getVersion();

	String getDescription();

	void registerDSTypes() throws Exception;

	void registerPopupTypes() throws Exception;

	void addMenus() throws Exception;

	void addEvtHandlers() throws Exception;

	void addDSInstances() throws Exception;

	void getFromCore() throws Exception;

	void initCompleted();

	/** Asked by Core.terminate; one false keeps the program running. */
	boolean okToTerminate();

	/**
	 * May throw. Core.terminate declares PrelimCleanupFailedXcp.
	 */
	void preliminaryCleanup() throws Exception;

	/**
	 * Declares no exception, unlike the earlier phases.
	 */
	void finalCleanup();

	String getAuthorAddress();
}
