// Stand-in for Nebula Opal's SelectionChangeListener, written from its callers in this repository
// (ExtractSequencesDialog); only the members they use.
package org.eclipse.nebula.widgets.opal.duallist;

import java.util.EventListener;

/**
 * Told each time items move between the two lists of a DualList.
 */
public interface SelectionChangeListener extends EventListener {

	void widgetSelected(SelectionChangeEvent e);
}
