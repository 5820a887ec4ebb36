/*
 * Shows a PrimerPooler's result in a vertical sash. The upper part is a table of primers grouped
 * by pool. The lower part is a read-only report built from the pooler's per-pool statistics, an
 * optional all-in-one-pool comparison and an optional genome amplicon report. updateInput rebuilds
 * both parts from the pooler each time it is called.
 */
package com.calvetro.primers.view;

import com.calvetro.primers.PrimerPooler;
import com.calvetro.time.TimeMainComposite;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.ucam.ssb22.pooler.AllPrimers;

/**
 * The result of a primer pooling: the primers by pool, then a report of the interactions left in
 * each pool and of the amplicons found in the genome.
 */
public class PrimerPoolerView extends ViewPart {
	public static final String ID = "com.calvetro.primers.view.PrimerPoolerView";

	private Table table;
	private Text report;

	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		table = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String title : new String[] { "Pool", "Primer", "Sequence (5'-3')" }) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(title);
			column.setWidth(title.equals("Pool") ? 60 : 250);
		}
		report = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		// A fixed-width font keeps the padded histogram numbers lined up in columns.
		report.setFont(JFaceResources.getTextFont());
	}

	/** Shows the pools that the pooler made for the primers of the editor. */
	public void updateInput(PrimerPooler pooler, TimeMainComposite callbackComposite) {
		AllPrimers primers = pooler.getAllPrimers();
		// One entry per primer: pools[i] is the pool index of primer i, so pools.length is the
		// number of primers.
		int[] pools = pooler.getPools();
		boolean dG = pooler.getPrimerPoolerArgs().getCalcDeltaG();
		setContentDescription(pooler.getPrimerPoolerArgs().getResultName() + ": " + pools.length + " primers in "
				+ pooler.getPoolsCount() + " pools");
		table.removeAll();
		// Lists pool by pool, scanning every primer for each pool, and numbers pools from 1. For
		// example, pools {1, 0, 1} with two pools gives row "1" for primer 1, then rows "2" for
		// primers 0 and 2.
		for (int pool = 0; pool < pooler.getPoolsCount(); pool++)
			for (int i = 0; i < pools.length; i++)
				if (pools[i] == pool)
					new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(pool + 1),
							primers.getPrimerName(i), primers.getPrimerSequence(i) });

		StringBuilder text = new StringBuilder();
		String unit = dG ? "dG (kcal/mol)" : "score";
		try {
			// One list of (value, count) bins per pool; the catch below handles the case where the
			// pooler cannot give them.
			List<List<Pair<Double, Double>>> stats = pooler.getPoolsStats();
			for (int pool = 0; pool < stats.size(); pool++) {
				text.append("Pool ").append(pool + 1).append(": primer pairs by worst interaction ").append(unit)
						.append('\n').append(histogram(stats.get(pool)));
				// The highest interaction is asked for only for a pool index below getPoolsCount,
				// even when stats has more entries.
				if (pooler.getPrimerPoolerArgs().getShowHighestBonds() && pool < pooler.getPoolsCount())
					text.append(pooler.getHighestInteraction(pool));
				text.append('\n');
			}
		} catch (RuntimeException e) {
			// No split was made; the pooler says why on its error stream.
			text.append("The primers were not split into pools: they need more pools than ")
					.append(pooler.getPoolsCount()).append(" (amplicons that overlap cannot share a pool).\n\n");
		}
		// The counts for all primers together are appended after the per-pool part, whether or not
		// the split succeeded.
		if (pooler.getPrimerPoolerArgs().getDoCounts())
			text.append("All primers in one pool, for comparison: primer pairs by worst interaction ").append(unit)
					.append('\n').append(histogram(pooler.getSelfOmitStats())).append('\n');
		if (pooler.hasAmpliconsResult())
			text.append("Amplicons in the genome").append(pooler.hasOverlaps() ? " (some overlap)" : "").append('\n')
					.append(pooler.getAmpliconsReport());
		report.setText(text.toString());
	}

	private static String histogram(List<Pair<Double, Double>> counts) {
		StringBuilder text = new StringBuilder();
		for (Pair<Double, Double> bin : counts)
			text.append(String.format("  %8.1f: %.0f%n", bin.getLeft(), bin.getRight()));
		return text.toString();
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}
}
