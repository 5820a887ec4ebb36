/*
 * Adds a right-button menu for the table body to NatTable's header menus. The constructor builds
 * that menu once through createBodyMenu, and configureUiBindings registers it. A subclass
 * overrides createBodyMenu to pick items from BodyPopupMenuBuilder. Each item is a push item. When
 * it is chosen, its action gets the AnnotationTable that the NatTable keeps under
 * AnnotationTable.DATA_KEY, along with the event data of the click that opened the menu, so it can
 * act on the selected rows, the clicked row or the filtered rows.
 */
package com.calvetro.annotations.table;

import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;

import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataToClipboardCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.HeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.menu.MenuItemProviders;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * NatTable's header menus plus a body menu on the right button. The menus are built in the
 * constructor, so subclasses must read their own fields only when a menu item runs.
 */
public class TableMenuConfiguration extends HeaderMenuConfiguration {

	private final Menu bodyMenu;

	public TableMenuConfiguration(NatTable natTable) {
		super(natTable);
		// The menu is built a single time here, and the same Menu object is shown on every right
		// click that is bound below.
		bodyMenu = createBodyMenu(natTable).build();
	}

	/**
	 * By default the body menu holds only Copy. An override must return the builder without
	 * calling build(), because the constructor calls it.
	 */
	protected PopupMenuBuilder createBodyMenu(NatTable natTable) {
		return new BodyPopupMenuBuilder(natTable).withCopyCellContent();
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// The super call registers the header menus. The binding below adds the body menu for a
		// right click with no modifier key in the BODY region.
		super.configureUiBindings(uiBindingRegistry);
		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.BODY, MouseEventMatcher.RIGHT_BUTTON),
				new PopupMenuAction(bodyMenu));
	}

	/**
	 * Menu items over the features of an AnnotationTable's NatTable: the selected rows, or the row
	 * the menu was opened on when no row is selected.
	 */
	public static class BodyPopupMenuBuilder extends PopupMenuBuilder {

		public BodyPopupMenuBuilder(NatTable natTable) {
			super(natTable);
		}

		@Override
		public BodyPopupMenuBuilder withSeparator() {
			super.withSeparator();
			return this;
		}

		@Override
		public BodyPopupMenuBuilder withSeparator(String id) {
			super.withSeparator(id);
			return this;
		}

		public BodyPopupMenuBuilder withSelectSequence() {
			// This acts on the clicked row only and ignores the selection. A group row yields a
			// null feature, and in that case nothing happens, just as when there is no active
			// provider.
			return withItem("Select in Editor", (table, data) -> {
				IAnnotatedProvider provider = table.getViewer().getActiveAnnotatedProvider();
				IAnnotatedFeature feature = table.getFeatureAt(data.getRowPosition());
				if (provider != null && feature != null) {
					provider.viewAnnotation(feature);
				}
			});
		}

		public BodyPopupMenuBuilder withMaskFeatures() {
			return withItem("Mask Features", (table, data) -> {
				IAnnotatedProvider provider = table.getViewer().getActiveAnnotatedProvider();
				if (provider != null) {
					// Each feature from features() is passed to the provider's maskAnnotation in
					// the order of that list.
					features(table, data).forEach(provider::maskAnnotation);
				}
			});
		}

		public BodyPopupMenuBuilder withCopyCellContent() {
			// Copies the selected cells with tabs between columns and the platform line separator
			// between rows. The table and data arguments are not used, and natTable is the
			// builder's own field.
			return withItem("Copy", (table, data) -> natTable.doCommand(new CopyDataToClipboardCommand("\t",
					System.lineSeparator(), natTable.getConfigRegistry())));
		}

		public BodyPopupMenuBuilder withCheckFeature() {
			// check() calls refresh(), so the check boxes repaint after the change.
			return withItem("Check Selected", (table, data) -> table.check(features(table, data), true));
		}

		public BodyPopupMenuBuilder withUnCheckFeature() {
			return withItem("Uncheck Selected", (table, data) -> table.check(features(table, data), false));
		}

		public BodyPopupMenuBuilder withCheckAllFeature() {
			// Checking covers only the rows that pass the filters, while unchecking clears the
			// check of every feature.
			return withItem("Check All", (table, data) -> table.checkAll(true));
		}

		public BodyPopupMenuBuilder withUnCheckAllFeature() {
			return withItem("Uncheck All", (table, data) -> table.checkAll(false));
		}

		public BodyPopupMenuBuilder withInvertCheckedFeature() {
			return withItem("Invert Checked", (table, data) -> table.invertChecks());
		}

		/**
		 * The list returned is the new one built by getSelectedFeatures. For example, two selected
		 * rows give those two features even if a third row was clicked. With no selection, a click
		 * on a group row gives an empty list.
		 */
		private static List<IAnnotatedFeature> features(AnnotationTable table, NatEventData data) {
			List<IAnnotatedFeature> features = table.getSelectedFeatures();
			IAnnotatedFeature clicked = table.getFeatureAt(data.getRowPosition());
			if (features.isEmpty() && clicked != null) {
				features.add(clicked);
			}
			return features;
		}

		/**
		 * The table is looked up only when the item is chosen, so the item acts on whichever
		 * AnnotationTable the NatTable holds at that moment. The method returns this so calls can
		 * be chained.
		 */
		private BodyPopupMenuBuilder withItem(String text, BiConsumer<AnnotationTable, NatEventData> action) {
			withMenuItemProvider((natTable, popupMenu) -> {
				MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
				item.setText(text);
				// getNatEventData returns the data stored by the right click that opened the menu,
				// so getRowPosition is the row that was clicked.
				item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.accept(
						(AnnotationTable) natTable.getData(AnnotationTable.DATA_KEY), MenuItemProviders.getNatEventData(e))));
			});
			return this;
		}
	}
}
