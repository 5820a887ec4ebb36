/*
 * Abstract split-pane base for a time-editor tab that shows a biological sequence next to its
 * annotations. It holds the bound file, a starting folder for browse dialogs, the sequence, and an
 * annotations composite that subclasses provide. Methods for annotation tabs forward to that
 * composite. Subclasses supply the sequence, the composite and selection.
 */
package com.calvetro.time;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.midlelayer.IAnnotationSet;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.seqeditor.editors.TimeSequence;
import com.calvetro.time.annotations_composite.AnnotationsComposite;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public abstract class BioSequenceSashForm extends SashForm implements ITimeTab
{
	/**
	 * A single static formatter for the default locale, shared by every instance and subclass.
	 */
	protected static final NumberFormat numberFormat = NumberFormat.getInstance();

	protected File file;	                                // File bound to Workspace
	protected File directory;                         // Folder at which a browser
	                                                  // dialog may first open
	protected TimeMainComposite callbackComposite; // Parent Composite
	protected TimeSequence timeSequence;                        // TimeSequence
	protected AnnotationsComposite annotationsComposite;           // Composite to show annotations.

	
	public BioSequenceSashForm(TimeSequence timeSequence, TimeMainComposite callbackComposite, Composite parent, int style)
	{
		super(parent, style);
		// Only the sequence is kept here; annotationsComposite stays null until a subclass sets
		// it.
		this.timeSequence = timeSequence;
	}

	public File getFile()
	{
		return this.file;
	}

	public File getDirectory()
	{
		return this.directory;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public void setDirectory(File f)
	{
		// A path that does not exist is ignored and the previous directory kept. For a file such
		// as /a/b/x.fa the parent /a/b is used, and while it cannot be read the method climbs up,
		// for example to /a.
		if(f.exists())
		{
			if(f.isFile())
				f = f.getParentFile();
			if(f.isDirectory())
				while(!f.canRead())
					f = f.getParentFile();
			this.directory = f;
		}
	}

	
	 public abstract BioSequence getSequence();
  
	 
	 public abstract AnnotationsComposite getAnnotationsComposite();
  
	 public abstract void select(List<Annotation> annotationList);


		
	public void addAnnotationsTab(String tabTitle, List<Annotation> list, boolean saveSet)
	{
		// Without an annotations composite the call does nothing.
		if((annotationsComposite == null)) return;
		this.annotationsComposite.addAnnotationsTab(tabTitle, list);
		// Clears any maximized pane so that the new tab becomes visible next to the sequence.
		if(this.getMaximizedControl() != null) this.setMaximizedControl(null);
	}

	public void addAnnotationsTab(String tabTitle, List<Annotation> list)
	{
		addAnnotationsTab( tabTitle,  list, false);
	}

	
	@Override
	public void showHideAnnotationSet(IAnnotationSet annotationSet) {
		// Shows the annotation viewer and points it at this set for the current sequence. Any
		// exception in this step is swallowed, so the tab handling below still runs.
		try{
			String seqName =  this.getSequence().getSeqName();
			WorkspaceUtils.showView(IAnnotationViewer.ID);
			IAnnotationViewer annotationView = (IAnnotationViewer)WorkspaceUtils.findView(IAnnotationViewer.ID);
			annotationSet.setActiveSequence(seqName);
			if(annotationView != null){
				annotationView.setAnnotationModel(annotationSet);
			}
	    	
		}catch(Exception e){
			
		}
		
		String seqName = this.getSequence().getSeqName();
		// This only closes the set's tab when it is open; it never opens one.
		if (annotationsComposite.isShowingAnnotationSet(annotationSet.getAnnotationSetName()))
			annotationsComposite.closeOpenedAnnotation(annotationSet.getAnnotationSetName());
		
		
	}

	@Override
	public boolean isShowingAnnotationSet(String keySet) {
		return annotationsComposite.isShowingAnnotationSet(keySet);

	}

	public void deleteSelection() {
		
	}
	

	
	public TimeSequence getTimeSequence (){
		return timeSequence;
	}

}
