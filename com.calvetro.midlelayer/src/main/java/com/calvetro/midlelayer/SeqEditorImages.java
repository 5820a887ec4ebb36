/*
 * Loads the icon descriptors and images once, when the class is first used. Each Image is shared
 * by every caller, so no single caller should dispose one.
 */
package com.calvetro.midlelayer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class SeqEditorImages {
	public static final ImageDescriptor COLOURPAL_VIEW_DESC = Activator.getImageDescriptor("icons/colback_props.gif");
	public static final Image COLOURPAL_VIEW = COLOURPAL_VIEW_DESC.createImage();

	public static final ImageDescriptor PINVIEW_VIEW_DESC = Activator.getImageDescriptor("icons/pinned_ovr@2x.png");
	public static final Image PINVIEW_VIEW = PINVIEW_VIEW_DESC.createImage();

	public static final ImageDescriptor FILTER_DESC = Activator.getImageDescriptor("icons/filter.png");
	public static final Image FILTER = FILTER_DESC.createImage();
}
