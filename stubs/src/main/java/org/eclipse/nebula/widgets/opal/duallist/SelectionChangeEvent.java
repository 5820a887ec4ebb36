// Stand-in for Nebula Opal's SelectionChangeEvent, written from its callers in this repository
// (ExtractSequencesDialog); only the members they use.
package org.eclipse.nebula.widgets.opal.duallist;

import java.util.EventObject;

/**
 * Sent by a DualList after items moved between its two lists; the source is the DualList.
 */
public class SelectionChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SelectionChangeEvent(DualList source) {
		super(source);
	}
}
