// Stand-in for Nebula Opal's DLItem, written from its callers in this repository
// (ExtractSequencesDialog); only the members they use.
package org.eclipse.nebula.widgets.opal.duallist;

import org.eclipse.swt.graphics.Color;

/**
 * One entry of a DualList: its text, an optional background colour and the last move applied to it.
 */
public class DLItem {

	public enum LAST_ACTION {
		NONE, SELECTION, DESELECTION
	}

	private final String text;
	private Color background;
	private LAST_ACTION lastAction = LAST_ACTION.NONE;

	public DLItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public LAST_ACTION getLastAction() {
		return lastAction;
	}

	public void setLastAction(LAST_ACTION lastAction) {
		this.lastAction = lastAction;
	}
}
