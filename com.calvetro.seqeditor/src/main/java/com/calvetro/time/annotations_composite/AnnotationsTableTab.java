/*
 * Builds a table tab of annotations on top of AnnotationsCompositeTab and fills its inherited
 * context menu. The constructor chooses the export actions: editor exports when every annotation
 * is a Feature, or dialog-based sequence exports when the owning tab is a BioSequenceSashForm.
 * createColumns lays out six fixed columns and then one column per extra attribute key. The start,
 * end and length column indices are shared with ExtendedAnnotationListViewerComparator, which
 * sorts those columns by number.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.midlelayer.Feature;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * The annotations tab of a sequence tab: one row per annotation with its export check, description,
 * location, 1-based start and end, length and attributes. The context menu exports the checked
 * rows: features (rows of an annotation set) through the editor as FASTA, GFF or CSV, other
 * annotations as FASTA sub-sequences or CSV.
 */
class AnnotationsTableTab extends AnnotationsCompositeTab
{
	/**
	 * ExtendedAnnotationListViewerComparator compares columns with these indices as integers and
	 * every other column by its label text, so these values must stay equal to the indices passed
	 * to createTableViewerColumn below.
	 */
	static final int COLUMN_START = 3;
	static final int COLUMN_END = 4;
	static final int COLUMN_LENGTH = 5;


	AnnotationsTableTab(Composite parent, final ITimeTab itc, final TimeMainComposite callbackComposite,
			List<Annotation> annotations)
	{
		super(parent, itc, callbackComposite, annotations);

		// An empty list starts false, so it gets no feature exports. Otherwise the &= loop stays
		// true only if each annotation is a Feature. For example, [Feature, Feature, other] gives
		// true, true, false.
		boolean features = !annotations.isEmpty();
		for (Annotation annotation : annotations)
		{
			features &= annotation instanceof Feature;
		}

		// The separator is added before either branch, whichever export actions follow.
		contextMenuManager.add(new Separator());
		if (features)
		{
			contextMenuManager.add(new Action("Export checked as FASTA...")
			{
				@Override
				public void run()
				{
					// getCheckedAnnotations is called inside run, so it picks up the check marks
					// as they are when the item is chosen, not when the menu was built.
					callbackComposite.getTimeEditor().exportFasta(getCheckedAnnotations());
				}
			});
			contextMenuManager.add(new Action("Export checked as GFF...")
			{
				@Override
				public void run()
				{
					callbackComposite.getTimeEditor().exportGFF(getCheckedAnnotations());
				}
			});
			contextMenuManager.add(new Action("Export checked as CSV...")
			{
				@Override
				public void run()
				{
					callbackComposite.getTimeEditor().exportCSV(getCheckedAnnotations());
				}
			});
		}
		else if (itc instanceof BioSequenceSashForm)
		{
			// The instanceof test above guards this cast. The branch is reached only when the list
			// is not all Features.
			final BioSequenceSashForm sequenceTab = (BioSequenceSashForm) itc;
			contextMenuManager.add(new Action("Export checked as FASTA...")
			{
				@Override
				public void run()
				{
					// A new dialog is built on each run and is handed the sequence tab, not the
					// checked list.
					new SequenceAnnotationsExportFastaDialog(sequenceTab).open();
				}
			});
			contextMenuManager.add(new SequenceAnnotationsExportCsvAction(sequenceTab));
		}
	}


	/**
	 * Runs inside the super constructor, so it reads only the fields set there.
	 */
	@Override
	protected void createColumns(Composite parent)
	{
		// Column 0 shows a check mark for checked annotations and is empty otherwise.
		createTableViewerColumn("\u2713", 30, null, 0).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((Annotation) element).isChecked() ? "\u2713" : "";
			}
		});
		createTableViewerColumn("Description", 300, null, 1).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((Annotation) element).getDescription();
			}
		});
		createTableViewerColumn("Location", 110, null, 2).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((Annotation) element).getLocation();
			}
		});
		createTableViewerColumn("Start", 90, null, COLUMN_START).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return numberFormat.format(((Annotation) element).humanReadableStart());
			}
		});
		createTableViewerColumn("End", 90, null, COLUMN_END).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return numberFormat.format(((Annotation) element).humanReadableEnd());
			}
		});
		createTableViewerColumn("Length", 90, null, COLUMN_LENGTH).setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return numberFormat.format(((Annotation) element).getLength());
			}
		});
		// Attribute columns continue from index 6. The TreeSet sorts the keys and drops
		// duplicates, so {"note", "gene"} puts gene at 6 and note at 7. These indices fall into
		// the comparator's text-sorting branch.
		int index = COLUMN_LENGTH + 1;
		for (final String key : new TreeSet<String>(additionalAttributes))
		{
			// key is final so each label provider keeps its own attribute name.
			createTableViewerColumn(key, 100, null, index++).setLabelProvider(new ColumnLabelProvider()
			{
				@Override
				public String getText(Object element)
				{
					String value = ((Annotation) element).getAttribute(key);
					// A missing attribute shows as an empty cell, so text sorting sees "" rather
					// than the string "null".
					return value == null ? "" : value;
				}
			});
		}
	}
}
