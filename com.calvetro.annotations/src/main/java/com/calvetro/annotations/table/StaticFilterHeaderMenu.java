/*
 * Manages the static filters of a NatTable of annotated features and the popup menus that switch
 * them. Four matchers (not deleted, sequence name, checked rows, a chosen feature set) are added
 * to or removed from the shared filter strategy. Boolean fields record which matchers are active,
 * so the menus show the right items and applyFilters can reinstall them. The corner menu toggles
 * the deleted-feature filter or clears all filters. The body menu toggles the checked-rows filter
 * and, while lockMode is set, offers an editor adjust command for the clicked row; public methods
 * set or drop the sequence-name and feature-set filters directly.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.matchers.Matcher;

import com.calvetro.annotations.data.CustomRowHeaderDataProvider;
import com.calvetro.annotations.table.commands.AdjustSelectedSequenceFeatureCommand;
import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.HashSet;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsStaticFilterStrategy;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemState;
import org.eclipse.nebula.widgets.nattable.ui.menu.MenuItemProviders;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class StaticFilterHeaderMenu extends TableMenuConfiguration {

	/**
	 * Read by the body menu's visible-state checks each time they run; setLockMode only stores it.
	 */
	boolean lockMode = false;
	// Extra Menu Items
	private static final String SHOWDELETE_MENUITEM = "showDeleted";
	private static final String HIDEDELETE_MENUITEM = "hideDeleted";

	private static final String SHOW_ONLY_CHECKED_MENUITEM = "showOnlyChecked";
	private static final String SHOW_ALL_CHECKED_MENUITEM = "showAll";

	/**
	 * True while showOnlyCheckedMatcher is installed; the menu items and applyFilters rely on it
	 * matching what the strategy holds.
	 */
	private boolean filterByCheckedActive = false;

	DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy;

	/**
	 * True while notDeletedMatcher is installed; it starts true because the constructor adds that
	 * matcher.
	 */
	private boolean hideDeletedMatcherActive = false;

	CustomRowHeaderDataProvider rowHeaderDataProvider;

	public StaticFilterHeaderMenu(NatTable natTable,
			DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy,
			CustomRowHeaderDataProvider rowHeaderDataProvider) {
		super(natTable);
		this.filterStrategy = filterStrategy;
		// Field initializers run after super(natTable) and before this body, so notDeletedMatcher
		// is already set here and deleted features are hidden from the start.
		this.filterStrategy.addStaticFilter(notDeletedMatcher);
		this.hideDeletedMatcherActive = true;
		this.rowHeaderDataProvider = rowHeaderDataProvider;
	}

	// Filter out these items by default.
	private Matcher<IAnnotatedFeature> notDeletedMatcher = new Matcher<IAnnotatedFeature>() {
		public boolean matches(IAnnotatedFeature feature) {
			// Deleted features are marked by a start greater than their end.
			int start;
			int end;
			// The casts need each attribute to hold an Integer; a missing or differently typed
			// value throws instead of returning a result. Example: Start 120 and End 80 give
			// false, so the row is hidden, while Start 80 and End 80 pass.
			start = (int)feature.getAttribute("Start");
			end = (int)feature.getAttribute("End");
			
			if (start > end) {
				return false;
			} else {
				return true;
			}
		}
	};

	/**
	 * Null means no name restriction; the matcher reads this field on every match, so
	 * addSeqNameFilter reinstalls the matcher after changing it.
	 */
	String seqNameFilter = null;
	private Matcher<IAnnotatedFeature> seqNameMatcher = new Matcher<IAnnotatedFeature>() {

		public boolean matches(IAnnotatedFeature feature) {
			String seqName;
			try {
				// toString runs before the null check, so a feature without SeqName throws, is
				// caught below and is hidden even when no filter name is set.
				seqName = feature.getAttribute("SeqName").toString();
				if (seqNameFilter == null) {
					return true;
				} else if (!seqNameFilter.equals(seqName)) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	};

	private Matcher<IAnnotatedFeature> showOnlyCheckedMatcher = new Matcher<IAnnotatedFeature>() {

		public boolean matches(IAnnotatedFeature feature) {
			// Reads the current checked state; applyFilters removes and re-adds this matcher so
			// rows are matched again against the current check marks.
			return rowHeaderDataProvider.isChecked(feature);
		}
	};

	// The Menu Items configuration
	@Override
	protected PopupMenuBuilder createCornerMenu(final NatTable natTable) {

		// Builds on the inherited corner menu. The show and hide deleted items have opposite
		// visible states on hideDeletedMatcherActive, so only one appears at a time; the clear
		// item has no id and so no visible state.
		return super.createCornerMenu(natTable)
				.withMenuItemProvider(SHOWDELETE_MENUITEM,
						new IMenuItemProvider() {

							public void addMenuItem(NatTable natTable,
									Menu popupMenu) {

								MenuItem menuItem = new MenuItem(popupMenu,
										SWT.PUSH);

								// Give it text and enablement etc.
								menuItem.setText("Show Deleted Features");
								menuItem.setEnabled(true);

								// Add listener so we do something when the
								// menu item is selected
								menuItem
										.addSelectionListener(new SelectionAdapter() {

											@Override
											public void widgetSelected(
													SelectionEvent e) {
												// stop hiding the deleted
												// activities.
												filterStrategy
														.removeStaticFilter(notDeletedMatcher);
												// Keeps the flag in step, so the menu now offers
												// Hide and applyFilters will not reinstall the
												// matcher.
												hideDeletedMatcherActive = false;

											}

										});

							}
						})
				.withVisibleState(SHOWDELETE_MENUITEM, new IMenuItemState() {

					public boolean isActive(NatEventData natEventData) {

						return hideDeletedMatcherActive;
					}
				})
				.withMenuItemProvider(HIDEDELETE_MENUITEM,
						new IMenuItemProvider() {

							public void addMenuItem(NatTable natTable,
									Menu popupMenu) {

								MenuItem menuItem = new MenuItem(popupMenu,
										SWT.PUSH);

								// Give it text and enablement etc.
								menuItem.setText("Hide Deleted Feature");
								menuItem.setEnabled(true);

								// Add listener so we do something when the
								// menu item is selected
								menuItem
										.addSelectionListener(new SelectionAdapter() {

											@Override
											public void widgetSelected(
													SelectionEvent e) {
												// Add Filter to hide
												// deleted activities
												filterStrategy
														.addStaticFilter(notDeletedMatcher);
												hideDeletedMatcherActive = true;
											}

										});

							}
						}).withVisibleState(HIDEDELETE_MENUITEM, new IMenuItemState() {

							public boolean isActive(NatEventData natEventData) {

								return !hideDeletedMatcherActive;
							}
						})
				.withMenuItemProvider(new IMenuItemProvider() {

					public void addMenuItem(NatTable natTable, Menu popupMenu) {

						// Add the menu item
						MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);

						// ...with text and enablement etc.

						clearItem.setText("Clear Static Filters");
						clearItem.setEnabled(true);

						// Add listener so we do something when the menu
						// item is selected
						clearItem.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {

								// This removes every static filter, including the sequence-name
								// and feature-set matchers. showOnlyFeatureSet keeps its values;
								// seqNameFilter is reset, so a later addSeqNameFilter installs the
								// matcher again.
								filterStrategy.clearStaticFilter();
								// All three flags are reset, so applyFilters adds nothing back and
								// the menus offer Hide Deleted and Show only checked again.
								hideDeletedMatcherActive = false;
								filterByCheckedActive = false;
								seqNameFilter = null;

							}
						});
					}
				});
	}

	/**
	 * Reinstalls each matcher whose flag is set; removing it first avoids a second copy and makes
	 * the strategy match every row again. The sequence-name and feature-set matchers are not
	 * touched here.
	 */
	public void applyFilters() {
		
		if (this.hideDeletedMatcherActive) {
			this.filterStrategy.removeStaticFilter(notDeletedMatcher);
			this.filterStrategy.addStaticFilter(notDeletedMatcher);
		}
		
		if (filterByCheckedActive) {
			this.filterStrategy.removeStaticFilter(showOnlyCheckedMatcher);
			this.filterStrategy.addStaticFilter(showOnlyCheckedMatcher);
		}
	}

	/**
	 * Returns early when nothing would change: both names null, or the same name again. Otherwise
	 * the matcher is removed before seqNameFilter changes and added after, so rows are re-filtered
	 * with the new name; from "chr1" to "chr2", rows are matched against "chr2". Passing null
	 * while a name is set leaves the matcher installed, now passing every feature that has a
	 * SeqName.
	 */
	public void addSeqNameFilter(String seqName) {
		if (seqName == null && seqNameFilter == null)
			return;
		if (seqName != null && seqName.equals(seqNameFilter))
			return;

		this.filterStrategy.removeStaticFilter(this.seqNameMatcher);

		this.seqNameFilter = seqName;
		this.filterStrategy.addStaticFilter(this.seqNameMatcher);
	}

	public void removeSeqNameFilter() {
		this.filterStrategy.removeStaticFilter(this.seqNameMatcher);
		// Resetting the name matters: otherwise a later addSeqNameFilter with the same name would
		// return early and never reinstall the matcher.
		this.seqNameFilter = null;
	}

	@Override
	protected PopupMenuBuilder createBodyMenu(NatTable natTable) {
		// The casts are needed because withMenuItemProvider and withSeparator return the base
		// PopupMenuBuilder, while calls such as withSelectSequence and withCheckFeature belong to
		// BodyPopupMenuBuilder.
		return ((BodyPopupMenuBuilder) ((BodyPopupMenuBuilder) new BodyPopupMenuBuilder(natTable)
				.withMenuItemProvider("ADJUSTCORRITEM",
						new IMenuItemProvider() {

							public void addMenuItem(NatTable natTable,
									Menu popupMenu) {

								MenuItem adjustItem = new MenuItem(popupMenu,
										SWT.PUSH);
								adjustItem.setText("Adjust Selected in Editor");
								adjustItem.setEnabled(true);

								adjustItem
										.addSelectionListener(new SelectionAdapter() {

											public void widgetSelected(
													SelectionEvent e) {
												NatEventData natEventData = MenuItemProviders
														.getNatEventData(e);

												// The row comes from the event data of the click
												// that opened the menu, not from the selection, and
												// is sent with the table in the command.
												int rowPosition = natEventData
														.getRowPosition();

												natTable.doCommand(new AdjustSelectedSequenceFeatureCommand(
														natTable, rowPosition));

											}
										});
							}
						})
				.withSeparator("S0")).withSelectSequence()
				.withMaskFeatures().withSeparator().withCopyCellContent()
				.withSeparator("S1")

				.withMenuItemProvider(SHOW_ONLY_CHECKED_MENUITEM,
						new IMenuItemProvider() {

							public void addMenuItem(NatTable natTable,
									Menu popupMenu) {

								// Add the menu item
								MenuItem menuItem = new MenuItem(popupMenu,
										SWT.PUSH);

								// ...with text and enablement etc.

								menuItem.setText("Show only checked Items");
								menuItem.setEnabled(true);

								// Add listener so we do something when
								// the menu
								// item is selected
								menuItem
										.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(
													SelectionEvent e) {

												filterStrategy
														.addStaticFilter(
																showOnlyCheckedMatcher);
												// Set after adding, so the menu swaps to Show all
												// and applyFilters can reinstall the matcher.
												filterByCheckedActive = true;
											}
										});
							}
						})

				// visible in lock mode or while the checked filter is off
				.withVisibleState(SHOW_ONLY_CHECKED_MENUITEM,
						new IMenuItemState() {

							public boolean isActive(NatEventData natEventData) {

								// Trace with lockMode false: filter off shows this item, filter on
								// hides it; with lockMode true it always shows.
								if (!lockMode && filterByCheckedActive) {
									return false;
								} else {
									return true;
								}
							}

						})

				// Show All menu
				.withMenuItemProvider(SHOW_ALL_CHECKED_MENUITEM,
						new IMenuItemProvider() {

							public void addMenuItem(NatTable natTable,
									Menu popupMenu) {

								// Add the menu item
								MenuItem menuItem = new MenuItem(popupMenu,
										SWT.PUSH);

								// ...with text and enablement etc.

								menuItem
										.setText("Show all items checked/unchecked");
								menuItem.setEnabled(true);

								// Add listener so we do something when
								// the menu
								// item is selected
								menuItem
										.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(
													SelectionEvent e) {

												filterStrategy
														.removeStaticFilter(showOnlyCheckedMatcher);
												// Cleared so applyFilters will not add the matcher
												// back and the menu offers Show only checked again.
												filterByCheckedActive = false;

											}
										});
							}
						})

				// Show All menu
				.withVisibleState(SHOW_ALL_CHECKED_MENUITEM,
						new IMenuItemState() {

							public boolean isActive(NatEventData natEventData) {

								// Outside lock mode this is the exact opposite of the Show only
								// checked check, so one of the two shows; in lock mode both do.
								if (lockMode || filterByCheckedActive) {
									return true;
								} else {
									return false;
								}
							}

						})

				.withSeparator("S2")).withCheckFeature()
				.withUnCheckFeature()
				.withSeparator("S3")
				.withCheckAllFeature().withUnCheckAllFeature()
				.withInvertCheckedFeature()
				.withVisibleState("S0", new IMenuItemState() {

					public boolean isActive(NatEventData natEventData) {

						// S0 and ADJUSTCORRITEM use the same check, so the adjust item and its
						// separator appear and vanish together.
						return lockMode;
					}

				})
				.withVisibleState("ADJUSTCORRITEM",
						new IMenuItemState() {
							public boolean isActive(NatEventData natEventData) {
								return lockMode;
							}
						});
	}

	/**
	 * Rows kept by showOnlyActiveSet; membership uses the features' equals and hashCode.
	 */
	HashSet<IAnnotatedFeature> showOnlyFeatureSet = new HashSet<IAnnotatedFeature>();
	private Matcher<IAnnotatedFeature> showOnlyActiveSet = new Matcher<IAnnotatedFeature>() {

		public boolean matches(IAnnotatedFeature feature) {
			return showOnlyFeatureSet.contains(feature);
		}
	};

	public void showOnlyFeatureSet(HashSet<IAnnotatedFeature> featureSet) {

		// addAll adds to whatever earlier calls left, so successive calls widen the shown set
		// until removeShowOnlyFeatureSet clears it.
		this.showOnlyFeatureSet.addAll(featureSet);
		this.filterStrategy.addStaticFilter(showOnlyActiveSet);

	}

	public void removeShowOnlyFeatureSet() {
		this.showOnlyFeatureSet.clear();
		this.filterStrategy.removeStaticFilter(showOnlyActiveSet);
	}

	// We use this to Add/Remove 2 Menu Items
	public void setLockMode(boolean lockMode) {
		// The visible-state checks read this field when they run, so nothing needs rebuilding
		// here.
		this.lockMode = lockMode;
	};
}
