package com.calvetro.seqeditor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator (Bundle-Activator in META-INF/MANIFEST.MF): keeps the running instance,
 * for its preference store, and the bundle context.
 */
public class Activator extends AbstractUIPlugin {

	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.calvetro.seqeditor";

	/** The context of this bundle while it is active, else null. */
	public static BundleContext bundleContext;

	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		bundleContext = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		bundleContext = null;
		plugin = null;
		super.stop(context);
	}

	/** The running instance, or null before the bundle starts and after it stops. */
	public static Activator getDefault() {
		return plugin;
	}
}
