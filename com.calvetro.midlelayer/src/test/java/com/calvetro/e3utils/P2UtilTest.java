/*
 * Starts an OSGi framework with its storage in a temporary folder and installs p2 and the jars it
 * needs from the test's class path. It then asks P2Util.check, through a provisioning agent, about
 * a local stub update site and about a folder that does not exist. The finally block clears the
 * static context and stops the framework even when an assertion fails.
 */
package com.calvetro.e3utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.metadata.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class P2UtilTest {

	/**
	 * Static so that the ClassPathBundles instance created by ServiceLoader can reach it; while it
	 * is null, getBundle returns an empty Optional.
	 */
	static BundleContext context;

	/** FrameworkUtil.getBundle of a class from the class path: the bundle installed from its jar (META-INF/services). */
	public static class ClassPathBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> type) {
			// BundleContext.getBundle(String) looks bundles up by location, so a bundle is found
			// only when its install location string equals the URL of the jar the class came from.
			return Optional.ofNullable(context).map(c -> c.getBundle(type.getProtectionDomain().getCodeSource().getLocation().toString()));
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newerVersionOnTheTestSiteAndMissingSiteNotRead() throws Exception {
		// p2 runs in a framework of its own, from the test's class path: boot delegation gives its
		// bundles the classes that P2Util sees, ClassPathBundles maps them back to their bundles.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, tmp.newFolder().getPath(),
				Constants.FRAMEWORK_BOOTDELEGATION, "org.eclipse.*",
				Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP));
		framework.start();
		try {
			context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<>();
			// Only jars with these names followed by "-digits.jar" are installed; every other
			// class path entry stays outside the framework.
			for (String jar : System.getProperty("java.class.path").split(File.pathSeparator))
				if (jar.matches(".*/(org\\.apache\\.felix\\.scr|org\\.osgi\\.(service\\.(component|prefs)|util\\..*)|bc(prov|pg)-jdk18on|xz"
						+ "|org\\.eclipse\\.(core\\.jobs|equinox\\.(common|registry|preferences|security|p2\\..*)))-[\\d.]+\\.jar"))
					bundles.add(context.installBundle(new File(jar).toURI().toString()));
			// All bundles are installed before any is started, so each can resolve against the
			// others.
			for (Bundle bundle : bundles)
				bundle.start();
			IProvisioningAgent agent = context.getService(context.getServiceReference(IProvisioningAgentProvider.class)).createAgent(null);

			// The path is relative to the working directory; the canonical file gives the exact
			// URI string the expected message contains.
			String site = new File("../stubs/updatesite").getCanonicalFile().toURI().toString();
			assertEquals("version 1.1.0 is available at " + site + " (running 1.0.0)",
					P2Util.check(agent, "com.calvetro.seqeditor", Version.create("1.0.0"), site, null));
			String missing = new File(tmp.getRoot(), "no-site").toURI().toString();
			assertTrue(P2Util.check(agent, "com.calvetro.seqeditor", Version.create("1.0.0"), missing, null)
					.startsWith("could not check, the update site " + missing + " could not be read"));
		} finally {
			context = null;
			framework.stop();
			// Waits at most 10 seconds for the framework to stop.
			framework.waitForStop(10000);
		}
	}
}
