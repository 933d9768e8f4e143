/*
 * Builds the installer window and starts an install when the button is pressed. setupGui first
 * resolves the launcher folder and scans versions, then fills the combo box with the paths it
 * found. An empty list makes selecting index 0 fail, which the window shows as a prompt to
 * download the game. On install, the handler derives OptiFine mode and the folder name from the
 * selected path into static fields that GenericUtils reads. It then runs the whole install on the
 * event thread and shows success or any exception in a dialog.
 */
package me.peltevik.xrayinstaller;

import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Gui implements ActionListener {
	
	JFrame frame;
	JPanel panel;
	JButton install;
	JLabel title;
	JLabel info;
	JLabel select;

	/**
	 * Static so GenericUtils can read the selection; its items are absolute folder paths.
	 */
	static JComboBox versions;

	public void setupGui() {
		// Order matters: the folder must be set before scanning, and scanning must finish before
		// the combo box is built from the list.
		GenericUtils.getWorkingDirectory("minecraft");
		GenericUtils.getInstallableVersions();
		/* Install the look and feel */
		
		try {
			UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		/* Setup the components */
		versions = new JComboBox(GenericUtils.installableVersions.toArray());
		versions.addActionListener(this);

		frame = new JFrame();
		panel = new JPanel();
		install = new JButton("Install");
		install.addActionListener(this);
		title = new JLabel("Xray Mod Installer (" + GenericUtils.xrayVersion + ")");
		
		
		
		info = new JLabel("Minecraft version: " + GenericUtils.minecraftVersion + ", Installer version: "
				+ GenericUtils.installerVersion);

		select = new JLabel("Please select a version of Minecraft to install the xray mod to: ");

		/* Set appearance of the components */

		title.setFont(panel.getFont().deriveFont(36f));
	
		
		

	
		

		try {
			// Throws IllegalArgumentException when no version was found; the catch shrinks the
			// title and turns it into a download prompt.
			versions.setSelectedIndex(0);
		} catch (Exception e) {
			e.printStackTrace();

			title.setFont(panel.getFont().deriveFont(25f));
			title.setText(
					"Please download Minecraft " + GenericUtils.minecraftVersion);
		}

		install.setPreferredSize(new Dimension(350, 125));

		/* Add the components */
		
		frame.add(panel);

		panel.add(title);
		panel.add(info);
		panel.add(install);
		panel.add(select);
		panel.add(versions);
		
		/* Settings for the frame */
		frame.setTitle("");
		frame.setVisible(true);
		frame.setSize(500, 300);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Set by actionPerformed before each install and read by GenericUtils during that install.
	 */
	public static String optifineName = "";
	public static boolean isInstallingWithOptifine = false; 
	@Override
	public void actionPerformed(ActionEvent event) {
		
		
		if (event.getSource() == install) {
			try{
			
			
			 // Any path containing "optifine" in any case counts, e.g. a folder named
			 // 1.8_OptiFine_HD; its last path element is used as the folder and jar name.
			 if(versions.getSelectedItem().toString().toLowerCase().contains("optifine")){
				 isInstallingWithOptifine = true;
				 
				 optifineName = new File(versions.getSelectedItem().toString()).getName();
				 System.out.println(optifineName);
			 } else {
				 isInstallingWithOptifine = false;
			 }
			 
			 System.out.println("Attempting install.");
			 
			 GenericUtils u = new  GenericUtils();
		
			 GenericUtils.showMessage("Installation started. Do not exit the program. Please click 'OK' to continue with installation.");
				// Runs on the event thread, so the window does not respond until the install
				// returns or throws.
				u.extractSelectedVersionAndInstallTheXrayModThenZipItBackUpAndRenameItToDotJarAndCreateANewVersion();
				
				System.out.println("Installation successful!");
				GenericUtils.showMessage(isInstallingWithOptifine ? "Optifine " + optifineName + " installation successful!" : "Installation successful!");
		
			 
			 

			}catch(Exception e){
				e.printStackTrace();
				GenericUtils.showMessage("Install failed. Please post a reply on the forum with the following info: " + e.toString());

				
			}

		}

		if (event.getSource() == versions) {
			versions.setSelectedItem(event);
			System.out.println("Switched version: " + event.toString());
			

		}
	}

}
