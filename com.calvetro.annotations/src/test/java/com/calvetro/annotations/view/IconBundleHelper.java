package com.calvetro.annotations.view;

import com.calvetro.annotations.Activator;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Outside OSGi, gives the plug-in's classes a bundle whose entries are the module's files, so the
 * icons that CustomNatTable loads are found (registered in META-INF/services).
 */
public class IconBundleHelper implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		if (classFromBundle != Activator.class) {
			return Optional.empty();
		}
		return Optional.of((Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getEntry":
						File file = new File((String) args[0]);
						return file.exists() ? toURL(file) : null;
					case "hashCode":
						return 0;
					case "equals":
						return proxy == args[0];
					default:
						return null;
					}
				}));
	}

	private static Object toURL(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}
}
