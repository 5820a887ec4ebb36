package com.calvetro.annotations.table;

import com.calvetro.annotations.data.CustomRowHeaderDataProvider;
import com.calvetro.annotations.table.commands.AdjustSelectedSequenceFeatureCommandHandler;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationTable;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IColorFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionProvider;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * The annotation view's table. Each shown model gets its own NatTable, built from the body, column
 * header and row header stacks of this package. What the view sets (filter row and group-by header
 * shown, colour filters, sequence filter, revise set) survives a change of model; the checks and
 * the table's own filters do not. Without a model there is no NatTable and every command does
 * nothing.
 */
public class AnnotationTable implements IAnnotationTable {

	/** The NatTable holds its AnnotationTable under this key, for the body menu. */
	static final String DATA_KEY = AnnotationTable.class.getName();

	private final Composite parent;
	private final IAnnotationViewer viewer;

	private boolean filtersVisible = false;
	private boolean groupByVisible = false;
	private final List<IColorFilter> colorFilters = new ArrayList<IColorFilter>();
	private String seqName = null;
	private HashSet<IAnnotatedFeature> reviseFeatures = null;

	private CustomNatTable natTable;
	private AnnotatedFeatureModelColumnAccessor accessor;
	private GroupByBodyLayerStack body;
	private ListDataProvider<Object> rows;
	private ColumnHeaderLayerStack header;
	private GroupByHeaderLayer groupByHeader;
	private CustomRowHeaderDataProvider rowHeader;
	private StaticFilterHeaderMenu menu;

	/**
	 * The viewer gives the provider that the table's selection and menus act on.
	 */
	public AnnotationTable(Composite parent, IAnnotationViewer viewer) {
		this.parent = parent;
		this.viewer = viewer;
	}

	/**
	 * Shows the model's features, or nothing for null.
	 */
	public void setModel(IAnnotationModel model) {
		if (natTable != null) {
			natTable.dispose();
			natTable = null;
		}
		if (model != null) {
			build(model);
		}
		parent.layout();
	}

