/*
 * Holds one on/off flag, set at construction and changed by turnOn and turnOff.
 */
package core.base;

public class Db
{
	public Db(boolean onOrOff)
	{
		_on = onOrOff;
	}

	public void turnOn()
	{
		_on = true;
	}

	public void turnOff()
	{
		_on = false;
	}

	public boolean on()
	{
		return(_on);
	}

	private boolean _on = false;
}
