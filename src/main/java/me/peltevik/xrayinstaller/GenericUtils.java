/*
 * Finds Minecraft version folders under the launcher data folder, builds a modded client jar from
 * a selected one and registers it with the launcher. getWorkingDirectory must run first because it
 * sets appData, which the version scan, the install routine and updateLauncherJson all resolve
 * paths against. The install routine unpacks the chosen jar and a downloaded archive into one
 * temporary folder and repacks them into a jar. It then copies that jar either into a new version
 * folder with a downloaded descriptor or over the OptiFine jar, and points a launcher profile at
 * the result. It reads Gui's static selection and OptiFine fields, so Gui must set them before
 * calling it.
 */
package me.peltevik.xrayinstaller;

import de.javasoft.util.OS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONWriter;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GenericUtils {

	
	/**
	 * Matched as a substring of version folder names and appended to the generated folder, jar,
	 * json and profile names, e.g. "xray1.8" and "TheSimpleXrayMod1.8".
	 */
	public static String minecraftVersion = "1.8";
	public static String xrayVersion = "1.6";
	public static String installerVersion = "1.1.1";
	/**
	 * Base for both downloads; the system property xray.downloadUrl overrides the default, and
	 * file names are appended directly, so the value needs its trailing separator.
	 */
	public static String downloadUrl = System.getProperty("xray.downloadUrl", "https://files.example/");
	
	/**
	 * Absolute paths of candidate version folders, filled by getInstallableVersions and used
	 * directly as the combo box items, so each item's toString is a full path.
	 */
	public static ArrayList<String> installableVersions = new ArrayList<String>();

	public static void getInstallableVersions(){
		try {
			
			File versionsFolder = new File(appData + File.separator + "versions");
			
			// If the versions folder is missing, listFiles returns null, the loop's length access
			// throws, and the catch leaves the list empty, which Gui then shows as a download
			// prompt.
			File[] listDir = versionsFolder.listFiles();
			
			for(int i =0; i < listDir.length; i++){
				if(listDir[i].isDirectory()){
					
					// Keeps folders whose name contains the version, e.g. "1.8" and "1.8.9", but
					// skips generated xray folders so a modded version is not offered again.
					if(listDir[i].getName().contains(minecraftVersion) && !listDir[i].getName().contains("xray")){
						installableVersions.add(listDir[i].getAbsolutePath());
						
					}
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the calling thread; each unrecoverable step deletes the temporary folder and
	 * rethrows as RuntimeException, which Gui's handler turns into a failure dialog.
	 */
	public void extractSelectedVersionAndInstallTheXrayModThenZipItBackUpAndRenameItToDotJarAndCreateANewVersion(){
		 // The item is an absolute folder path, so the jar is looked for as
		 // <folder>/<folderName>.jar inside it.
		 File selectedVersion = new File(Gui.versions.getSelectedItem().toString());
		 
		 
		 File selectedVersionJar = new File(selectedVersion + File.separator + selectedVersion.getName() + ".jar");
		 // Both archives are extracted into this one folder so the mod's files end up alongside
		 // the game's classes before repacking.
		 File tempDir = new File(appData + File.separator + "versions" + File.separator +"tempXrayModInstalluuheuwhuwheuwhu2347j5np");
		 
		 
		 File newVersionFolder = new File(appData + File.separator + "versions" + File.separator + "xray" + minecraftVersion);
		 // Plain installs replace any earlier xray folder; OptiFine installs leave it alone
		 // because they write into the OptiFine folder instead.
		 if(newVersionFolder.exists() && !Gui.isInstallingWithOptifine){
			 try {
				FileUtils.deleteDirectory(newVersionFolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		 
		 try {
			ZipFile selectedJarZip = new ZipFile(selectedVersionJar);
			selectedJarZip.extractAll(tempDir.getAbsolutePath());
		} catch (ZipException e) {
			FileUtils.deleteQuietly(tempDir);
			throw new RuntimeException(e);
		}
		
		 try {
			// The remote file name is fixed, while the local name follows minecraftVersion.
			FileUtils.copyURLToFile(new URL(downloadUrl + "xray1.8.zip?dl=1"),
					 new File(tempDir + File.separator + "xray" + minecraftVersion + ".zip"));
		} catch (IOException e) {
			FileUtils.deleteQuietly(tempDir);
			throw new RuntimeException(e);
		}
		
		 
		 	try {
		 		// After this, files from both archives sit together in tempDir and are repacked
		 		// below into xray<version>.jar.
		 		ZipFile xrayZipFile = new  ZipFile(tempDir + File.separator + "xray" + minecraftVersion + ".zip");
		 				xrayZipFile.extractAll(tempDir.getAbsolutePath());
			} catch (ZipException e) {
				FileUtils.deleteQuietly(tempDir);
				throw new RuntimeException(e);
			}
		 	
		 	 	try {
		 	 		// A failed delete here is only logged and the install goes on.
		 	 		FileUtils.deleteDirectory(new File(tempDir + File.separator +"META-INF"));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		 	 	
				try {
					ZipFile xrayJarFile = new ZipFile(tempDir + File.separator + "xray" + minecraftVersion + ".jar");
					 ArrayList<File> filesToAdd = new ArrayList<File>();
					 

					 
					 // Only top-level regular files are added from this listing; of the
					 // directories, only assets and net are added below, so any other extracted
					 // directory stays out of the jar.
					 File[] listDir = tempDir.listFiles();
					 
					 
					 for(int i =0; i < listDir.length; i++){

						 if(!listDir[i].isDirectory()){
						filesToAdd.add(new File(listDir[i].getAbsolutePath()));
						 }
						 

					 }
					 
					 String assets = tempDir + File.separator + "assets";
					 String netFolder = tempDir + File.separator + "net";
					 
					 ZipParameters parameters = new ZipParameters();
					 // Deflate at the highest compression level zip4j offers.
					 parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
					 parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
					 
					 xrayJarFile.addFiles(filesToAdd, parameters);
					 xrayJarFile.addFolder(assets, parameters);
					 xrayJarFile.addFolder(netFolder, parameters);
					 try {
						 
						 // Plain install: the jar and its downloaded json descriptor go into the
						 // new xray<version> folder, which copyFileToDirectory creates if needed.
						 if(!Gui.isInstallingWithOptifine){
							 
					
						 
						 
						 FileUtils.copyFileToDirectory(new File(tempDir + File.separator + "xray" + minecraftVersion + ".jar"),
								 newVersionFolder);
						 FileUtils.copyURLToFile(
			 					 new URL(downloadUrl + "xray1.8.json?dl=1"),
			 					 new File(newVersionFolder + File.separator + "xray" + minecraftVersion + ".json"));
					
						 }else{
					
							 // OptiFine install: overwrites the jar inside the selected OptiFine
							 // version folder, named after that folder, and creates no new version
							 // folder.
							 FileUtils.copyFile(
		 					 new File(tempDir + File.separator + "xray" + minecraftVersion + ".jar"),
						 new File(appData + File.separator + "versions" + File.separator + Gui.optifineName
								 + File.separator + Gui.optifineName + ".jar"));
						 }
						
					} catch (IOException e) {
						FileUtils.deleteQuietly(tempDir);
						throw new RuntimeException(e);
					}
					 
					 try {
						// The temp folder is removed before the launcher file is touched; a failed
						// delete is only logged.
						FileUtils.deleteDirectory(tempDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
					 
					 try {
						// Failures are rethrown so the user sees a failed install even though the
						// jar is already in place.
						updateLauncherJson();
					} catch (IOException e) {
						throw new RuntimeException(e);
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
					 
				} catch (ZipException e) {
					FileUtils.deleteQuietly(tempDir);
					throw new RuntimeException(e);
				}
		 
		 
	}
	
	
	/**
	 * Blocks until the user dismisses it; the null parent makes the dialog use a default frame.
	 */
	public static void showMessage(String msg){
		JOptionPane.showMessageDialog(null, msg, "Xray Installer", JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	 /**
	  * Stores its result in appData instead of returning it; e.g. on Windows with APPDATA set and
	  * the name "minecraft", it becomes <APPDATA>/.minecraft. Solaris and Unknown leave
	  * workingDirectory null, so appData becomes null.
	  */
	 public static void getWorkingDirectory(String applicationName)
	  {
	    String userHome = System.getProperty("user.home", ".");
	    File workingDirectory = null;
	    switch (getPlatform())
	    {
	    case Windows: 
	      String applicationData = System.getenv("APPDATA");
	      if (applicationData != null) {
	        workingDirectory = new File(applicationData, "." + applicationName + '/');
	      } else {
	        workingDirectory = new File(userHome, '.' + applicationName + '/');
	      }
	      break;
	    case Mac: 
	      workingDirectory = new File(userHome, "Library/Application Support/" + applicationName);
	      break;
	    case Linux: 
	      workingDirectory = new File(userHome, '.' + applicationName + '/');
	      break;
	    default: 
	      // other platforms leave the directory unset
	      break;
	    }
	    System.out.println(workingDirectory);
	  appData = workingDirectory;
	  }

	  public static OS getPlatform()
	  {
	    // Checks run in order and the first matching substring wins; e.g. "Windows 10" lowercases
	    // to "windows 10" and matches "win".
	    String osName = System.getProperty("os.name").toLowerCase();
	    if (osName.contains("win")) {
	      return OS.Windows;
	    }
	    if (osName.contains("mac")) {
	      return OS.Mac;
	    }
	    if (osName.contains("solaris")) {
	      return OS.Solaris;
	    }
	    if (osName.contains("sunos")) {
	      return OS.Solaris;
	    }
	    if (osName.contains("linux")) {
	      return OS.Linux;
	    }
	    // A generic unix name maps to Linux, so it gets the home-folder layout in
	    // getWorkingDirectory.
	    if (osName.contains("unix")) {
	      return OS.Linux;
	    }
	    return OS.Unknown;
	  }
	  
	  /**
	   * Makes sure a profile named TheSimpleXrayMod<version> exists, points it at the installed
	   * version and selects it, then rewrites the whole launcher file.
	   */
	  private static void updateLauncherJson()
			    throws IOException, ParseException
			  {
		  
		  String lastVersionId = "";
		  // OptiFine installs launch the OptiFine version whose jar was replaced; plain ones
		  // launch the new xray folder.
		  if(Gui.isInstallingWithOptifine){
			  lastVersionId = Gui.optifineName;
		  }else{
			  lastVersionId = "xray" + minecraftVersion;
		  }
		  
			 
			  
			    String profileName = "TheSimpleXrayMod" + minecraftVersion;
			    
			    File fileJson = new File(GenericUtils.appData, "launcher_profiles.json");
			    String json = readFile(fileJson);
			    
			    JSONParser parser = new JSONParser();
			    JSONObject root = (JSONObject)parser.parse(json);
			    // A missing profiles key makes the next get throw NullPointerException, which the
			    // caller reports as a failed install.
			    JSONObject profiles = (JSONObject)root.get("profiles");
			    JSONObject profile = (JSONObject)profiles.get(profileName);
			    // An existing profile keeps its other settings; only lastVersionId is changed.
			    if (null == profile)
			    {
			      profile = new JSONObject();
			      profile.put("name", profileName);
			      profiles.put(profileName, profile);
			    }
			    profile.put("lastVersionId", lastVersionId);
			    root.put("selectedProfile", profileName);
			    
			    // Truncates and rewrites the file as UTF-8, matching readFile's default; the
			    // finally closes the stream even if writing fails.
			    Writer fileWriter = new OutputStreamWriter(new FileOutputStream(fileJson), "UTF-8");
			    try {
			    JSONWriter writer = new JSONWriter(fileWriter);
			    writer.writeObject(root);
			    fileWriter.flush();
			    } finally {
			    fileWriter.close();
			    }
			  }
	  
	  /**
	   * Joins lines with "\n", so CRLF endings become LF and non-empty content always ends with a
	   * newline.
	   */
	  public static String readFile(File file, String encoding) throws IOException {
		    FileInputStream fileStream = new FileInputStream(file);
		    InputStreamReader reader = new InputStreamReader(fileStream, encoding);
		    BufferedReader br = new BufferedReader(reader);
		    StringBuffer sb = new StringBuffer();
		    try {
		    while (true) {
		      String line = br.readLine();
		      if (line == null) {
		        break;
		      }
		      sb.append(line);
		      sb.append("\n");
		    }
		    } finally {
		    // Closing br also closes the reader and stream beneath it; the later closes then have
		    // no effect.
		    br.close();
		    reader.close();
		    fileStream.close();
		    }
		    return sb.toString();
		  }
	  
	  public static String readFile(File file)
			    throws IOException
			  {
			    return readFile(file, "UTF-8");
			  }
	  
	  /**
	   * Launcher data folder; it holds a placeholder until getWorkingDirectory replaces it.
	   */
	  public static File appData = new File("");
	  
	  
}