	@SuppressWarnings("unchecked")
	private void build(IAnnotationModel model) {
		ConfigRegistry configRegistry = new ConfigRegistry();
		accessor = new AnnotatedFeatureModelColumnAccessor(model);
		body = new GroupByBodyLayerStack(model.getFeatureCollection(), accessor, configRegistry);
		rows = (ListDataProvider<Object>) body.getBodyDataProvider();
		header = new ColumnHeaderLayerStack(accessor, body, configRegistry);
		header.getFilterRowHeaderLayer().setFilterRowVisible(filtersVisible);

		rowHeader = new CustomRowHeaderDataProvider(rows, configRegistry);
		DataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeader);
		CustomRowHeaderDataProvider.setConfigLabelAccumulator(rowHeaderDataLayer);
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, body, body.getSelectionLayer());
		CornerLayer cornerLayer = new CornerLayer(
				new DataLayer(new DefaultCornerDataProvider(header.getColumnHeaderDataProvider(), rowHeader)),
				rowHeaderLayer, header);
		GridLayer gridLayer = new GridLayer(body, header, rowHeaderLayer, cornerLayer);

		groupByHeader = new GroupByHeaderLayer(body.getGroupByModel(), gridLayer, header.getColumnHeaderDataProvider());
		groupByHeader.setVisible(groupByVisible);
		CompositeLayer compositeLayer = new CompositeLayer(1, 2);
		compositeLayer.setChildLayer(GroupByHeaderLayer.GROUP_BY_REGION, groupByHeader, 0, 0);
		compositeLayer.setChildLayer("Grid", gridLayer, 0, 1);

		// Colour filters label the cells of the features they match.
		body.getBodyDataLayer().setConfigLabelAccumulator((labels, column, row) -> {
			Object feature = rows.getRowObject(row);
			if (feature instanceof IAnnotatedFeature) {
				rowHeader.addStyleLabels((IAnnotatedFeature) feature, accessor.getColumnProperty(column), labels);
			}
		});
		body.getBodyDataLayer().registerCommandHandler(new AdjustSelectedSequenceFeatureCommandHandler(rows, viewer));

		natTable = new CustomNatTable(parent, compositeLayer, false);
		natTable.setData(DATA_KEY, this);
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(header.columnNatTableThemeConfiguration);
		natTable.addConfiguration(header.sortConfiguration);
		natTable.addConfiguration(new FilterFeatureConfiguration(accessor));
		natTable.addConfiguration(new FilterAttributeTableConfiguration());
		natTable.addConfiguration(CustomRowHeaderDataProvider.getRowHeaderConfig(rowHeaderDataLayer));
		natTable.addConfiguration(new GroupByHeaderMenuConfiguration(natTable, groupByHeader));
		menu = new StaticFilterHeaderMenu(natTable, header.getFilterStrategy(), rowHeader);
		natTable.addConfiguration(menu);
		natTable.configure();

		for (IColorFilter filter : colorFilters) {
			rowHeader.addColorFilter(filter);
		}
		setSeqNameFilter(seqName);
		setReviseFeatures(reviseFeatures);

		// A selected feature is shown in the editor.
		new RowSelectionProvider<Object>(body.getSelectionLayer(), rows, false).addSelectionChangedListener(event -> {
			Object feature = ((IStructuredSelection) event.getSelection()).getFirstElement();
			IAnnotatedProvider provider = viewer.getActiveAnnotatedProvider();
			if (feature instanceof IAnnotatedFeature && provider != null) {
				provider.viewAnnotation((IAnnotatedFeature) feature, false);
			}
		});
	}

	public void setFocus() {
		if (natTable != null) {
			natTable.setFocus();
		} else {
			parent.setFocus();
		}
	}

	IAnnotationViewer getViewer() {
		return viewer;
	}

	/**
	 * Shows only the features of this sequence; null shows every sequence.
	 */
	public void setSeqNameFilter(String seqName) {
		this.seqName = seqName;
		if (natTable == null) {
			return;
		}
		if (seqName == null) {
			menu.removeSeqNameFilter();
		} else {
			menu.addSeqNameFilter(seqName);
		}
	}

	/**
	 * Shows only these features and offers "Adjust Selected in Editor"; null ends that mode.
	 */
	public void setReviseFeatures(HashSet<IAnnotatedFeature> features) {
		this.reviseFeatures = features;
		if (natTable == null) {
			return;
		}
		menu.removeShowOnlyFeatureSet();
		if (features != null) {
			menu.showOnlyFeatureSet(features);
		}
		menu.setLockMode(features != null);
	}

	public String[] getColumnNames() {
		return natTable == null ? new String[0] : accessor.getColumnNames();
	}

	public int getColumnIndex(String columnName) {
		return natTable == null ? -1 : accessor.getColumnIndex(columnName);
	}

	public Set<IAnnotatedFeature> getCheckedFeatures() {
		return natTable == null ? new HashSet<IAnnotatedFeature>() : rowHeader.getCheckedItems();
	}

	/**
	 * Checks every feature that passes the filters, or unchecks every feature.
	 */
	public void checkAll(boolean check) {
		if (natTable == null) {
			return;
		}
		if (check) {
			check(new ArrayList<IAnnotatedFeature>(body.getFilterList()), true);
		} else {
			rowHeader.setAllChecked(false);
			refresh();
		}
	}

	public void check(Collection<IAnnotatedFeature> features, boolean check) {
		if (natTable == null) {
			return;
		}
		for (IAnnotatedFeature feature : features) {
			rowHeader.setChecked(feature, check);
		}
		refresh();
	}

	/**
	 * Inverts the check of every feature that passes the filters.
	 */
	public void invertChecks() {
		if (natTable == null) {
			return;
		}
		for (IAnnotatedFeature feature : new ArrayList<IAnnotatedFeature>(body.getFilterList())) {
			rowHeader.setChecked(feature, !rowHeader.isChecked(feature));
		}
		refresh();
	}

	public void checkByColor(RGB color, boolean check) {
		if (natTable == null) {
			return;
		}
		rowHeader.setCheckByColor(color, check);
		refresh();
	}

	/**
	 * The filter colours the cells of its features, in this and in every later model.
	 */
	public void addColorFilter(IColorFilter filter) {
		colorFilters.add(filter);
		if (natTable != null) {
			rowHeader.addColorFilter(filter);
			refresh();
		}
	}

	/**
	 * The colour of each feature that passes the filters and that a colour filter matches, in
	 * table order. As in the table, the filter added last wins.
	 */
	public Map<IAnnotatedFeature, RGB> getColoring() {
		Map<IAnnotatedFeature, RGB> coloring = new LinkedHashMap<IAnnotatedFeature, RGB>();
		if (natTable == null) {
			return coloring;
		}
		for (IAnnotatedFeature feature : new ArrayList<IAnnotatedFeature>(body.getFilterList())) {
			for (int i = colorFilters.size() - 1; i >= 0; i--) {
				if (colorFilters.get(i).applyFilter(feature)) {
					coloring.put(feature, colorFilters.get(i).getColor().getRGB());
					break;
				}
			}
		}
		return coloring;
	}

	/**
	 * The features of the rows with a selected cell.
	 */
	List<IAnnotatedFeature> getSelectedFeatures() {
		List<IAnnotatedFeature> features = new ArrayList<IAnnotatedFeature>();
		for (Range range : body.getSelectionLayer().getSelectedRowPositions()) {
			for (int position = range.start; position < range.end; position++) {
				Object row = rows.getRowObject(body.getSelectionLayer().getRowIndexByPosition(position));
				if (row instanceof IAnnotatedFeature) {
					features.add((IAnnotatedFeature) row);
				}
			}
		}
		return features;
	}

	/**
	 * The feature in the row at this NatTable row position, or null for a group row.
	 */
	IAnnotatedFeature getFeatureAt(int rowPosition) {
		Object row = rows.getRowObject(natTable.getRowIndexByPosition(rowPosition));
		return row instanceof IAnnotatedFeature ? (IAnnotatedFeature) row : null;
	}

	public boolean collapseAll() {
		if (natTable == null) {
			return false;
		}
		body.getTreeLayer().collapseAll();
		return true;
	}

	public boolean expandAll() {
		if (natTable == null) {
			return false;
		}
		body.getTreeLayer().expandAll();
		// The tree row model names no expanded rows, so the event that the tree layer fires repaints
		// nothing: the table is refreshed here.
		natTable.refresh();
		return true;
	}

	/**
	 * Shows or hides the filter row and returns whether it is shown.
	 */
	public boolean toggleFilters() {
		filtersVisible = !filtersVisible;
		if (natTable != null) {
			header.getFilterRowHeaderLayer().setFilterRowVisible(filtersVisible);
		}
		return filtersVisible;
	}

	/**
	 * Shows or hides the group-by header and returns whether it is shown.
	 */
	public boolean toggleGroupBy() {
		groupByVisible = !groupByVisible;
		if (natTable != null) {
			groupByHeader.setVisible(groupByVisible);
		}
		return groupByVisible;
	}

	/**
	 * Filters again by the current checks, coordinates and features to revise, then repaints.
	 */
	@Override
	public void refresh() {
		refresh(false);
	}

	public void refresh(boolean updateLayout) {
		if (natTable == null) {
			return;
		}
		menu.applyFilters();
		if (reviseFeatures != null) {
			setReviseFeatures(reviseFeatures);
		}
		natTable.refresh(updateLayout);
	}
}
