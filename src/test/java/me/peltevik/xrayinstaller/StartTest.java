/*
 * Tests GenericUtils' discovery of installable versions and its mapping of os.name to a platform.
 * findVersions points user.home at a temporary folder and clears the static installableVersions
 * list, which would otherwise keep entries from earlier tests. It then resolves the working
 * directory before scanning.
 */
package me.peltevik.xrayinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.javasoft.util.OS;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private void findVersions() {
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		GenericUtils.installableVersions.clear();
		GenericUtils.getWorkingDirectory("minecraft");
		GenericUtils.getInstallableVersions();
	}

	@Test
	public void listsOnlyTheInstallable18Versions() {
		File versions = new File(home.getRoot(), ".minecraft/versions");
		// Only the two 1.8 folders count: 1.7.10 is another version and xray1.8 is the mod's own
		// output.
		for (String name : new String[] { "1.8", "1.8_OptiFine_HD_U_H6", "1.7.10", "xray1.8" }) {
			new File(versions, name).mkdirs();
		}
		findVersions();
		// Sorting keeps the check independent of the order the scan yields folders.
		Collections.sort(GenericUtils.installableVersions);
		assertEquals(Arrays.asList(new File(versions, "1.8").getAbsolutePath(),
				new File(versions, "1.8_OptiFine_HD_U_H6").getAbsolutePath()), GenericUtils.installableVersions);
	}

	@Test
	public void listsNothingWithoutAVersionsFolder() {
		// With no .minecraft folder at all, the scan gives an empty list rather than failing.
		findVersions();
		assertTrue(GenericUtils.installableVersions.isEmpty());
	}

	@Test
	public void mapsTheOsNameToAPlatform() {
		String osName = System.getProperty("os.name");
		try {
			String[] names = { "Windows 10", "Mac OS X", "Solaris", "SunOS", "Linux", "Unix", "FreeBSD" };
			// SunOS also maps to Solaris, Unix to Linux, and FreeBSD to Unknown.
			OS[] platforms = { OS.Windows, OS.Mac, OS.Solaris, OS.Solaris, OS.Linux, OS.Linux, OS.Unknown };
			for (int i = 0; i < names.length; i++) {
				System.setProperty("os.name", names[i]);
				assertEquals(names[i], platforms[i], GenericUtils.getPlatform());
			}
		} finally {
			// Restoring the real os.name keeps other tests unaffected.
			System.setProperty("os.name", osName);
		}
	}
}
