/*
 * Runs the inherited decloning task and prints the stack trace of any exception instead of letting
 * it propagate, tagging console messages with "Cloner: ".
 */
package nlk.code.cloning;

import nlk.cmap.CMapWnd;

public class Cloner extends Decloner {

	public Cloner(CMapWnd cmwnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProgress, int dlgDelay) {
		super(cmwnd, dlgTitle, dlgLabel, cancelButton, maxProgress, dlgDelay);
	}

	public void doTask() {
		try {
			super.doTask();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void msg(String m) {
		System.out.println("Cloner: " + m);
	}
}
