package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * A toolbar action of the annotation view. The view calls updateStatus on every action when the
 * shown set or its provider changes.
 */
public abstract class AnnotationViewAction extends Action {

	protected AnnotationView annotationView;

	public AnnotationViewAction(AnnotationView annotationView, String text) {
		super(text);
		this.annotationView = annotationView;
	}

	public AnnotationViewAction(AnnotationView annotationView, String text, ImageDescriptor image) {
		super(text, image);
		this.annotationView = annotationView;
	}

	/**
	 * SWT.CHECK is taken as AS_CHECK_BOX, so such a button shows its state.
	 */
	public AnnotationViewAction(AnnotationView annotationView, String text, ImageDescriptor image, int style) {
		super(text, style == SWT.CHECK ? AS_CHECK_BOX : style);
		setImageDescriptor(image);
		this.annotationView = annotationView;
	}

	public abstract void updateStatus();
}
