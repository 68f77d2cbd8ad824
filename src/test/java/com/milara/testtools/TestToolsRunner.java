/*
 * Replaces Robolectric's build-system properties with the test-tools manifest, its packaged
 * resource file and its package name. Tests that use this runner therefore run on that app and its
 * R rather than on the module's default.
 */
package com.milara.testtools;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test on the test-tools app: its own manifest (KukeApplication, MainActivity) and resources. */
public class TestToolsRunner extends RobolectricTestRunner {

	public TestToolsRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		properties.setProperty("android_merged_manifest", "src/testtools/AndroidManifest.xml");
		properties.setProperty("android_resource_apk", "target/testtools.ap_");
		properties.setProperty("android_custom_package", "com.milara.testtools");
		return properties;
	}
}
