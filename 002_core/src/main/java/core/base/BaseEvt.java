package core.base;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BaseEvt is the base class for events. It can carry transitory data
 * stored under keys.
 */
public class BaseEvt 
{
	/**
	 * <code>_core</code> Core backreference.
	*/ 
	protected static Core _core;
	/**
	 * <code>DEFAULT_TRANS_DATA_HASHTABLE_SIZE</code> The default size of the <code>Hashtable</code>
    * used to store transitory data in Events.
	*/     
	private static final int DEFAULT_TRANS_DATA_HASHTABLE_SIZE = 3;
  	
   /**
    * Transitory data, only accessed through the methods below.
    */
   private transient Hashtable _transData;

    /**
     * Null keys are rejected even on a read. Returns null when nothing was ever stored under the
     * key.
     */
    public final Object getTrans(Object key)
    	{
        if (null == key) throw new NullPointerException("key");

        if (null == _transData) return null;
        return  _transData.get(key);
     	}

    public final void putTrans(Object key, Object value)
    {
        if (null == key) throw new NullPointerException("key");
        if (null == value) throw new NullPointerException("value");

        // The table is created on the first put, so events without transitory data never allocate
        // one. Hashtable rejects null values, hence the check above.
        if (null == _transData) _transData = new Hashtable(DEFAULT_TRANS_DATA_HASHTABLE_SIZE);
        _transData.put(key, value);
    }

    public final Object removeTrans(Object key)
    {
        if (null == key) throw new NullPointerException("key");

        if (null == _transData) return null;
        return _transData.remove(key);
    }

    public final void removeAllTrans()
    {
        if (_transData != null) _transData.clear();
    }

    public final Enumeration getTransKeys()
    {
        // Returns null, not an empty enumeration, when nothing was ever stored.
        if (_transData != null) return _transData.keys();
        else return null;
    }
    
    /**
     * Sets the Core backreference shared by all events.
     */
    protected static void setCore(Core c)
    {
    	_core = c;
    }
    
}
