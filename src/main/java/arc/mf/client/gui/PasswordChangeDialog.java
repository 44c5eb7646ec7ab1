/*
 * A modal Swing dialog that collects a new password twice plus the current password, and reports
 * how it was closed and what new password was entered. The constructor builds the layout and
 * attaches listener objects, each handed this dialog. The public static helpers give those objects
 * access to the private fields and to updateButtonState, which decides whether Change is enabled.
 * Closing goes through setActionAndClose, which records an Action and disposes the window. Since
 * the dialog is modal, a caller's setVisible(true) returns only after that, and the caller can
 * then read action and getNewPassword.
 */
package arc.mf.client.gui;

import app.core.DateTemplateFormatter;
import app.core.DialogDocumentListener;
import app.core.DialogWindowCloser;
import app.core.CancelButtonListener;
import app.core.ChangeButtonListener;
import app.core.FieldFocusListener;
import app.core.FieldKeyListener;
import app.core.FirstFieldFocusListener;
import app.core.MessageSink;
import app.core.NoOpActionListener;
import app.core.PasswordProgressBarUI;
import app.core.ReadBuffer;
import app.core.SecondDocumentListener;
import app.core.SecondFieldFocusListener;
import app.core.ThirdDocumentListener;
import app.core.ThirdFieldFocusListener;
import app.core.WindowActivationListener;
import app.core.WindowUtils;
import app.core.ErrorLog;
import arc.exception.FailureInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public final class PasswordChangeDialog extends JDialog {

    /**
     * A single shared slot, written only by setInstance; the constructor does not fill it, so it
     * stays null until something calls setInstance.
     */
    private static PasswordChangeDialog instance = null;
    private JFrame owner;
    public JPasswordField currentPasswordField;
    private JPasswordField newPasswordField;
    private JPasswordField confirmPasswordField;
    public JProgressBar strengthBar;
    /**
     * Stays null until setActionAndClose runs, which happens when the window is closed (CANCEL) or
     * through closeWithAction.
     */
    public PasswordChangeDialog.Action action = null;
    public JTextArea messageArea;
    private JLabel capsLockLabel;
    public JButton changeButton;
    /**
     * Captured in the constructor before the wait cursor is set, and put back on the owner at the
     * end of setVisible.
     */
    private Cursor previousCursor;
    /**
     * Raw list created on the first addListener; while it is null, notifyListeners does nothing.
     */
    public List listeners;
    /**
     * While false, updateButtonState keeps Change and Current disabled. Nothing in this class sets
     * it, so it has to be set true from outside before the fields can ever enable Change.
     */
    public boolean validationEnabled = false;

    /**
     * Duplicates are kept, so a sink added twice receives each notification twice.
     */
    public final void addListener(MessageSink listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * The bar runs from 0 to 100, and its model clamps values outside that range. The message is
     * drawn on the bar because string painting is on.
     */
    public final void setStrength(final int strength, final String message) {
        strengthBar.setValue(strength);
        strengthBar.setString(message);
    }

    @Override
    public final void setVisible(final boolean visible) {

        // Centres the dialog against the owner before it is shown.
        WindowUtils.centerWindow(owner, this, 4);
        // Enter fires Change, but only while updateButtonState has it enabled.
        getRootPane().setDefaultButton(changeButton);

        /* clear password fields
         */
        newPasswordField.setText("");
        // The fields are cleared on every call, whether showing or hiding, so a reused dialog
        // never opens with old text. Read getNewPassword before calling this again.
        confirmPasswordField.setText("");
        currentPasswordField.setText("");

        // The dialog is modal, so with visible true this call blocks until the dialog is closed.
        // The message reset and cursor restore below therefore run after it is gone.
        super.setVisible(visible);
        messageArea.setText("");
        messageArea.setToolTipText("");
        // The owner check matters here even though the constructor already dereferenced owner.
        if (owner != null) {
            owner.setCursor(previousCursor);
        }

    }

    private static boolean readCapsLockState() {
        try {
            // Platforms without caps lock support throw UnsupportedOperationException. Catching
            // Throwable turns that, or any other failure, into false, so no warning is shown.
            return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (Throwable t) {
            return false;
        }
    }

    public final void setCapsLockWarning(boolean on) {
        if (on) {
            // The label is emptied rather than hidden, so its fixed 20-pixel row in the message
            // pane keeps the layout steady.
            capsLockLabel.setText("CAPS LOCK ON");
        } else {
            capsLockLabel.setText("");
        }
    }

    public static void setInstance(PasswordChangeDialog passwordChangeDialog) {
        instance = passwordChangeDialog;
    }

    public static PasswordChangeDialog getInstance() {
        return instance;
    }

    private void setActionAndClose(PasswordChangeDialog.Action action) {
        // The action is stored before dispose, so code resuming after the modal setVisible already
        // sees it.
        this.action = action;
        dispose();
    }

    public final void clearMessage() {
        messageArea.setText("");
        // A null tooltip removes the tooltip entirely, unlike the empty string that setVisible
        // uses.
        messageArea.setToolTipText(null);
    }

    public final void showFailure(FailureInfo details) {
        messageArea.setText(details.summary);

        String longMessage = details.detail;
        // Long details become an HTML tooltip fixed at 400px wide so Swing wraps them, with
        // newlines turned into line breaks. Details of 30 characters or fewer are shown as plain
        // text. A null detail leaves no tooltip.
        if (longMessage != null && longMessage.length() > 30) {

            // replaceAll treats the pattern as a regex that matches line feeds only. For example,
            // "a\nb" becomes "a<br/>b", while a carriage return in "\r\n" stays in place.
            longMessage = longMessage.replaceAll("\n", "<br/>");
            longMessage = "<html><p style=\"width: 400px\">" + longMessage + "</p></html>";

        }

        messageArea.setToolTipText(longMessage);
    }

    /**
     * True only when both New and Confirm hold at least one character. The Current field is not
     * checked here.
     */
    private boolean areNewPasswordsFilled() {
        char[] newPassword = newPasswordField.getPassword();
        char[] confirmPassword = confirmPasswordField.getPassword();
        if (newPassword == null || newPassword.length == 0) {
            return false;
        }
        if (confirmPassword == null || confirmPassword.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Compares char by char without building Strings. Two empty fields count as matching (both
     * lengths are 0), as do two null arrays.
     */
    private boolean newPasswordsMatch() {
        char[] newPassword = newPasswordField.getPassword();
        char[] confirmPassword = confirmPasswordField.getPassword();
        if (newPassword == null) {
            if (confirmPassword == null) {
                return true;
            } else {
                return false;
            }
        } else {
            if (confirmPassword == null) {
                return false;
            }
        }
        // both are non-null password arrays
        if (newPassword.length != confirmPassword.length) {
            return false;
        }
        for (int i = 0; i < newPassword.length; i++) {
            if (newPassword[i] != confirmPassword[i]) {
                return false;
            }
        }
        return true;
    }

    private boolean isCurrentPasswordFilled() {
        char[] currentPassword = currentPasswordField.getPassword();
        if (currentPassword == null || currentPassword.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * The gates run in a fixed order: the validation flag, both new fields filled, the fields
     * matching, then Current filled. Every failure before Current is enabled also empties Current,
     * so editing a new password forces the current one to be retyped. For example, New "abc" and
     * Confirm "abd" set the mismatch message and disable Change. The mismatch text is only cleared
     * when a later call gets past the match check.
     */
    public void updateButtonState() {

      if (validationEnabled == false) {
         changeButton.setEnabled(false);
         currentPasswordField.setEnabled(false);
         currentPasswordField.setText("");
         return;
      }


        if (areNewPasswordsFilled() == false) {
            changeButton.setEnabled(false);
            currentPasswordField.setEnabled(false);
            currentPasswordField.setText("");
            return;
        }
        if (newPasswordsMatch() == false) {
            messageArea.setText("New passwords do not match");
            changeButton.setEnabled(false);
            currentPasswordField.setEnabled(false);
            currentPasswordField.setText("");
            return;
        }
        // Reached only when both new fields are filled and equal, which is the point where Current
        // becomes usable.
        messageArea.setText("");
        currentPasswordField.setEnabled(true);
        if (isCurrentPasswordFilled() == false) {
            changeButton.setEnabled(false);
            return;
        }
        changeButton.setEnabled(true);
    }

    /**
     * Called after setVisible(true) to get the new password, if any.
     *
     * @return String Or null if the new password field is empty.
     */
    public final String getNewPassword() {
        // getPassword returns a fresh array, and the String built from it is a separate copy.
        char[] password = newPasswordField.getPassword();
        if (password == null || password.length == 0) {
            return null;
        }
        return new String(password);
    }

    /**
     * The owner's cursor stays on wait from here until setVisible restores the cursor captured
     * below.
     */
    public PasswordChangeDialog(JFrame owner, String title, Icon icon, String message) {
        
        // true makes the dialog modal, which is what lets setVisible(true) block until the dialog
        // closes.
        super(owner, true);

        this.owner = owner;
        // The owner must be non-null because it is dereferenced here.
        previousCursor = owner.getCursor();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        setTitle(title);
        setResizable(false);
        // Any Throwable thrown while building is logged and construction carries on.
        try {
            Container dialogPane = getContentPane();
            {
                JPanel content = new JPanel(new BorderLayout());
                {
                    JPanel controls = new JPanel(new BorderLayout());
                    controls.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(4, 4, 4, 4)));
                    {
                        // Each of the four blocks below adds one child to this panel: header,
                        // passwords, strength bar and message pane. That order has to match the
                        // 4-row, 1-column grid laid out at the end.
                        JPanel input = new JPanel(new SpringLayout());

                        // -------- begin header ------------------------

                        {
                            // the header is built without an icon
                            Icon headerIcon = null;
                            JPanel header = new JPanel(new BorderLayout());
                            header.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createEtchedBorder(),
                                BorderFactory.createEmptyBorder(4,4,4,4)));
                            {
                                // headerIcon is null just above, so the header holds only the
                                // message label.
                                if (headerIcon != null) {
                                    JPanel iconArea = new JPanel(new BorderLayout());
                                    iconArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                                    {
                                        iconArea.add(new JLabel(headerIcon),
                                                BorderLayout.NORTH);
                                    }
                                    header.add(iconArea, BorderLayout.WEST);
                                }
                                header.add(new JLabel(message), BorderLayout.CENTER);
                            }
                            input.add(header);
                        }

                        // -------- end header ------------------------


                        // -------- begin password area ---------------

                        {
                            JPanel passwords = new JPanel(new SpringLayout());
                            passwords.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createEtchedBorder(),
                                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
                            {
                                // Label and field are added in pairs, so the 3-row, 2-column grid
                                // puts the labels in the left column. Reordering these adds would
                                // misalign the grid.
                                passwords.add(new JLabel("New"));
                                {
                                    // The 8 sets the preferred width in columns, not a length
                                    // limit.
                                    newPasswordField = new JPasswordField(8);
                                    passwords.add(newPasswordField);
                                    newPasswordField.addFocusListener(new FirstFieldFocusListener(this));
                                    newPasswordField.addActionListener(new NoOpActionListener(this));
                                    // Each field gets its own focus and document listener. All
                                    // three also share the focus and key listeners added at the
                                    // end of the constructor.
                                    newPasswordField.getDocument()
                                        .addDocumentListener(new SecondDocumentListener(this));
                                }
                                passwords.add(new JLabel("Confirm"));
                                {
                                    confirmPasswordField = new JPasswordField(8);
                                    passwords.add(confirmPasswordField);
                                    confirmPasswordField.addFocusListener(new SecondFieldFocusListener(this));
                                    confirmPasswordField.getDocument()
                                        .addDocumentListener(new ThirdDocumentListener(this));
                                }
                                passwords.add(new JLabel("Current"));
                                {
                                    currentPasswordField = new JPasswordField(8);
                                    passwords.add(currentPasswordField);
                                    currentPasswordField.addFocusListener(new ThirdFieldFocusListener(this));
                                    currentPasswordField.getDocument()
                                        .addDocumentListener(new DialogDocumentListener(this));
                                    // Starts disabled. updateButtonState enables it only after New
                                    // and Confirm are filled and match.
                                    currentPasswordField.setEnabled(false);
                                }
                                DateTemplateFormatter.makeCompactGrid(passwords, 
                                  // rows
                                  3,
                                  // columns
                                  2, 
                                  // initX
                                  0, 
                                  // initY, 
                                  0, 
                                  // xPad, 
                                  8, 
                                  // yPad
                                  4);
                            }
                            input.add(passwords);
                        }

                        // -------- end of password area -------------------

                        // -------- begin strength area -------------------

                        {
                            // This 0 to 100 range is the scale setStrength writes into.
                            strengthBar = new JProgressBar(0, 100);
                            // A custom UI that is handed this dialog draws the bar.
                            strengthBar.setUI(new PasswordProgressBarUI(this));
                            strengthBar.setBorder(BorderFactory.createTitledBorder("Strength:"));
                            strengthBar.setPreferredSize(new Dimension(100, 32));
                            strengthBar.setFont(strengthBar.getFont().deriveFont(10f));
                            strengthBar.setValue(0);
                            strengthBar.setStringPainted(true);
                            strengthBar.setString("");
                        }
                        input.add(strengthBar);

                        // -------- end of strength area -------------------

                        // -------- begin message area ----------------------

                        {
                            JPanel messagePane = new JPanel(new BorderLayout());
                            // The 64-pixel pane holds the 20-pixel caps lock label above the
                            // 44-pixel message area.
                            messagePane.setPreferredSize(new Dimension(100, 64));
                            {
                                capsLockLabel = new JLabel();
                                capsLockLabel.setForeground(Color.RED);
                                capsLockLabel.setFocusable(false);
                                capsLockLabel.setFont(capsLockLabel.getFont()
                                    .deriveFont(11f)
                                    .deriveFont(Font.BOLD));
                                capsLockLabel.setPreferredSize(new Dimension(100, 20));

                                messagePane.add(capsLockLabel, BorderLayout.NORTH);
                            }
                            {
                                messageArea = new JTextArea();
                                messageArea.setEditable(false);
                                messageArea.setForeground(Color.RED);
                                messageArea.setFocusable(false);
                                messageArea.setMinimumSize(new Dimension(400, 44));
                                messageArea.setPreferredSize(new Dimension(400, 44));
                                messageArea.setWrapStyleWord(true);
                                messageArea.setLineWrap(true);
                                // A null background makes the area take its parent's colour, so it
                                // reads as a label rather than an input box.
                                messageArea.setBackground(null);

                                messagePane.add(messageArea, BorderLayout.CENTER);
                            }
                            input.add(messagePane);
                        }

                        // -------- end message area ------------------

                        DateTemplateFormatter.makeCompactGrid(input, 
                          // rows, 
                          4, 
                          // columns, 
                          1, 
                          // initX, 
                          0, 
                          // initY, 
                          0, 
                          // xPad, 
                          0, 
                          // yPad
                          2);
                        controls.add(input, BorderLayout.CENTER);
                    }
                    content.add(controls, BorderLayout.CENTER);
                }
                {
                    JPanel buttons = new JPanel();
                    {
                        // A one-row, two-column grid gives both buttons the same width.
                        JPanel buttonPane = new JPanel(new GridLayout(1, 2));
                        {
                            changeButton = new JButton("Change");
                            changeButton.addActionListener(new ChangeButtonListener(this));
                            // Starts disabled, and only updateButtonState turns it on.
                            changeButton.setEnabled(false);
                            buttonPane.add(changeButton);
                        }
                        {
                            JButton cancelButton = new JButton("Cancel");
                            cancelButton.addActionListener(new CancelButtonListener(this));
                            buttonPane.add(cancelButton);
                        }
                        buttons.add(buttonPane);
                    }
                    content.add(buttons, BorderLayout.SOUTH);
                }
                dialogPane.add(content);
            }
        } catch (Throwable e) {
            ErrorLog.logError(e);
        }

        // Closing the window through the frame ends up in onWindowClosing, which records CANCEL.
        // Activation updates the caps lock warning and focus.
        addWindowListener(new DialogWindowCloser(this));
        addWindowListener(new WindowActivationListener(this));

        // The layout is packed after all content is added, so the fixed preferred sizes above
        // decide the dialog size.
        pack();

        this.owner = owner;
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A single focus listener and a single key listener are shared by all three fields.
        FieldFocusListener focusListener = new FieldFocusListener(this);
        FieldKeyListener keyListener = new FieldKeyListener(this);
        currentPasswordField.addFocusListener(focusListener);
        currentPasswordField.addKeyListener(keyListener);
        newPasswordField.addFocusListener(focusListener);
        newPasswordField.addKeyListener(keyListener);
        confirmPasswordField.addFocusListener(focusListener);
        confirmPasswordField.addKeyListener(keyListener);

    }

    public static void onWindowClosing(PasswordChangeDialog dialog, WindowEvent event) {
        // Closing the window counts as a cancel.
        dialog.setActionAndClose(PasswordChangeDialog.Action.CANCEL);
    }

    /**
     * Deliberately empty. It serves as the action for Enter in the New field, so pressing Enter
     * there triggers nothing extra.
     */
    public static void noOpAction(PasswordChangeDialog dialog) {}

    /**
     * Static accessors like this one let the listener objects reach the private fields.
     */
    public static JPasswordField getNewPasswordField(PasswordChangeDialog dialog) {
        return dialog.newPasswordField;
    }

    // passes the new password to every registered listener
    public static void notifyListeners(PasswordChangeDialog dialog) {
        if (dialog.listeners != null) {
            for (MessageSink listener : (List<MessageSink>) dialog.listeners) {
                // Each sink gets its own String, built from a fresh read of the New field.
                listener.accept(new String(dialog.newPasswordField.getPassword()));
            }
        }
    }

    public static JPasswordField getConfirmPasswordField(PasswordChangeDialog dialog) {
        return dialog.confirmPasswordField;
    }

    public static void refreshButtonState(PasswordChangeDialog dialog) {
        // Entry point for listeners to recompute the Change and Current state after a field
        // changes.
        dialog.updateButtonState();
    }

    public static JPasswordField getCurrentPasswordField(PasswordChangeDialog dialog) {
        return dialog.currentPasswordField;
    }

    public static void closeWithAction(PasswordChangeDialog dialog, PasswordChangeDialog.Action action) {
        // Lets outside listeners end the dialog with a chosen Action, such as CHANGE or CANCEL.
        dialog.setActionAndClose(action);
    }

    public static boolean isCapsLockOn() {
        // Returns false whenever the platform cannot report the key state.
        return readCapsLockState();
    }

    /**
     * Each time the dialog comes up, typing starts in the New field and the caps lock warning is
     * current.
     */
    public static void onWindowActivated(PasswordChangeDialog dialog) {
        // The warning is refreshed and focus returned to New on every activation, not only the
        // first.
        dialog.setCapsLockWarning(readCapsLockState());
        dialog.newPasswordField.requestFocusInWindow();
    }

    /**
     * How the dialog was closed.
     */
    public enum Action {
        /**
         * CANCEL covers both the window close and the Cancel path, while CHANGE is recorded by
         * whichever listener confirms.
         */
        CANCEL, CHANGE
    }
}
