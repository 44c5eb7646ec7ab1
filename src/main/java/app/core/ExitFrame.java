/*
 * Sets up a top-level frame whose closing is confirmed by the user, and which is sized to half the
 * screen and centred when packed. The constructor asks the platform desktop through reflection to
 * disable sudden termination and to close all windows on quit. It then hands window-close handling
 * to an ExitWindowListener, which reads appName for its prompt.
 */
package app.core;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.lang.reflect.Method;

/**
 * Main frame for setting the exit policy of the frame
 */
public class ExitFrame extends AppFrame {
    String appName;
    
    public ExitFrame(String appName) {
        super();
        
        this.appName = appName;

        // where supported, disable sudden termination and let quitting close all windows
        if (Utils.isDesktopSupported()) {
            // Any failure in the reflective lookups or invokes is caught and ignored, so the frame
            // is still built without the desktop settings.
            try {
                Object desktop = null;
                Method setQuitStrategy;
                
                Class<?> desktopclz = null, quitstgyclz = null;
                Method disableTermination = null, getDesktop = null;
                if ((desktopclz = Class.forName("java.awt.Desktop")) != null 
                        && (getDesktop = desktopclz.getMethod("getDesktop")) != null)
                {
                    desktop = getDesktop.invoke(null);
                    if ((disableTermination = desktopclz.getMethod("disableSuddenTermination")) != null)
                        disableTermination.invoke(desktop);    
                    
                    if ((quitstgyclz = Class.forName("java.awt.desktop.QuitStrategy")) != null
                            && (setQuitStrategy = desktopclz.getMethod("setQuitStrategy", quitstgyclz)) != null)
                        // reflective equivalent of Desktop.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS)
                        for (Object constant : quitstgyclz.getEnumConstants()) {
                            // The constant is matched by its name, because the enum type is only
                            // available reflectively here.
                            if (constant.toString().equals("CLOSE_ALL_WINDOWS")) {
                                setQuitStrategy.invoke(desktop, constant);
                                break;
                            }
                        } 
                }
            } catch (Throwable t) {
            }
        }
        
        // The frame does nothing itself on close, so the listener's dialog decides whether the
        // process exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ExitWindowListener(this));
    }
    
    @Override
    public void pack() {
        super.pack();

        // calculate centred location and set dimension to half of screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size set by pack is replaced. For example, on a 1920x1080 screen it becomes 960x540,
        // placed at (480, 270).
        Dimension $this = getSize();
        $this.width  = screenSize.width  / 2; 
        $this.height = screenSize.height / 2;  
        setSize($this);
        // The size is read back before centring, and Math.max keeps the location from going
        // negative.
        $this = getSize();
        setLocation(Math.max(0, (screenSize.width  - $this.width)  / 2), Math.max(0, (screenSize.height - $this.height) / 2) );        
    }
}
