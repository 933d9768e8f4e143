/*
 * Opens the installer window, then shows a notice that installing needs an internet connection.
 */
package me.peltevik.xrayinstaller;

public class Installer {
	
	
	public static void main(String[] args) {
		Gui gui = new Gui();
		gui.setupGui();
		
		GenericUtils.showMessage("Warning: An active internet connection is required to install.");
	}
}
