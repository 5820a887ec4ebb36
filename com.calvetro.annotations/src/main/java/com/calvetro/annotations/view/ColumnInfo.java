package com.calvetro.annotations.view;

/**
 * One table column: the attribute it shows, its index in the accessor and the state of its header
 * check box.
 */
public class ColumnInfo {

	private final String name;
	private final String title;
	private final int index;
	private boolean selected = false;

	public ColumnInfo(String name, String title, int index) {
		this.name = name;
		this.title = title;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
