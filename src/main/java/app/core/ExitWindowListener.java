package app.core;

/**
 * Window Listener for the exit policy global to the application
 */
final class ExitWindowListener extends java.awt.event.WindowAdapter {
    private ExitFrame owner;
    
    /**
     * @param owner The parent ExitFrame
    */
    ExitWindowListener(ExitFrame owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * WindowClosing implementation
     * @param e The window event
    */
    @Override
    public final void windowClosing(java.awt.event.WindowEvent e) {
        ExitFrame $this = this.owner;
        
        String[] options = { "Yes", "No" };
        // Only "Yes" (index 0) exits. "No", or dismissing the dialog, returns another index and
        // the window stays open. "No" is the preselected button.
        if (0 == javax.swing.JOptionPane.showOptionDialog(
                $this, 
                "Do you wish to exit " + $this.appName + "?", 
                "Confirm exit",
                javax.swing.JOptionPane.DEFAULT_OPTION, 
                javax.swing.JOptionPane.QUESTION_MESSAGE, 
                null, 
                options, 
                options[1]))
            ProcessControl.exit(0);
    }
}
