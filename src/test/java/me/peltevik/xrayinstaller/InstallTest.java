/*
 * Tests the whole install path of GenericUtils against a temporary Minecraft home. Before each
 * test, a prepared home is copied into a temporary folder. user.home and GenericUtils.downloadUrl
 * are then pointed at local folders. install() fills Gui's static fields the way a selection in
 * the window would, then runs the installer. The resulting jar, the version folders and
 * launcher_profiles.json are then checked. All of this state is static, so the @Before method
 * resets downloadUrl and the home for every test, and install() must run after it.
 */
package me.peltevik.xrayinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	File versions;

	@Before
	public void copyTheStandInMinecraftFolder() throws Exception {
		FileUtils.copyDirectory(new File("stubs/home"), home.getRoot());
		// user.home must point at the temporary folder before getWorkingDirectory runs, because
		// the assertions look for .minecraft under that folder.
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		GenericUtils.getWorkingDirectory("minecraft");
		// A file: URI to a local folder lets every download be served from disk, with no network.
		GenericUtils.downloadUrl = new File("stubs/files").toURI().toString();
		versions = new File(home.getRoot(), ".minecraft/versions");
	}

	/* Sets Gui's state as Gui.actionPerformed does, then installs. */
	private void install(String version) {
		// The combo box holds one entry, the absolute path of the chosen version folder.
		Gui.versions = new JComboBox(new Object[] { new File(versions, version).getAbsolutePath() });
		// OptiFine mode comes from the name alone: "1.8_OptiFine_HD_U_H6" lowercased contains
		// "optifine", so it is true, while "1.8" gives false.
		Gui.isInstallingWithOptifine = version.toLowerCase().contains("optifine");
		Gui.optifineName = version;
		new GenericUtils().extractSelectedVersionAndInstallTheXrayModThenZipItBackUpAndRenameItToDotJarAndCreateANewVersion();
	}

	private static String entry(ZipFile jar, String name) throws Exception {
		// A missing entry makes getEntry return null, so the read throws and fails the test.
		return IOUtils.toString(jar.getInputStream(jar.getEntry(name)), "UTF-8");
	}

	/**
	 * A patched jar has the mod's b and xray classes and keeps the version's own a.class, language
	 * file and Main class. It must have no manifest, and the temporary extraction folder must be
	 * gone afterwards.
	 */
	private void assertPatched(File jarFile, String version) throws Exception {
		ZipFile jar = new ZipFile(jarFile);
		try {
			assertEquals("placeholder class b of the xray mod", entry(jar, "b.class"));
			assertEquals("placeholder class xray of the xray mod", entry(jar, "xray.class"));
			assertEquals("placeholder class a of " + version, entry(jar, "a.class"));
			assertNotNull(jar.getEntry("assets/minecraft/lang/en_US.lang"));
			assertNotNull(jar.getEntry("net/minecraft/client/main/Main.class"));
			assertNull(jar.getEntry("META-INF/MANIFEST.MF"));
		} finally {
			jar.close();
		}
		assertFalse(new File(versions, "tempXrayModInstalluuheuwhuwheuwhu2347j5np").exists());
	}

	private File launcherProfilesFile() {
		return new File(versions.getParentFile(), "launcher_profiles.json");
	}

	private JSONObject launcherProfiles() throws Exception {
		return (JSONObject) new JSONParser().parse(FileUtils.readFileToString(launcherProfilesFile(), "UTF-8"));
	}

	@Test
	public void installsIntoANewVersionFromPlain18() throws Exception {
		// The existing "1.8" profile has a non-ASCII name, so the rewrite must keep other profiles
		// and read and write UTF-8.
		FileUtils.writeStringToFile(launcherProfilesFile(), "{\"profiles\": {\"1.8\": {\"name\": \"Jos\u00e9\"}}}", "UTF-8");
		install("1.8");
		assertPatched(new File(versions, "xray1.8/xray1.8.jar"), "1.8");
		assertTrue(new File(versions, "xray1.8/xray1.8.json").isFile());
		JSONObject root = launcherProfiles();
		JSONObject profiles = (JSONObject) root.get("profiles");
		assertEquals("Jos\u00e9", ((JSONObject) profiles.get("1.8")).get("name"));
		// A new profile TheSimpleXrayMod1.8 must point at the new xray1.8 version and become the
		// selected profile.
		assertEquals("xray1.8", ((JSONObject) profiles.get("TheSimpleXrayMod1.8")).get("lastVersionId"));
		assertEquals("TheSimpleXrayMod1.8", root.get("selectedProfile"));
	}

	@Test
	public void replacesTheOptiFineJar() throws Exception {
		String optifine = "1.8_OptiFine_HD_U_H6";
		install(optifine);
		// With OptiFine the selected version's own jar is patched in place, and no xray1.8 folder
		// is created.
		assertPatched(new File(versions, optifine + "/" + optifine + ".jar"), optifine);
		assertFalse(new File(versions, "xray1.8").exists());
		JSONObject profiles = (JSONObject) launcherProfiles().get("profiles");
		assertEquals(optifine, ((JSONObject) profiles.get("TheSimpleXrayMod1.8")).get("lastVersionId"));
	}

	/* An install that fails throws to Gui.actionPerformed, which shows "Install failed". */
	@Test(expected = RuntimeException.class)
	public void aFailedInstallThrowsToTheWindow() throws Exception {
		// "{}" has no "profiles" object, so the profile update fails and must surface as a
		// RuntimeException.
		FileUtils.writeStringToFile(launcherProfilesFile(), "{}", "UTF-8");
		install("1.8");
	}

	private void assertInstallFails(String version) {
		try {
			install(version);
			fail("the window would show \"Installation successful!\"");
		} catch (RuntimeException e) {
			// Even when the install fails, the temporary extraction folder must be removed.
			assertFalse(new File(versions, "tempXrayModInstalluuheuwhuwheuwhu2347j5np").exists());
		}
	}

	/* A failed download, extraction, copy or launcher profile update fails the install too. */
	@Test
	public void failedStepsThrowToTheWindow() throws Exception {
		// This snapshot shows that failures before the profile step leave launcher_profiles.json
		// untouched.
		String before = FileUtils.readFileToString(launcherProfilesFile(), "UTF-8");
		File zipOnly = home.newFolder("zipOnly");
		FileUtils.copyFileToDirectory(new File("stubs/files/xray1.8.zip"), zipOnly);
		String files = GenericUtils.downloadUrl;
		// An empty folder makes every download fail.
		GenericUtils.downloadUrl = home.newFolder("empty").toURI().toString();
		assertInstallFails("1.8");
		// This folder holds only xray1.8.zip, so any other file the install fetches is missing.
		GenericUtils.downloadUrl = zipOnly.toURI().toString();
		assertInstallFails("1.8");
		assertEquals(before, FileUtils.readFileToString(launcherProfilesFile(), "UTF-8"));
		// Downloads work again, but deleting 1.8.jar makes the step that reads the selected
		// version fail.
		GenericUtils.downloadUrl = files;
		new File(versions, "1.8/1.8.jar").delete();
		assertInstallFails("1.8");
		// Unparsable profiles make the OptiFine install fail at the profile update.
		FileUtils.writeStringToFile(launcherProfilesFile(), "broken", "UTF-8");
		assertInstallFails("1.8_OptiFine_HD_U_H6");
	}
}
