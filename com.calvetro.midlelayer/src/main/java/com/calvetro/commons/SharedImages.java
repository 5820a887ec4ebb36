/*
 * Static fields are set once when the class loads, in declaration order, so LOG_WARNING_DESC can
 * wrap WARNING_YELLOW_DESC and ARROWDOWN can flip ARROWUP_DESC. Descriptors come from shared(),
 * square() and flipped(). Only ARROWUP and ARROWDOWN become Images, through image(), which needs
 * the calling thread's display.
 */
package com.calvetro.commons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Icons taken from the workbench's shared images where one matches the name, else plain 16x16
 * placeholders. Without a running workbench every icon is a placeholder. The Image fields are
 * null when the class is first loaded off the UI thread.
 */
public final class SharedImages {

	public static final ImageDescriptor WARNING_YELLOW_DESC = shared(ISharedImages.IMG_OBJS_WARN_TSK);
	/** The same warning sign in grey. */
	public static final ImageDescriptor LOG_WARNING_DESC = ImageDescriptor.createWithFlags(WARNING_YELLOW_DESC,
			SWT.IMAGE_GRAY);
	/**
	 * A solid red square, drawn by square() with filled set, so it does not depend on the
	 * workbench.
	 */
	public static final ImageDescriptor SQUARERED_DESC = square(new RGB(220, 0, 0), true);
	/**
	 * Always the grey frame, even when the workbench is running.
	 */
	public static final ImageDescriptor FIND_DESC = placeholder();
	public static final ImageDescriptor ARROWRIGHT_DESC = shared(ISharedImages.IMG_TOOL_FORWARD);
	public static final ImageDescriptor ARROWLEFT_DESC = shared(ISharedImages.IMG_TOOL_BACK);
	public static final ImageDescriptor DEFAULT_DESC = shared(ISharedImages.IMG_DEF_VIEW);
	public static final ImageDescriptor REFRESH_DESC = placeholder();

	private static final ImageDescriptor ARROWUP_DESC = shared(ISharedImages.IMG_TOOL_UP);
	/**
	 * Created at class load; being final, a null from image() is never retried.
	 */
	public static final Image ARROWUP = image(ARROWUP_DESC);
	/** The up arrow turned upside down. */
	public static final Image ARROWDOWN = image(flipped(ARROWUP_DESC));

	private SharedImages() {
	}

	private static ImageDescriptor shared(String name) {
		ImageDescriptor descriptor = null;
		if (PlatformUI.isWorkbenchRunning())
			descriptor = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(name);
		// Falls back both when there is no workbench and when the workbench knows no image by that
		// name.
		return descriptor != null ? descriptor : placeholder();
	}

	/**
	 * A grey frame, transparent inside.
	 */
	private static ImageDescriptor placeholder() {
		return square(new RGB(128, 128, 128), false);
	}

	private static ImageDescriptor square(RGB colour, boolean filled) {
		// One bit per pixel with a two-entry palette: index 0 is white, index 1 the colour; every
		// pixel starts at 0.
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), colour));
		// Index 0 is transparent, so the outer one-pixel ring and an unfilled interior show
		// through.
		data.transparentPixel = 0;
		// Covers pixels 1 to 14 only; when not filled, just columns and rows 1 and 14 are set,
		// giving a 14x14 outline.
		for (int y = 1; y < 15; y++)
			for (int x = 1; x < 15; x++)
				if (filled || x == 1 || y == 1 || x == 14 || y == 14)
					data.setPixel(x, y, 1);
		// Data is given for 100% zoom only; other zooms get null.
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}

	private static ImageDescriptor flipped(ImageDescriptor descriptor) {
		return ImageDescriptor.createFromImageDataProvider(zoom -> {
			ImageData source = descriptor.getImageData(zoom);
			if (source == null)
				return null;
			// The clone keeps the palette, depth and transparency, so only the pixel positions
			// change.
			ImageData target = (ImageData) source.clone();
			for (int y = 0; y < source.height; y++)
				for (int x = 0; x < source.width; x++) {
					// Row y moves to height-1-y; in a 16-pixel icon row 0 goes to row 15.
					target.setPixel(x, source.height - 1 - y, source.getPixel(x, y));
					if (source.alphaData != null)
						target.setAlpha(x, source.height - 1 - y, source.getAlpha(x, y));
				}
			return target;
		});
	}

	private static Image image(ImageDescriptor descriptor) {
		// Display.getCurrent() is null off the UI thread, which is why the Image fields can be
		// null.
		return Display.getCurrent() == null ? null : descriptor.createImage();
	}
}
