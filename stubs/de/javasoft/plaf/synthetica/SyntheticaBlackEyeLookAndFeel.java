/* Stand-in for the commercial Synthetica "BlackEye" look and feel, which no registry serves:
 * the JDK's own Metal look and feel under that name, nothing more. */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaBlackEyeLookAndFeel extends MetalLookAndFeel {
}
