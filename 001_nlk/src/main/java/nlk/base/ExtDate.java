package nlk.base;

import java.util.Date;

/**
 * A date stored with the model, e.g. when a resource was added or modified.
 */
public class ExtDate extends Date {

	public ExtDate() {
	}

	public ExtDate(long time) {
		super(time);
	}

	/**
	 * @param date a date as Date.parse reads it; IllegalArgumentException if it is not one
	 */
	public ExtDate(String date) {
		// Date.parse reads a date without a zone in the local time zone.
		super(Date.parse(date));
	}

	private static final long serialVersionUID = 5482271303512360146L;
}
