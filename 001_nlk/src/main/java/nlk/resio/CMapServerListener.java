package nlk.resio;

/**
 * One that wants to hear from the map store; the modules keep such listeners.
 */
public interface CMapServerListener
{
}
