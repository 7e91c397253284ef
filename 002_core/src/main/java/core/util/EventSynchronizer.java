package core.util;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.exception.UnknownEvtXcp;

import java.util.Enumeration;
import java.util.Vector;

import us.quadenia.util.ThreadPool;

//-------------------------------------------------------------------------
/**
 * The event synchronizer's purpose is to make handling asynchronous
 * events synchronous. It is a utility that can be used to simplify
 * synchronization in Modules.
 * <P>This can be used either as an object all by itself or can be used
 * as a library hooked into an existing Module.
 * <P>It can be configured to post events, to listen for reply
 * events and to specify a timeout value. The reply events are registered
 * for on behalf of the given module.
 * The caller can chose to continue on its thread or go to sleep until either
 * the expected number of reply events has been received or the timeout occurs.
 * Once all expected replies are received, the handler unregisters for the
 * reply events and wakes up the waiting thread.
 */
public class EventSynchronizer {
	/**
	 * This is intended only to be used as a library within a module.
	 */
	//-------------------------------------------------------------------------
	public EventSynchronizer(Core core,
					         Module mod)
					 throws InvalidParameterXcp {
		if ((core == null) || (mod == null)) {throw new InvalidParameterXcp();}
		_core = core;
        _module = mod;
		_eventSync = this;
	}
	/**
	 * This is intended both for use as an object and to be used as a library
	 * in a module.  Notably, the core and module are always used.
	 */
	//-------------------------------------------------------------------------
    public EventSynchronizer(Core core, 
							 Module mod,
							 ModuleEvt evtToPost,
							 ModuleEvt expectedReplyEvt,
							 int timeoutInSecs, 
							 int nrExpectedReplies) throws InvalidParameterXcp {
		if ((core == null) || (mod == null) || (evtToPost == null) || (expectedReplyEvt == null)) {
			throw new InvalidParameterXcp();
		}
		_core = core;
        _module = mod;
        // This and the other constructors that take one event to post keep it as the first element
        // returned by getPostedEvt().
        _evtsToPost.addElement(evtToPost);
		_expectedReplies.addElement(expectedReplyEvt);
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplies;
        _eventSync = this;
	}
    //-------------------------------------------------------------------------
	public EventSynchronizer(Core core, 
							 ModuleEvt evtToPost,
							 ModuleEvt[] expectedReplyEvts,
							 int timeoutInSecs, int nrExpectedReplies) throws InvalidParameterXcp {
		// This constructor takes no module, so _module stays null and is passed as null to
		// registration and bug reports.
		if ((core == null) || (evtToPost == null) || (expectedReplyEvts == null)) {
			throw new InvalidParameterXcp();
		}
		_core = core;
        _evtsToPost.addElement(evtToPost);
		for (int i=0; i < expectedReplyEvts.length; i++) {
			if (expectedReplyEvts[i] == null) {throw new InvalidParameterXcp();}
			_expectedReplies.addElement(expectedReplyEvts[i]);
		}
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplies;
        _eventSync = this;
	}
    //-------------------------------------------------------------------------
	public EventSynchronizer(Core core, 
							 Module mod,
							 ModuleEvt evtToPost,
							 Vector expectedReplyEvts,
							 int timeoutInSecs, int nrExpectedReplies) throws InvalidParameterXcp {
		if ((core == null) || (mod == null) || (evtToPost == null)) {throw new InvalidParameterXcp();}
		_core = core;
		_module = mod;
        _evtsToPost.addElement(evtToPost);
		ModuleEvt evt = null;
		// A null element is not rejected here, unlike in addExpectedReplyEvents(Vector).
		for (Enumeration e = expectedReplyEvts.elements(); e.hasMoreElements();) {
			try {evt = (ModuleEvt)e.nextElement();}
			catch (ClassCastException xcp) {throw new InvalidParameterXcp();}
			_expectedReplies.addElement(evt);
		}
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplies;
        _eventSync = this;
	}
	//-------------------------------------------------------------------------
    public synchronized void addEventToPost(ModuleEvt evt) throws InvalidParameterXcp {
		if (evt == null) {throw new InvalidParameterXcp();}
        _evtsToPost.addElement(evt);
    }
    //-------------------------------------------------------------------------
    public synchronized void addEventsToPost(ModuleEvt[] evts) throws InvalidParameterXcp {
		for (int i=0 ; i<evts.length; i++) {
			if (evts[i] == null) {throw new InvalidParameterXcp();}
			_evtsToPost.addElement(evts[i]);
		}
	}
    //-------------------------------------------------------------------------
    public synchronized void addEventsToPost(Vector evts) throws InvalidParameterXcp {
        ModuleEvt evt = null;
        for (Enumeration e = evts.elements(); e.hasMoreElements();) {
            try{evt = (ModuleEvt)e.nextElement();}
			catch (ClassCastException xcp) {throw new InvalidParameterXcp();}
			if (evt == null) {throw new InvalidParameterXcp();}
			_evtsToPost.addElement(evt);
        }
    }
    //-------------------------------------------------------------------------
    public synchronized void setExactReplyMatch(boolean bExactReplyMatch) {_bExactReplyMatch = bExactReplyMatch;}
    //-------------------------------------------------------------------------
    public synchronized void addExpectedReplyEvent(ModuleEvt evt) throws InvalidParameterXcp {
		if (evt == null) {throw new InvalidParameterXcp();}
		_expectedReplies.addElement(evt);
	}
    //-------------------------------------------------------------------------
    public synchronized void addExpectedReplyEvents(ModuleEvt[] evts) throws InvalidParameterXcp {
		for (int i=0 ; i<evts.length; i++) {
			if (evts[i] == null) {throw new InvalidParameterXcp();}
			_expectedReplies.addElement(evts[i]);
		}
	}
    //-------------------------------------------------------------------------
    public synchronized void addExpectedReplyEvents(Vector evts) throws InvalidParameterXcp {
		ModuleEvt evt = null;
		for (Enumeration e = evts.elements(); e.hasMoreElements();) {
			try{evt = (ModuleEvt)e.nextElement();}
			catch (ClassCastException xcp) {throw new InvalidParameterXcp();}
			if (evt == null) {throw new InvalidParameterXcp();}
			_expectedReplies.addElement(evt);
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * Chooses whether events are posted bypassing the core's interceptors.
	 * @param bypass true to bypass the interceptors.
	 */
	//-------------------------------------------------------------------------
	public void setBypassInterceptors(boolean bypass) {_bypassInterceptors = bypass;}
	//-------------------------------------------------------------------------
	/**
	 * Runs the registration and posting on another thread.
	 */
	 //------------------------------------------------------------------------
	private class ESHelper implements Runnable {
        long _pause;
        int _executionType;
		public ESHelper(long pause, int executionType) {
            _pause = pause;
            _executionType = executionType;
        }
        public void run() {runEventSynchronizer(_pause, _executionType);}
    }
	//-------------------------------------------------------------------------
	/**
	 * Posts the events on a pooled thread and waits on the calling thread for
     * the results.  The event handlers will be sync or async based on the value
     * of the executionType parameter.
	 * @param pause Pause between postings (in msecs).
	 */
	 //------------------------------------------------------------------------
    public synchronized void go(long pause, int executionType) {
        // The pooled thread may post and collect every reply before this thread reaches wait(), so
        // the flag is checked first; the monitor is held here, so handleEvt's wakeUp() cannot
        // notify until wait() releases it.
        _threadPool.execute(new ESHelper(pause, executionType));
        if (_repliesReceived) {return;}
		try {
			// Zero or a negative timeout waits with no limit; a positive one is converted to
			// milliseconds, e.g. 30 seconds gives wait(30000).
			if (_timeoutInSecs <= 0) {wait();}
			else {wait(_timeoutInSecs * 1000);}
        }
		catch (InterruptedException xcp) {
			_core.reportBug(_module,
							"Unexpected interruption when " +
                            "waitingfor reply events in an instance of EventSynchronizer.",
                            xcp, true);
        }
    }
	//-------------------------------------------------------------------------
	/**
	 * Posts the events on a new thread and returns without waiting.  The
     * event handlers will be sync or async based on the value of the executionType
     * parameter.
	 * @param pause Pause between postings (in msecs).
	 */
	 //------------------------------------------------------------------------
    public synchronized void start(long pause, int executionType) {
        (new Thread(new ESHelper(pause, executionType), "EventSynchronizer-Start")).start();
    }
	//-------------------------------------------------------------------------
	/**
     * Wait for this synchronizer to wake you up when you get the reply
     * events for which you are waiting
	 */
	 //------------------------------------------------------------------------
    public synchronized void sleep() {
        // A set flag means wakeUp() already ran, and its notify() would otherwise be lost and this
        // thread would sleep until the timeout.
        if (_repliesReceived) {return;}
		try {
			if (_timeoutInSecs <= 0) {wait();}
			else {wait(_timeoutInSecs * 1000);}
		}
		catch (InterruptedException xcp) {
			_core.reportBug(_module,
							"Unexpected interruption when " +
							"waitingfor reply events in an instance of EventSynchronizer.",
							xcp, true);
		}
    }
	//-------------------------------------------------------------------------
	/**
	 * Return the number of replies received.
	 */
	 //------------------------------------------------------------------------
    public synchronized int getReplyCount() {return _nrReplies;}
    //------------------------------------------------------------------------
    private static ThreadPool _threadPool = new ThreadPool("EventSynch Pool", 3, 10, 5 * 1000, true, Thread.NORM_PRIORITY);
	//-------------------------------------------------------------------------
	/**
	 * Get the reply event.  If there were multiple ones, it is the only one returned.
     * Thus it makes mostly sense to use this when the code expects else one or it doesn't care about the others.
	 */
	 //------------------------------------------------------------------------
    public synchronized ModuleEvt getReplyEvent() throws NoReplyEvtXcp {
        if (_nrReplies == 0) {throw new NoReplyEvtXcp();}
        // Replies are kept in arrival order, so this is the first matching reply received.
        return (ModuleEvt)_replies.firstElement();
    }
    //-------------------------------------------------------------------------
	/**
	 * Allows you get all of the replies and handle them on your own.
	 */
	 //------------------------------------------------------------------------
    public synchronized Vector getReplyEvents() {return _replies;}
    //-------------------------------------------------------------------------
	/**
	 * Alternate way to retrieve all of the replies without having to modify the underlying Vector object
	 */
	 //------------------------------------------------------------------------
    public synchronized Enumeration getReplyEventsEnum() {return _replies.elements();}
    //-------------------------------------------------------------------------
	/**
	 * Get the first event to post.  If there were multiple ones, it is the only one returned.
     * Thus it makes mostly sense to use this when the code only posts one or it doesn't care about the others.
	 */
	 //------------------------------------------------------------------------
    public synchronized ModuleEvt getPostedEvt() throws UnknownEvtXcp {
        if (_evtsToPost.size() == 0) {throw new UnknownEvtXcp();}
        return (ModuleEvt)_evtsToPost.firstElement();
    }
    //-------------------------------------------------------------------------
    /**
	 * Allows you to get all of the events you want to post and handle them on your own.
	 */
	 //------------------------------------------------------------------------
    public synchronized Enumeration getPostedEvts() {return _evtsToPost.elements();}
    //-------------------------------------------------------------------------
	/**
	 * Used by the event handlers to wake up the main thread.  May be called in
     * two situations:
	 * <OL>
	 *	<LI> When all expected reply events have been received, or
	 *  <LI> After a subprocedure such as database access has completed
	 * </OL>
	 */
    //-------------------------------------------------------------------------
    public synchronized void wakeUp() {
        try {_repliesReceived = true; notify();}
        catch (IllegalMonitorStateException xcp) {
            _core.reportBug(_module,
                            "Cannot wake up thread in event synchronizer.",
                            xcp, true);
        }
    }
    //-------------------------------------------------------------------------
	/**
	 * Can be used to override the value set via the constructor it.
	 */
    //-------------------------------------------------------------------------
    public synchronized void setNrExpectedReplies(int nr) {_expectedReplyCount = nr;}
    //-------------------------------------------------------------------------
	/**
	 * Can be used to override the value set via the constructor.
	 */
    //-------------------------------------------------------------------------
    public synchronized void setTimeout(int timeoutInSecs) {_timeoutInSecs = timeoutInSecs;}
    //-------------------------------------------------------------------------
	/**
	 * Forces quick completion, awakening any thread that might be waiting
	 */
    //-------------------------------------------------------------------------
    public synchronized void cancel() {
        /**
		 * unregister for all Modevts, if we were registered for them
		 **/
		if (_needToUnregisterModEvts) {
			// Cleared first so the reply handler does not unregister again after a cancel.
			_needToUnregisterModEvts = false;
			for (int j=0; j<_expectedReplies.size(); j++) {
				try {_core.unregisterForModuleEvt((ModuleEvt)_expectedReplies.elementAt(j), this, "handleEvt");}
				catch (InvalidEvtHandlerXcp xcp) {
					_core.reportBug(_module,
									"InvalidHandlerXcp: Cannot unregister event handler in Event Synchronizer.",
									xcp, true);
				}
				catch (InvalidModuleEvtXcp xcp) {
					_core.reportBug(_module,
									"InvalidModuleEvtXcp: Cannot unregister event handler in Event Synchronizer.",
									xcp, true);
				}
			}
		}
		// Always wakes the waiter, even when nothing was registered, so a waiting go() or sleep()
		// returns early.
		wakeUp();
    }
    //-------------------------------------------------------------------------
	/**
	 * Resets the event synchronizer.
	 */
    //-------------------------------------------------------------------------
    public synchronized void reset() {
        // The timeout goes back to -1, meaning an unlimited wait, until setTimeout() sets it
        // again.
        _replies.removeAllElements();
        _evtsToPost.removeAllElements();
        _expectedReplies.removeAllElements();
        _nrReplies = 0;
        _repliesReceived = false;
		_needToUnregisterModEvts = false;
        _timeoutInSecs = -1;
    }

    /**
     * -1 means go() and sleep() wait with no limit.
     */
    int _timeoutInSecs = -1;
    int _expectedReplyCount = 0;
    boolean _bExactReplyMatch = true;

    int _nrReplies = 0;
    /**
     * Set by wakeUp() and cleared only by reset(), so a reused synchronizer returns from go() at
     * once unless it is reset.
     */
    boolean _repliesReceived = false;
	boolean _needToUnregisterModEvts = false;
	Core _core = null;
    Module _module = null;
    EventSynchronizer _eventSync = null;

    Vector _evtsToPost = new Vector(10);
	Vector _expectedReplies = new Vector(10);
    Vector _replies = new Vector(10);
	boolean _bypassInterceptors = false;


	//---EventSyncrhonizer internal methods!:---------------------------------------------------------------------------
	private void runEventSynchronizer(long pause, int executionType) {
		// register for all expected module events
		for (Enumeration e = _expectedReplies.elements(); e.hasMoreElements();) {
			// The registrations are made before any event is posted so that a reply produced
			// during posting is not missed.
			_core.registerForModuleEvt(_module, (ModuleEvt)e.nextElement(), this,
                                       "handleEvt", executionType);
		}
		// Set only after all registrations, so cancel() issued during registration unregisters
		// nothing.
		_needToUnregisterModEvts = true;
		// post the events
		ModuleEvt aModEvt;
		for (Enumeration e = _evtsToPost.elements(); e.hasMoreElements();) {
			try {
				aModEvt = (ModuleEvt)e.nextElement();
				if (_bypassInterceptors) {_core.postModuleEvtBypassInterceptors(aModEvt);}
				else {_core.postModuleEvt(aModEvt);}
			}
			catch (EvtHandlersFailedXcp xcp) {
				_core.reportBug(_module, "Cannot register event handler in Event Synchronizer.",
								xcp, true);
			}
			catch (InvalidParameterXcp xcp) {
				_core.reportBug(_module, "Cannot register event handler in Event Synchronizer.",
								xcp, true);
			}
			// A non-positive pause posts the events back to back.
			if (pause > 0) {
				try {
					Thread.sleep(pause);
				}
				catch (InterruptedException xcp) {
					_core.reportBug(_module,
									"Unexpected interruption when" +
									"waiting for a brief moment after posting an event.",
									xcp, true);
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * Only used in event handler invocation.
	 * @param evt The ModuleEvt received.
	 */
	 //------------------------------------------------------------------------
	public synchronized void handleEvt(BaseEvt evt) {
		ModuleEvt replyEvt = (ModuleEvt)evt;
		ModuleEvt origEvt = ((ModuleEvt)replyEvt).getOriginatingEvt();
		
		if (origEvt == null) {
			return;
		}
		
		// Replies whose originating event was not posted by this synchronizer are ignored, since
		// other modules may post the same reply type.
		if (!_evtsToPost.contains(origEvt)) {
			return;
		}

		// is this a desired reply type?
		ModuleEvt mevt = null;
		for (int i=0; i<_expectedReplies.size(); i++) {
			mevt = (ModuleEvt)_expectedReplies.elementAt(i);
			// With exact matching the class names must be equal; otherwise a reply that is a
			// subclass instance of an expected event also counts.
			if ((_bExactReplyMatch && replyEvt.getClass().getName().equals(mevt.getClass().getName())) ||
                (!_bExactReplyMatch && (mevt.getClass().isInstance(replyEvt)))) {
				
                // yes, this IS one of the expected reply events
				_replies.addElement(replyEvt);
				_nrReplies += 1;
				// One reply counts once even if several expected entries would match it.
				break;	// leave the loop
			}
		}
		
		// Equality rather than at-least: with an expected count of zero, or once the count is
		// passed, this branch is not reached again, so unregistering and waking happen at most
		// once per count.
		if (_nrReplies == _expectedReplyCount) {
			// if all replies have been received, wake up the waiting thread
			/**
			 * unregister for all Modevts, if we were registered for them
			 **/
			if (_needToUnregisterModEvts) {
				// The flag is cleared before unregistering so that cancel() or a later reply does
				// not unregister the same handlers a second time.
				_needToUnregisterModEvts = false;
				for (int j=0; j<_expectedReplies.size(); j++) {
					try {_core.unregisterForModuleEvt((ModuleEvt)_expectedReplies.elementAt(j), this,
													  "handleEvt");}
					catch (InvalidEvtHandlerXcp xcp) {
						_core.reportBug(_module, "InvalidHandlerXcp: Cannot unregister " +
										"event handler in Event Synchronizer.",
										xcp, true);
					}
					catch (InvalidModuleEvtXcp xcp) {
						_core.reportBug(_module, "InvalidModuleEvtXcp: Cannot unregister " +
										"event handler in Event Synchronizer.",
										xcp, true);
					}
				}
			}
			// Goes through _eventSync, which every constructor sets to this instance.
			_eventSync.wakeUp();
		}
	}
}
