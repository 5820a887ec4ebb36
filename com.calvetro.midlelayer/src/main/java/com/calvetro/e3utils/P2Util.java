package com.calvetro.e3utils;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * Update check at start-up, with p2: the newest version of the plug-in's installable unit in the
 * metadata repository of the update site (preference PREFERENCES_UPDATE_SITE, a URI; no default) is
 * compared with the running bundle's. The check runs in a job, reports in the console log and never
 * blocks or fails the start.
 */
public final class P2Util {

	/** Preference key of the update site's URI, e.g. file:/path/to/site/. */
	public static final String PREFERENCES_UPDATE_SITE = "updateSite";

	private P2Util() {
	}

	/**
	 * Checks in a job, with the provisioning agent registered in the context, and prints the answer.
	 */
	public static void checkForUpdate(BundleContext context, String pluginId, IPreferenceStore store) {
		Job.create("Update check", monitor -> {
			String answer;
			try {
				String site = store.getString(PREFERENCES_UPDATE_SITE);
				answer = site.isEmpty() ? "could not check, no update site set (preference " + PREFERENCES_UPDATE_SITE + ")"
						: check(context.getService(context.getServiceReference(IProvisioningAgent.class)), pluginId,
								Version.create(Platform.getBundle(pluginId).getVersion().toString()), site, monitor);
			} catch (Exception e) {
				answer = "could not check: " + e;
			}
			System.out.println("Update check for " + pluginId + ": " + answer);
		}).schedule();
	}

	/** Loads the site's metadata repository and compares its newest pluginId with the running version. */
	static String check(IProvisioningAgent agent, String pluginId, Version running, String site, IProgressMonitor monitor) {
		try {
			IQueryResult<IInstallableUnit> newest = agent.getService(IMetadataRepositoryManager.class)
					.loadRepository(new URI(site), monitor)
					.query(QueryUtil.createLatestQuery(QueryUtil.createIUQuery(pluginId)), monitor);
			if (newest.isEmpty())
				return "could not check, the update site " + site + " lists no " + pluginId;
			Version version = newest.iterator().next().getVersion();
			return version.compareTo(running) > 0 ? "version " + version + " is available at " + site + " (running " + running + ")"
					: "up to date (running " + running + ", newest at " + site + ": " + version + ")";
		} catch (Exception e) {
			return "could not check, the update site " + site + " could not be read: " + e.getMessage();
		}
	}
}
