// Stand-in for Nebula Opal's DualList, written from its callers in this repository
// (ExtractSequencesDialog); only the members they use.
package org.eclipse.nebula.widgets.opal.duallist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Two lists side by side: the available items on the left, the selected ones on the right, and
 * buttons (or a double click) that move items between them. Listeners are told after every move.
 */
public class DualList extends Composite {

	private final List<DLItem> available = new ArrayList<>();
	private final List<DLItem> selected = new ArrayList<>();
	private final List<SelectionChangeListener> listeners = new ArrayList<>();
	private final Table availableTable;
	private final Table selectedTable;

	public DualList(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(3, false));
		availableTable = createTable();
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		selectedTable = createTable();
		// The stub builds only these four buttons, which move items between the lists. Nebula
		// Opal's DualList also has buttons to move the highlighted selected items up, down, to the
		// top or to the bottom. Here nothing reorders the right-hand list, so getSelectionAsList
		// returns the items in the order they were added.
		createButton(buttons, ">", "Add the highlighted items", () -> move(availableTable, available, selected, true));
		createButton(buttons, ">>", "Add all items", () -> moveAll(available, selected, true));
		createButton(buttons, "<", "Remove the highlighted items", () -> move(selectedTable, selected, available, false));
		createButton(buttons, "<<", "Remove all items", () -> moveAll(selected, available, false));
		availableTable.addListener(SWT.DefaultSelection, e -> move(availableTable, available, selected, true));
		selectedTable.addListener(SWT.DefaultSelection, e -> move(selectedTable, selected, available, false));
	}

	private Table createTable() {
		Table table = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return table;
	}

	private void createButton(Composite parent, String text, String tip, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(tip);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addListener(SWT.Selection, e -> action.run());
	}

	/**
	 * Offers the given items, all unselected, in their order.
	 */
	public void setItems(List<DLItem> items) {
		available.clear();
		available.addAll(items);
		selected.clear();
		redrawTables();
	}

	/**
	 * The selected (right-hand) items, in their displayed order.
	 */
	public List<DLItem> getSelectionAsList() {
		return new ArrayList<>(selected);
	}

	public void addSelectionChangeListener(SelectionChangeListener listener) {
		listeners.add(listener);
	}

	private void move(Table table, List<DLItem> from, List<DLItem> to, boolean selecting) {
		List<DLItem> moved = new ArrayList<>();
		for (int index : table.getSelectionIndices()) {
			moved.add(from.get(index));
		}
		transfer(moved, from, to, selecting);
	}

	private void moveAll(List<DLItem> from, List<DLItem> to, boolean selecting) {
		transfer(new ArrayList<>(from), from, to, selecting);
	}

	private void transfer(List<DLItem> moved, List<DLItem> from, List<DLItem> to, boolean selecting) {
		if (moved.isEmpty()) {
			return;
		}
		for (DLItem item : moved) {
			item.setLastAction(selecting ? DLItem.LAST_ACTION.SELECTION : DLItem.LAST_ACTION.DESELECTION);
		}
		from.removeAll(moved);
		to.addAll(moved);
		redrawTables();
		SelectionChangeEvent event = new SelectionChangeEvent(this);
		for (SelectionChangeListener listener : new ArrayList<>(listeners)) {
			listener.widgetSelected(event);
		}
	}

	private void redrawTables() {
		fill(availableTable, available);
		fill(selectedTable, selected);
	}

	private static void fill(Table table, List<DLItem> items) {
		table.removeAll();
		for (DLItem item : items) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(item.getText());
			tableItem.setBackground(item.getBackground());
		}
	}
}
