/*
 * Builds a modal Swing login dialog that gathers server, transport and port, trust options,
 * domain/user/password or a client certificate, proxy details and log settings across Login,
 * Trust, Proxy and Logging tabs. loadSettings fills the widgets and the servers list from the
 * "login" configuration node, and saveSettings writes that node back with the last used server
 * first. Widget listeners call back into updateLoginButton, updateTransportOptions,
 * loadCertificates, lookupProviders and showCertificateFields. Callers then read
 * buildConnectionSettings, getCredentials and getProxySettings. Methods that reshape the layout
 * pack through the static instance, so setInstance must be called before they run.
 */
package app.core;

import arc.exception.FailureInfo;
import arc.mf.client.SecurityRepositories;
import arc.mf.client.TransportType;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * The dialog is constructed modal on its parent frame, so showing it blocks the caller until
 * closeWithResult disposes it.
 */
public final class LoginDialog extends JDialog {
    /**
     * The constructor fixes this at 1. That value makes the domain row appear and steers
     * focusEmptyField toward the domain field.
     */
    private int loginMode;
    /**
     * The result read after the modal dialog returns. closeWithResult stores its argument here,
     * and cancelOnClose passes 2.
     */
    int exitCode;
    private JButton loginButton;
    JPanel serverPanel;
    JComboBox serverBox;
    JComboBox transportBox;
    JFormattedTextField portField;
    /**
     * getPlatformStore creates this lazily and caches it. It stays null on platforms other than
     * macOS and Windows.
     */
    private KeyStoreLoader platformStore;
    /**
     * Holds KeyStoreIdentity entries in the same order as the certBox items. loadCertificates
     * resets it to null and rebuilds it, so it is null whenever no identity was loaded.
     */
    private List identities;
    JComboBox certBox;
    JLabel certificateLabel;
    private JLabel domainLabel;
    JLabel providerLabel;
    JLabel userLabel;
    JLabel passwordLabel;
    JTextField domainField;
    DomainProviderLoader certLoader;
    JComboBox providerBox;
    JTextField userField;
    JPasswordField passwordField;
    JPanel loginPanel;
    /**
     * The current row count of the loginPanel grid. It is 2 for the user and password rows, 3 once
     * the domain row is added, and one more while updateProviders shows the provider row.
     */
    int rowCount;
    JCheckBox compressBox;
    JCheckBox proxyBox;
    JCheckBox alwaysTrustBox;
    private JLabel allowUntrustedLabel;
    JCheckBox useCertificatesBox;
    private JLabel certificatesLabel;
    private JRadioButton atermRadio;
    private JRadioButton javaRadio;
    private JLabel trustStoreLabel;
    private ButtonGroup trustGroup;
    JComboBox certSourceBox;
    JLabel fromLabel;
    /**
     * The certificate source loaded last. loadCertificates(true) compares against it to skip an
     * identical reload.
     */
    private String lastSource;
    private JTextField proxyServerField;
    JFormattedTextField proxyPortField;
    JTextField proxyUserField;
    JPasswordField proxyPasswordField;
    private JCheckBox rememberBox;
    JTextField directoryField;
    JCheckBox enabledBox;
    JLabel messageLabel;
    private JLabel capsLockLabel;
    private JLabel trustMessageLabel;
    /**
     * Holds ChoiceItem entries in the same order as the addresses in serverBox. saveSettings moves
     * the current server to index 0.
     */
    List servers;
    private JFrame owner;
    /**
     * The owner's cursor from before the constructor switched it to the wait cursor.
     * setDialogState puts it back.
     */
    private Cursor savedCursor;

    /**
     * A static handle that showCertificateFields and updateProviders use to pack the dialog. It is
     * null until setInstance is called.
     */
    static LoginDialog instance = null;

    /**
     * parent must not be null, because its cursor is saved and replaced with the wait cursor at
     * the end. The widget tree is built inside one try block, so a failure part way through is
     * printed and logged, and the dialog is still packed with whatever had been built.
     */
    public LoginDialog(final int mode, final javax.swing.JFrame parent, final String title, final javax.swing.Icon icon, final String message) {
        super(parent, true);
        // These labels are kept in fields because showCertificateFields and updateProviders remove
        // and re-add them later.
        certificateLabel = new JLabel("Certificate");
        domainLabel = new JLabel("Domain");
        providerLabel = new JLabel("Provider");
        new JLabel("Login Method");
        userLabel = new JLabel("User");
        passwordLabel = new JLabel("Password");
        fromLabel = new JLabel("From");
        this.setTitle(title);
        this.setResizable(false);
        // With loginMode set to 1 here, the domain label and field below are always added to the
        // login grid.
        this.loginMode = 1;
        try {
            final Container ct = this.getContentPane();

            final JPanel pnMain = new JPanel(new BorderLayout());
            final JPanel pMid = new JPanel(new BorderLayout());
            pMid.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            final JPanel contentPanel = new JPanel(new SpringLayout());
            final JPanel pTitle = new JPanel(new BorderLayout());
            pTitle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            // The title panel is built without an icon; the icon argument is not shown.
            final Icon titleIcon = null;
            if (titleIcon != null) {
                final JPanel pIcon = new JPanel(new BorderLayout());
                pIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                pIcon.add(new JLabel(titleIcon), "North");
                pTitle.add(pIcon, "West");
            }
            pTitle.add(new JLabel(message), "Center");
            contentPanel.add(pTitle);
            final JTabbedPane tb = new JTabbedPane();
            final JPanel pnLogin = new JPanel(new SpringLayout());
            (this.serverPanel = new JPanel(new SpringLayout())).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            // serverPanel starts as a four-row, two-column grid. showCertificateFields appends the
            // certificate source and certificate rows to make six.
            final JPanel pConn = this.serverPanel;
            pConn.add(new JLabel("Server"));
            this.serverBox = new JComboBox();
            this.serverBox.setPreferredSize(new Dimension(100, 20));
            this.serverBox.setEditable(true);
            this.serverBox.setToolTipText("The host name or IP address of the Mediaflux server");
            this.serverBox.addItemListener(new ProfileSelectionListener(this));
            pConn.add(this.serverBox);
            final JPanel pPort = new JPanel(new SpringLayout());
            pConn.add(new JLabel("Transport"));
            // These three labels are the strings buildConnectionSettings maps to TransportType and
            // updateTransportOptions compares against "HTTPS".
            this.transportBox = new JComboBox(new String[] { "HTTP", "HTTPS", "TCP/IP" });
            this.transportBox.setToolTipText("Controls the network transport to use.");
            this.transportBox.addItemListener(new ProtocolSelectionListener(this));
            pPort.add(this.transportBox);
            pPort.add(new JLabel("Port"));
            // The port formatter accepts integers only, with no grouping separators and at most
            // six digits, so 8443 shows as "8443" rather than "8,443".
            final NumberFormat pf = NumberFormat.getIntegerInstance();
            pf.setMaximumIntegerDigits(6);
            pf.setParseIntegerOnly(true);
            pf.setGroupingUsed(false);
            this.portField = new JFormattedTextField(pf);
            this.portField.setColumns(4);
            this.portField.setToolTipText("Server port number");
            // The default of 80 pairs with HTTP, which is the first entry and therefore the
            // initial selection of transportBox.
            this.portField.setText("80");
            this.portField.addFocusListener(new FocusSelectAllListener2(this));
            pPort.add(this.portField);
            // Each makeCompactGrid call here gets row and column counts whose product equals the
            // number of children added to that panel. Here pPort holds the transport box, the Port
            // label and the port field: 1 by 3.
            DateTemplateFormatter.makeCompactGrid(pPort, 1, 3, 0, 0, 8, 0);
            pConn.add(pPort);
            pConn.add(new JLabel("Compress"));
            this.compressBox = new JCheckBox();
            this.compressBox.setMargin(new Insets(0, -2, 0, 0));
            this.compressBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.compressBox.setIconTextGap(16);
            this.compressBox.setToolTipText("Use for low-bandwith connections - compresses XML data.");
            // pTrust fills the single grid cell beside the Compress label. It holds the compress
            // box, followed by the Proxy and Allow Untrusted label/checkbox pairs, which gives
            // five cells.
            final JPanel pTrust = new JPanel(new SpringLayout());
            pTrust.add(this.compressBox);
            pTrust.add(new JLabel("Proxy"));
            this.proxyBox = new JCheckBox();
            this.proxyBox.setMargin(new Insets(0, -2, 0, 0));
            this.proxyBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.proxyBox.setIconTextGap(16);
            this.proxyBox.setToolTipText("Use a proxy server for HTTP connections?");
            pTrust.add(this.proxyBox);
            pTrust.add(this.allowUntrustedLabel = new JLabel("Allow Untrusted"));
            this.alwaysTrustBox = new JCheckBox();
            this.alwaysTrustBox.setMargin(new Insets(2, 0, 2, 0));
            this.alwaysTrustBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.alwaysTrustBox.setIconTextGap(16);
            this.alwaysTrustBox.setToolTipText("Allow connection to a server that is not trusted?");
            pTrust.add(this.alwaysTrustBox);
            this.alwaysTrustBox.addItemListener(new ItemChangeListener(this));
            DateTemplateFormatter.makeCompactGrid(pTrust, 1, 5, 0, 0, 8, 0);
            pConn.add(pTrust);
            // certificatesLabel and useCertificatesBox are kept in fields so that
            // updateTransportOptions can enable them only for HTTPS.
            pConn.add(this.certificatesLabel = new JLabel("Use Certificates"));
            this.useCertificatesBox = new JCheckBox();
            this.useCertificatesBox.setMargin(new Insets(0, 0, 2, 0));
            this.useCertificatesBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.useCertificatesBox.setIconTextGap(16);
            this.useCertificatesBox.setToolTipText("<html>If checked, it enables use of certificates for establishing<br/>mutual trust with a server or for certificate authentication.<br/>Only enabled for HTTPS connections.</html>");
            this.useCertificatesBox.addItemListener(new CheckboxStateListener(this));
            pConn.add(this.useCertificatesBox);
            // Eight children give four label/control rows: server, transport with port, compress
            // with proxy and trust, and use certificates.
            DateTemplateFormatter.makeCompactGrid(pConn, 4, 2, 0, 0, 8, 2);
            // certSourceBox and certBox are built now but not added. showCertificateFields inserts
            // them into serverPanel when certificates are used. The three source strings added
            // below are the values loadCertificates compares against.
            this.certSourceBox = new JComboBox();
            this.certSourceBox.setPreferredSize(new Dimension(100, 20));
            this.certSourceBox.setEditable(false);
            this.certSourceBox.setToolTipText("Select the source for certificates.");
            this.certSourceBox.addItem("Aterm");
            this.certSourceBox.addItem("Keychain");
            this.certSourceBox.addItem("All");
            this.certSourceBox.addItemListener(new ItemStateRefreshListener(this));
            this.certBox = new JComboBox();
            this.certBox.setPreferredSize(new Dimension(100, 20));
            this.certBox.setEditable(false);
            this.certBox.setToolTipText("Select a certificate to authenticate with the HTTPs server");
            this.certBox.addItemListener(new ItemRefreshListener(this));
            pnLogin.add(this.serverPanel);
            (this.loginPanel = new JPanel(new SpringLayout())).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            final JPanel pnData = this.loginPanel;
            // Starts at 2 for the user and password rows. The domain row below raises it to 3.
            this.rowCount = 2;
            (this.domainField = new JTextField(8)).setToolTipText("The login domain");
            if (this.loginMode == 1) {
                pnData.add(this.domainLabel);
                this.domainField.addFocusListener(new FocusSelectAllListener(this));
                this.domainField.addKeyListener(new KeyReleaseRefreshListener(this));
                pnData.add(this.domainField);
                ++this.rowCount;
            }
            (this.providerBox = new JComboBox()).setEditable(false);
            // providerBox is not placed in the grid yet. updateProviders inserts its row only when
            // the domain yields providers.
            this.providerBox.setEnabled(true);
            this.providerBox.setToolTipText("Identity providers list for the selected domain");
            this.providerBox.setRenderer(new ChoiceRenderer(this, (byte)0));
            pnData.add(this.userLabel);
            (this.userField = new JTextField(8)).setToolTipText("Your user identifier");
            this.userField.addFocusListener(new FocusSelectFieldListener(this));
            this.userField.addKeyListener(new KeyReleaseUpdateListener(this));
            pnData.add(this.userField);
            pnData.add(this.passwordLabel);
            pnData.add(this.passwordField = new JPasswordField(8));
            this.passwordField.addFocusListener(new FocusSelectAreaListener(this));
            this.passwordField.addKeyListener(new KeyReleaseRecalcListener(this));
            DateTemplateFormatter.makeCompactGrid(pnData, this.rowCount, 2, 0, 0, 8, 4);
            pnLogin.add(this.loginPanel);
            DateTemplateFormatter.makeCompactGrid(pnLogin, 2, 1, 0, 0, 0, 2);
            tb.addTab("Login", pnLogin);
            final JPanel pnTrust = new JPanel(new SpringLayout());
            pnTrust.add(this.trustStoreLabel = new JLabel("Trust Store:"));
            (this.atermRadio = new JRadioButton("Use Aterm trust store", true)).setMargin(new Insets(0, 4, 2, 0));
            // atermRadio starts selected, so the group always has a selection for getTrustMode.
            // The action commands ATERM and JAVA are what getTrustMode returns and what
            // selectTrustMode matches stored trustStore values against.
            this.atermRadio.setActionCommand("ATERM");
            this.atermRadio.setHorizontalAlignment(SwingConstants.LEFT);
            this.atermRadio.addItemListener(new SecurityRepositoryListener(this));
            (this.javaRadio = new JRadioButton("Use System (Java) trust store")).setMargin(new Insets(0, 4, 2, 0));
            this.javaRadio.setActionCommand("JAVA");
            this.javaRadio.setHorizontalAlignment(SwingConstants.LEFT);
            this.javaRadio.addItemListener(new SecurityRepositoryAltListener(this));
            pnTrust.add(this.atermRadio);
            pnTrust.add(this.javaRadio);
            (this.trustGroup = new ButtonGroup()).add(this.atermRadio);
            this.trustGroup.add(this.javaRadio);
            // Three rows in one column: the Trust Store label, then the two radio buttons.
            DateTemplateFormatter.makeCompactGrid(pnTrust, 3, 1, 0, 0, 8, 2);
            final JPanel pnt = new JPanel(new BorderLayout());
            pnt.add(pnTrust, "North");
            tb.addTab("Trust", pnt);
            final JPanel pnProxy = new JPanel(new SpringLayout());
            final JPanel pProxy = new JPanel(new SpringLayout());
            pProxy.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            pProxy.add(new JLabel("Proxy Server"));
            pProxy.add(this.proxyServerField = new JTextField());
            this.proxyServerField.setEditable(true);
            this.proxyServerField.setToolTipText("The proxy server host name or IP address");
            pProxy.add(new JLabel("Proxy Server Port"));
            // This uses the same integer-only format as the server port. A field left blank makes
            // getProxyPort return -1.
            final NumberFormat pnpf = NumberFormat.getIntegerInstance();
            pnpf.setMaximumIntegerDigits(6);
            pnpf.setParseIntegerOnly(true);
            pnpf.setGroupingUsed(false);
            this.proxyPortField = new JFormattedTextField(pnpf);
            this.proxyPortField.setToolTipText("Server port number");
            this.proxyPortField.setColumns(4);
            this.proxyPortField.setText("");
            this.proxyPortField.addFocusListener(new FocusSelectTextListener(this));
            pProxy.add(this.proxyPortField);
            DateTemplateFormatter.makeCompactGrid(pProxy, 2, 2, 0, 0, 8, 4);
            pnProxy.add(pProxy);
            final JPanel pPass = new JPanel(new SpringLayout());
            pPass.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            pPass.add(new JLabel("Proxy User"));
            pPass.add(this.proxyUserField = new JTextField(8));
            this.proxyUserField.setToolTipText("User identifier required if authenticated by a proxy server.");
            this.proxyUserField.addFocusListener(new FocusSelectEntryListener(this));
            pPass.add(new JLabel("Proxy password"));
            pPass.add(this.proxyPasswordField = new JPasswordField(8));
            this.proxyPasswordField.addFocusListener(new FocusSelectValueListener(this));
            pPass.add(new JLabel("Remember Password"));
            // When checked, saveSettings writes the proxy password to the configuration.
            // loadSettings checks it again whenever a stored password is found.
            pPass.add(this.rememberBox = new JCheckBox());
            this.rememberBox.setMargin(new Insets(0, -2, 0, 0));
            this.rememberBox.setHorizontalAlignment(SwingConstants.LEFT);
            this.rememberBox.setIconTextGap(16);
            this.rememberBox.setToolTipText("Store the password for the user?");
            DateTemplateFormatter.makeCompactGrid(pPass, 3, 2, 0, 0, 8, 4);
            pnProxy.add(pPass);
            DateTemplateFormatter.makeCompactGrid(pnProxy, 2, 1, 0, 0, 0, 2);
            final JPanel pProxyExt = new JPanel(new BorderLayout());
            pProxyExt.add(pnProxy, "North");
            tb.addTab("Proxy", pProxyExt);
            final JPanel pnLogs = new JPanel(new SpringLayout());
            final JPanel pData = new JPanel(new SpringLayout());
            pData.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            pData.add(new JLabel("Directory"));
            final JPanel dd = new JPanel(new FlowLayout(0));
            this.directoryField = new JTextField(20);
            this.directoryField.setToolTipText("User identifier required if authenticated by a proxy server.");
            this.directoryField.getDocument().addDocumentListener(new LogDirectoryDocumentListener(this));
            dd.add(this.directoryField);
            final JButton lk = new JButton("..");
            lk.setPreferredSize(new Dimension(20, 20));
            lk.addActionListener(new LogDirectoryBrowseListener(this, pData));
            dd.add(lk);
            pData.add(dd);
            pData.add(new JLabel("Enabled"));
            pData.add(this.enabledBox = new JCheckBox());
            DateTemplateFormatter.makeCompactGrid(pData, 2, 2, 0, 0, 4, 4);
            pnLogs.add(pData);
            DateTemplateFormatter.makeCompactGrid(pnLogs, 1, 1, 0, 0, 0, 2);
            final JPanel pLogs = new JPanel(new BorderLayout());
            pLogs.add(pnLogs, "North");
            tb.addTab("Logging", pLogs);
            contentPanel.add(tb);
            // The status strip below the tabs puts the caps lock warning at top left and the
            // transport trust warning at top right. The failure message spans both columns
            // underneath.
            final JPanel lb = new JPanel(new GridBagLayout());
            lb.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            lb.setPreferredSize(new Dimension(100, 36));
            (this.capsLockLabel = new JLabel()).setForeground(Color.RED);
            this.capsLockLabel.setFocusable(false);
            this.capsLockLabel.setFont(this.capsLockLabel.getFont().deriveFont(11.0f).deriveFont(Font.BOLD));
            // gbc is reused for all three labels, so values set once, such as weightx 1.0, carry
            // over to the later labels unless overwritten.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.5;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            lb.add(this.capsLockLabel, gbc);
            (this.trustMessageLabel = new JLabel()).setForeground(Color.RED);
            this.trustMessageLabel.setFocusable(false);
            this.trustMessageLabel.setFont(this.trustMessageLabel.getFont().deriveFont(11.0f).deriveFont(Font.BOLD));
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weighty = 0.5;
            gbc.anchor = GridBagConstraints.NORTHEAST;
            lb.add(this.trustMessageLabel, gbc);
            (this.messageLabel = new JLabel()).setForeground(Color.RED);
            this.messageLabel.setFocusable(false);
            gbc.gridx = 0;
            gbc.gridy = 1;
            // gridwidth 2 lets the failure message run under both warnings. It is set last because
            // gbc is not reset afterwards.
            gbc.gridwidth = 2;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            lb.add(this.messageLabel, gbc);
            contentPanel.add(lb);
            // contentPanel stacks the title, the tabs and the status strip in one column.
            DateTemplateFormatter.makeCompactGrid(contentPanel, 3, 1, 0, 0, 0, 2);
            pMid.add(contentPanel, "Center");
            pnMain.add(pMid, "Center");
            final JPanel pBut = new JPanel();
            final JPanel pBoth = new JPanel(new GridLayout(1, 2));
            this.loginButton = new JButton("Login");
            this.loginButton.addActionListener(new ViewModeOneListener(this));
            pBoth.add(this.loginButton);
            final JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ViewModeTwoListener(this));
            pBoth.add(cancel);
            pBut.add(pBoth);
            pnMain.add(pBut, "South");
            ct.add(pnMain);
        }
        catch (Throwable t) {
            // Any Throwable during construction is logged and swallowed, so the constructor still
            // returns a dialog.
            t.printStackTrace();
            ErrorLog.logError(t);
        }
        this.addWindowListener(new WindowCloseHandler(this));
        this.addWindowListener(new WindowActivatedHandler(this));
        this.pack();
        this.owner = parent;
        // The wait cursor stays on the owner until setDialogState restores it after the modal
        // dialog closes.
        this.savedCursor = parent.getCursor();
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // servers starts empty. loadSettings fills it alongside serverBox.
        this.servers = new LinkedList();
        // These password listeners are registered in addition to the focus and key listeners added
        // while building the login grid.
        this.passwordField.addFocusListener(new FocusValidationListener(this));
        this.passwordField.addKeyListener(new KeyValidationListener(this));
    }

    /**
     * Queries the toolkit for a locking key state. Any Throwable, such as
     * UnsupportedOperationException on a platform that cannot report the state, yields false
     * instead of propagating.
     */
    static boolean isCapsLockOn() {
        try {
            return Toolkit.getDefaultToolkit().getLockingKeyState(20);
        }
        catch (Throwable t) {
            return false;
        }
    }

    /**
     * Stores the dialog that the layout methods pack through LoginDialog.instance.
     */
    public static void setInstance(final LoginDialog dlg) {
        LoginDialog.instance = dlg;
    }

    public static LoginDialog getInstance() {
        return LoginDialog.instance;
    }

    /**
     * Maps the transport label to a TransportType. "HTTP", "HTTPS" and "TCP/IP" are accepted; any
     * other value, including null when nothing is selected, throws RuntimeException. getPort
     * throws NumberFormatException if the port text is empty or not numeric. A certificate is
     * attached only when useCertificatesBox is checked, and it is whatever certBox holds, possibly
     * null. The timeout is always 10000.
     */
    public final ConnectionSettings buildConnectionSettings() {
        final ConnectionOptions builder = new ConnectionOptions();
        builder.setHostname(this.getServer()).setPort(this.getPort());
        final String transport = this.getTransport();
        TransportType sType;
        if ("HTTP".equals(transport)) {
            sType = TransportType.HTTP;
        }
        else if ("HTTPS".equals(transport)) {
            sType = TransportType.HTTPS;
        }
        else {
            if (!"TCP/IP".equals(transport)) {
                throw new RuntimeException("Unknown TransportType for " + transport);
            }
            sType = TransportType.TCPIP;
        }
        builder.setTransport(sType);
        builder.setTrustServer(this.alwaysTrustBox.isSelected());
        if (this.useCertificatesBox.isSelected()) {
            final KeyStoreIdentity policy = this.getSelectedCertificate();
            builder.setCertificate(policy);
        }
        final long timeout = 10000L;
        builder.setTimeout(timeout);
        return builder.build();
    }

    /**
     * Returns null unless isProxyConfigured holds. When the password field is blank, the password
     * passed on is an empty string, not null.
     */
    public final ServerEndpoint getProxySettings() {
        if (this.isProxyConfigured()) {
            return new ServerEndpoint(this.getProxyServer(), this.getProxyPort(), this.getProxyUser(), this.getProxyPassword());
        }
        return null;
    }

    /**
     * Builds the login name by prefixing the user with the selected provider's path, or with its
     * id in square brackets when the path is empty, unless the user already contains a colon. With
     * path "ldap" and user "bob" the name is "ldap:bob". With an empty path and id 7 it is
     * "[7]:bob". "corp:bob" is left as it is. With certificates enabled and one selected, the
     * certificate's alias and private key replace the name and password.
     */
    public final Credentials getCredentials() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        String lx = this.userField.getText();
        final AssetChoice provider = (AssetChoice)this.providerBox.getSelectedItem();
        String par = null;
        if (provider != null) {
            par = (StringJoiner.isNotEmpty(provider.path) ? provider.path : ("[" + provider.id + "]"));
        }
        if (!StringJoiner.isEmpty(par) && !lx.contains(":")) {
            lx = par + ":" + lx;
        }
        if (this.useCertificatesBox.isSelected()) {
            final KeyStoreIdentity certif = this.getSelectedCertificate();
            if (certif != null) {
                return new Credentials(null, this.domainField.getText(), certif.getAlias(), certif.getPrivateKey());
            }
        }
        return new Credentials(null, this.domainField.getText(), lx, this.getPassword());
    }

    /**
     * serverBox is editable, so the selected item can be text the user typed rather than a stored
     * address. The result is null when there is no item.
     */
    public final String getServer() {
        final Object item = this.serverBox.getSelectedItem();
        return (item == null) ? null : item.toString();
    }

    public final String getTransport() {
        return (String)this.transportBox.getSelectedItem();
    }

    /**
     * Checks only that the text is non-empty, not that it parses as a number.
     */
    private boolean isPortSet() {
        return !StringJoiner.isEmpty(this.portField.getText());
    }

    /**
     * Integer.parseInt throws NumberFormatException when the text is empty or not a plain integer.
     */
    public final int getPort() {
        return Integer.parseInt(this.portField.getText());
    }

    private String getCertSource() {
        return (String)this.certSourceBox.getSelectedItem();
    }

    private KeyStoreIdentity getSelectedCertificate() {
        return (KeyStoreIdentity)this.certBox.getSelectedItem();
    }

    /**
     * Returns null when certBox has no selection.
     */
    private String getSelectedAlias() {
        final KeyStoreIdentity selected = (KeyStoreIdentity)this.certBox.getSelectedItem();
        return (selected == null) ? null : selected.getAlias();
    }

    /**
     * An empty field yields null rather than "", so an empty field and a missing password read the
     * same to callers.
     */
    private String getPassword() {
        final char[] result = this.passwordField.getPassword();
        if (result == null) {
            return null;
        }
        if (result.length == 0) {
            return null;
        }
        return new String(result);
    }

    /**
     * True only when the proxy box is checked, the trimmed server text is non-empty and the port
     * text is not blank. A non-numeric port makes getProxyPort throw NumberFormatException.
     */
    public final boolean isProxyConfigured() {
        return !(!this.proxyBox.isSelected()) && this.getProxyServer() != null && this.getProxyPort() != -1;
    }

    /**
     * Returns the action command of the selected radio, ATERM or JAVA. atermRadio starts selected,
     * so a selection exists.
     */
    public final String getTrustMode() {
        return this.trustGroup.getSelection().getActionCommand();
    }

    public final String getProxyServer() {
        final String ps = this.proxyServerField.getText().trim();
        return (ps.length() == 0) ? null : ps;
    }

    /**
     * -1 stands for a blank field. isProxyConfigured and saveSettings treat it as "no port".
     */
    private int getProxyPort() {
        final String ps = this.proxyPortField.getText().trim();
        return (ps.length() == 0) ? -1 : Integer.parseInt(ps);
    }

    private String getProxyUser() {
        final String ps = this.proxyUserField.getText().trim();
        return (ps.length() == 0) ? null : ps;
    }

    /**
     * Unlike getPassword, an empty field gives an empty string rather than null.
     */
    private String getProxyPassword() {
        final String ps = new String(this.proxyPasswordField.getPassword());
        return ps;
    }

    /**
     * Every show or hide goes through setDialogState with enabled true, which also resets the
     * password field.
     */
    @Override
    public final void setVisible(final boolean b) {
        this.setDialogState(b, true);
    }

    /**
     * Centers the dialog on the owner. It then either unlocks the inputs and re-evaluates the
     * Login button, or locks them all. While certificates are used, the user and password fields
     * stay locked even in the unlocked case. Because the dialog is modal, super.setVisible(true)
     * blocks until the dialog closes, so the message clearing and cursor restore after it run once
     * the user is done. On a hide they run at once.
     */
    public final void setDialogState(final boolean sh, final boolean enabled) {
        WindowUtils.centerWindow(this.owner, this, 4);
        if (enabled) {
            this.getRootPane().setDefaultButton(this.loginButton);
            // The password is cleared on every enabled show, so an earlier entry is not prefilled.
            this.passwordField.setText("");
            this.serverBox.setEnabled(true);
            this.transportBox.setEnabled(true);
            this.portField.setEnabled(true);
            this.domainField.setEnabled(true);
            if (this.useCertificatesBox.isSelected()) {
                this.userField.setEnabled(false);
                this.passwordField.setEnabled(false);
            }
            else {
                this.userField.setEnabled(true);
                this.passwordField.setEnabled(true);
            }
            this.compressBox.setEnabled(true);
            this.proxyBox.setEnabled(true);
            this.alwaysTrustBox.setEnabled(true);
            this.updateLoginButton();
        }
        else {
            this.loginButton.setEnabled(false);
            this.serverBox.setEnabled(false);
            this.transportBox.setEnabled(false);
            this.portField.setEnabled(false);
            this.domainField.setEnabled(false);
            this.userField.setEnabled(false);
            this.passwordField.setEnabled(false);
            this.compressBox.setEnabled(false);
            this.proxyBox.setEnabled(false);
            this.alwaysTrustBox.setEnabled(false);
        }
        super.setVisible(sh);
        // When showing, this runs after the modal wait, so a failure message from this session is
        // gone the next time the dialog appears.
        this.messageLabel.setText("");
        this.messageLabel.setToolTipText("");
        if (this.owner != null) {
            this.owner.setCursor(this.savedCursor);
        }
    }

    /**
     * Moves focus to the first field that still needs input. With domain "" and user "bob", focus
     * goes to the domain field. With domain "home" and user "", it goes to the user field. With
     * both filled, it goes to the password. A null message text also sends focus to the domain.
     */
    final void focusEmptyField() {
        String domain = this.domainField.getText();
        final String email = this.userField.getText();
        if (domain.length() > 0 && email.length() > 0) {
            this.passwordField.requestFocusInWindow();
            return;
        }
        if (this.loginMode == 1) {
            if (this.messageLabel.getText() == null) {
                this.domainField.requestFocusInWindow();
            }
            else if (this.domainField.getText().length() == 0) {
                this.domainField.requestFocusInWindow();
            }
            else {
                this.userField.requestFocusInWindow();
            }
        }
        else {
            this.userField.requestFocusInWindow();
        }
    }

    /**
     * Only delegates to JDialog.dispose. closeWithResult calls it to end the modal wait.
     */
    @Override
    public final void dispose() {
        super.dispose();
    }

    public final void setCapsLockWarning(final boolean on) {
        if (on) {
            this.capsLockLabel.setText("CAPS LOCK ON");
        }
        else {
            this.capsLockLabel.setText("");
        }
    }

    private void clearMessage() {
        this.messageLabel.setText("");
        this.messageLabel.setToolTipText("");
    }

    /**
     * Shows the summary as the message and the detail as its tooltip. A detail longer than 30
     * characters is wrapped in an HTML paragraph 200 pixels wide, with newlines turned into <br/>,
     * so a 60-character two-line detail becomes a wrapped two-line tooltip. A null detail leaves
     * the previous tooltip in place.
     */
    public final void showFailure(final FailureInfo fi) {
        this.messageLabel.setText(fi.summary);
        String tip = fi.detail;
        if (tip != null) {
            if (tip.length() > 30) {
                tip = "<html><p style=\"width: 200px\">" + tip.replaceAll("\n", "<br/>") + "</p></html>";
            }
            this.messageLabel.setToolTipText(tip);
        }
    }

    /**
     * Wraps the text in a FailureInfo and shows it through showFailure.
     */
    private void showError(final String message) {
        this.showFailure(new FailureInfo(message));
    }

    /**
     * Loads certificates for the current source if it changed, then reads the login node. Without
     * a configuration or a login node, one default server for the local host is appended and the
     * method returns without touching any other widget. Otherwise the server list is rebuilt from
     * the server elements. Only the first element's transport, port, compress, proxy, trust,
     * certificate and domain values are applied to the widgets, and address index 0 is selected
     * after the loop.
     */
    public final void loadSettings() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, SocketException, UnknownHostException {
        this.loadCertificates(true);
        XmlElement root = ConfigStore.getConfig();
        if (root != null) {
            root = ConfigStore.getConfig().findOrCreateNode("login", false);
        }
        if (root == null) {
            final ChoiceItem item = createDefaultServer();
            this.servers.add(item);
            this.serverBox.addItem(item.id);
            return;
        }
        // servers and serverBox are cleared together, so index i in one still matches index i in
        // the other.
        this.servers.clear();
        this.serverBox.removeAllItems();
        final Collection cc = root.selectNodeList("server");
        if (cc != null) {
            boolean firstTime = true;
            for (final XmlElement node : (Collection<XmlElement>)cc) {
                final String address = node.selectValue("address");
                final String transport = node.selectValue("transport");
                final String port = node.selectValue("port");
                final boolean compress = node.getBoolean("compress", false);
                final boolean useProxyServer = node.getBoolean("useProxyServer", false);
                final boolean alwaysTrustServer = node.getBoolean("alwaysTrustServer", false);
                final boolean useCertificates = node.getBoolean("useCertificates", false);
                final String certDomain = node.selectValue("domain");
                final String certAlias = node.selectValue("certificateAlias");
                final String certSource = node.selectValue("certificateSource");
                final String trustStore = node.selectValue("trustStore");
                // The eleven values follow the constructor order that createDefaultServer and
                // saveSettings also use. saveSettings writes the fields name, label, readOnly,
                // required, hidden, selected, hint, type, mimeType and url as transport, port,
                // compress, useProxyServer, alwaysTrustServer, useCertificates, trustStore,
                // certificateSource, certificateAlias and domain, and this block reads them back
                // the same way.
                final ChoiceItem item2 = new ChoiceItem(address, transport, port, compress, useProxyServer, alwaysTrustServer, useCertificates, trustStore, certSource, certAlias, certDomain);
                this.servers.add(item2);
                this.serverBox.addItem(item2.id);
                if (firstTime) {
                    firstTime = false;
                    this.transportBox.setSelectedItem(item2.name);
                    this.portField.setText(item2.label);
                    this.compressBox.setSelected(item2.readOnly);
                    this.proxyBox.setSelected(item2.required);
                    // updateTransportOptions runs before the certificate lookup below because it
                    // sets useCertificatesBox, and loadCertificates adds keychain identities only
                    // while that box is checked.
                    this.updateTransportOptions(item2.name, item2.hidden, item2.selected, item2.hint);
                    if (item2.type != null) {
                        this.certSourceBox.setSelectedItem(item2.type);
                        // Passing false forces a reload even if the source matches lastSource, so
                        // the alias search sees a fresh list.
                        this.loadCertificates(false);
                        // The stored alias is matched exactly against each identity. With no
                        // match, certBox keeps the selection it had after loading.
                        if (item2.mimeType != null && this.identities != null) {
                            for (final KeyStoreIdentity id : (List<KeyStoreIdentity>)this.identities) {
                                if (id.getAlias().equals(item2.mimeType)) {
                                    this.certBox.setSelectedItem(id);
                                    break;
                                }
                            }
                        }
                    }
                    if (item2.url != null) {
                        this.domainField.setText(item2.url);
                    }
                }
            }
            // If firstTime is still true, the login node held no server elements, so the default
            // local server is used.
            if (firstTime) {
                final ChoiceItem item2 = createDefaultServer();
                this.servers.add(item2);
                this.serverBox.addItem(item2.id);
            }
            // Selecting index 0 relies on at least one entry being present, which the default
            // entry guarantees.
            this.serverBox.setSelectedIndex(0);
        }
        // Proxy values are copied only when present, so missing ones leave the fields as they
        // were.
        final String proxyServer = root.selectValue("proxy/server");
        if (proxyServer != null) {
            this.proxyServerField.setText(proxyServer);
        }
        final String proxyPort = root.selectValue("proxy/port");
        if (proxyPort != null) {
            this.proxyPortField.setText(proxyPort);
        }
        final String proxyUser = root.selectValue("proxy/user");
        if (proxyUser != null) {
            this.proxyUserField.setText(proxyUser);
        }
        final String proxyPassword = root.selectValue("proxy/password");
        if (proxyPassword != null) {
            this.proxyPasswordField.setText(proxyPassword);
            // A stored proxy password means it was saved with Remember Password checked, so the
            // box is checked again.
            this.rememberBox.setSelected(true);
        }
        // Logging settings come from LoggingSettings, not from this node. Nothing changes when it
        // has no directory.
        if (LoggingSettings.getLogDirectory() != null) {
            this.directoryField.setText(LoggingSettings.getLogDirectory().getAbsolutePath());
            this.enabledBox.setSelected(LoggingSettings.isEnabled());
        }
        // The trust mode is applied again from the login node, after updateTransportOptions
        // already selected it from the first server's value.
        selectTrustMode(this.trustGroup, root.selectValue("server/trustStore"));
    }

    /**
     * Selects the button whose action command equals tm, ignoring case, so "java" selects
     * javaRadio. If no command matches, the current selection stays.
     */
    private static void selectTrustMode(final ButtonGroup bg, final String tm) {
        final Enumeration en = bg.getElements();
        while (en.hasMoreElements()) {
            final AbstractButton b = (AbstractButton)en.nextElement();
            final String vv = b.getActionCommand();
            if (StringJoiner.equalsIgnoreCaseNullSafe(vv, tm)) {
                b.setSelected(true);
            }
        }
    }

    /**
     * Creates the platform key store loader once: the macOS keychain on Mac, or the Windows
     * personal store (Windows-MY through SunMSCAPI) on Windows. Other platforms get null, which
     * loadCertificates checks before use.
     */
    private KeyStoreLoader getPlatformStore() {
        if (this.platformStore == null) {
            if (Platform.isMac()) {
                this.platformStore = new KeyStoreLoader("Apple", "KeychainStore");
            }
            else if (Platform.isWindows()) {
                this.platformStore = new KeyStoreLoader("SunMSCAPI", "Windows-MY");
            }
        }
        return this.platformStore;
    }

    /**
     * Rebuilds certBox and identities from the selected source. With onlyIfChanged true, the work
     * is skipped when the source equals lastSource. A null source returns before anything is
     * cleared. "All" collects both the repository identities and the platform key store entries.
     * lastSource is recorded even if the platform store failed, so a later call with onlyIfChanged
     * true does not retry that source.
     */
    final void loadCertificates(final boolean onlyIfChanged) {
        final String source = this.getCertSource();
        if (source == null) {
            return;
        }
        if (onlyIfChanged && StringJoiner.equalsNullSafe(this.lastSource, source)) {
            return;
        }
        this.certBox.removeAllItems();
        this.identities = null;
        final boolean ss = StringJoiner.equalsNullSafe(source, "All");
        // Repository identities are listed whether or not certificates are enabled. Each is
        // labelled with the common name of its certificate subject and wraps its key and chain as
        // a PrivateKeyEntry.
        if (ss || StringJoiner.equalsNullSafe(source, "Aterm")) {
            final TrustRepository km = SecurityRepositories.getKeyRepository();
            if (!km.isKeyStoreEmpty()) {
                final Collection<TrustCertificate> idset = (Collection<TrustCertificate>)km.listIdentities();
                for (final TrustCertificate id : idset) {
                    final String domain = CertificateUtils.extractCommonName(id.getCertificate().getSubjectX500Principal());
                    final KeyStoreIdentity newId = new KeyStoreIdentity(id.getAlias(), "Aterm Trust Identity (" + domain + ") ", new KeyStore.PrivateKeyEntry((PrivateKey)id.getKey(), id.getCertificateChain()));
                    // appendItem is first handed null, so its return value must be stored back to
                    // keep the list.
                    this.identities = ReadBuffer.appendItem(this.identities, newId);
                    this.certBox.addItem(newId);
                }
            }
        }
        // Platform key store entries are read only while useCertificatesBox is checked.
        if (this.useCertificatesBox.isSelected() && (ss || StringJoiner.equalsNullSafe(source, "Keychain"))) {
            // Failures below are printed, not thrown. Identities added before a failure stay in
            // certBox and identities.
            try {
                final KeyStoreLoader fBox = this.getPlatformStore();
                if (fBox != null) {
                    final KeyStore keyStore = fBox.getKeyStore();
                    if (keyStore != null) {
                        final Enumeration aliases = keyStore.aliases();
                        while (aliases.hasMoreElements()) {
                            final String alias = (String)aliases.nextElement();
                            // Only key entries qualify. Entries whose certificate is not X.509, is
                            // not current according to CertificateUtils.isCurrent, or has no
                            // common name are skipped.
                            if (keyStore.isKeyEntry(alias)) {
                                final Certificate ord = keyStore.getCertificate(alias);
                                if (!(ord instanceof X509Certificate)) {
                                    continue;
                                }
                                final X509Certificate c = (X509Certificate)ord;
                                if (!CertificateUtils.isCurrent(c)) {
                                    continue;
                                }
                                final String name = CertificateUtils.extractCommonName(c.getSubjectX500Principal());
                                if (name == null) {
                                    continue;
                                }
                                final KeyStoreIdentity id2 = new KeyStoreIdentity(keyStore, fBox, alias, name);
                                this.identities = ReadBuffer.appendItem(this.identities, id2);
                                this.certBox.addItem(id2);
                            }
                        }
                    }
                }
            }
            catch (NoSuchProviderException e) {
                System.err.println("Failed to locate a server keystore");
            }
            catch (Throwable t) {
                System.err.println("Failed to load certificates: " + t.getMessage());
            }
        }
        this.lastSource = source;
    }

    /**
     * Rewrites the login node from the widgets, and returns quietly when there is no
     * configuration. The current values form a ChoiceItem that replaces any equal entry in servers
     * and goes to the front, then serverBox is refilled in that order. At most 20 servers are
     * written, so with 25 entries the last five stay in memory but leave the file. The
     * configuration is saved before logging is configured.
     */
    public final void saveSettings() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException, UnknownHostException {
        XmlElement root = ConfigStore.getConfig();
        if (root == null) {
            return;
        }
        XmlElement lg = root.findOrCreateNode("login", false);
        if (lg == null) {
            lg = new XmlElement("login");
            ConfigStore.getConfig().addChild(lg);
        }
        root = lg;
        // Children and attributes are cleared so the node holds only what this call writes.
        if (root.children != null) {
            root.children.clear();
        }
        if (root.attributes != null) {
            root.attributes.clear();
        }
        // The selected address is cast to String. An empty one is replaced by the local host name.
        String host = (String)this.serverBox.getSelectedItem();
        if (host.length() == 0) {
            host = InetAddress.getLocalHost().getHostName();
        }
        final String transport = this.transportBox.getSelectedItem().toString();
        final String port = this.portField.getText();
        final boolean compress = this.compressBox.isSelected();
        final boolean enableProxy = this.proxyBox.isSelected();
        final boolean alwaysTrustServer = this.alwaysTrustBox.isSelected();
        final boolean useCertificates = this.useCertificatesBox.isSelected();
        final String trustStore = this.getTrustMode();
        // The certificate source, alias and domain are kept only when certificates are used.
        // Otherwise they are null and are not written below.
        final String certSource = this.useCertificatesBox.isSelected() ? this.getCertSource() : null;
        final String certAlias = this.useCertificatesBox.isSelected() ? this.getSelectedAlias() : null;
        final String certDomain = this.useCertificatesBox.isSelected() ? this.domainField.getText() : null;
        final ChoiceItem server = new ChoiceItem(host, transport, port, compress, enableProxy, alwaysTrustServer, useCertificates, trustStore, certSource, certAlias, certDomain);
        // remove relies on ChoiceItem.equals to drop the earlier copy, so the saved server appears
        // once, at the front.
        this.servers.remove(server);
        this.servers.add(0, server);
        // Refilling the emptied serverBox lets its default model select the first added item,
        // which is the server just saved.
        this.serverBox.removeAllItems();
        for (final ChoiceItem item : (List<ChoiceItem>)this.servers) {
            this.serverBox.addItem(item.id);
        }
        int count = 0;
        for (int i = 0; i < this.servers.size(); ++i) {
            final ChoiceItem item2 = (ChoiceItem)this.servers.get(i);
            final XmlElement as = new XmlElement("server");
            as.addChild(new XmlElement("address", item2.id));
            as.addChild(new XmlElement("transport", item2.name));
            as.addChild(new XmlElement("port", item2.label));
            as.addChild(new XmlElement("compress", BooleanType.formatBoolean(item2.readOnly)));
            as.addChild(new XmlElement("useProxyServer", BooleanType.formatBoolean(item2.required)));
            as.addChild(new XmlElement("alwaysTrustServer", BooleanType.formatBoolean(item2.hidden)));
            as.addChild(new XmlElement("useCertificates", BooleanType.formatBoolean(item2.selected)));
            as.addChild(new XmlElement("trustStore", item2.hint));
            if (item2.selected) {
                if (item2.type != null) {
                    as.addChild(new XmlElement("certificateSource", item2.type));
                }
                if (item2.mimeType != null) {
                    as.addChild(new XmlElement("certificateAlias", item2.mimeType));
                }
                if (item2.url != null) {
                    as.addChild(new XmlElement("domain", item2.url));
                }
            }
            lg.addChild(as);
            // count stops the loop after the 20th server element.
            if (++count == 20) {
                break;
            }
        }
        root = new XmlElement("proxy");
        if (this.getProxyServer() != null) {
            root.addChild(new XmlElement("server", this.getProxyServer()));
        }
        if (this.getProxyPort() != -1) {
            root.addChild(new XmlElement("port", String.valueOf(this.getProxyPort())));
        }
        if (this.getProxyUser() != null) {
            root.addChild(new XmlElement("user", this.getProxyUser()));
        }
        if (this.rememberBox.isSelected()) {
            this.getProxyPassword();
            root.addChild(new XmlElement("password", this.getProxyPassword()));
        }
        lg.addChild(root);
        ConfigStore.saveConfig();
        this.directoryField.getText().length();
        File directory = null;
        // A blank directory field passes null to LoggingSettings.configure.
        if (this.directoryField.getText() != null && this.directoryField.getText().length() != 0) {
            directory = new File(this.directoryField.getText());
        }
        LoggingSettings.configure(directory, this.enabledBox.isSelected());
    }

    /**
     * Disables the Login button first. It is re-enabled only when the transport, port text and
     * domain are all non-empty, and either certificates are used with a selected alias, or both a
     * user and a non-empty password are entered.
     */
    final void updateLoginButton() {
        this.loginButton.setEnabled(false);
        if (StringJoiner.isEmpty(this.getTransport())) {
            return;
        }
        if (!this.isPortSet()) {
            return;
        }
        if (StringJoiner.isEmpty(this.domainField.getText())) {
            return;
        }
        if (this.useCertificatesBox.isSelected()) {
            final String alias = this.getSelectedAlias();
            if (!StringJoiner.isEmpty(alias)) {
                this.loginButton.setEnabled(true);
            }
        }
        else if (!StringJoiner.isEmpty(this.userField.getText()) && !StringJoiner.isEmpty(this.getPassword())) {
            this.loginButton.setEnabled(true);
        }
    }

    /**
     * Applies transport-dependent options. For any transport but HTTPS, the trust and certificate
     * boxes are disabled and unchecked whatever flags are passed, and the NOT ENCRYPTED warning is
     * shown. For HTTPS, the boxes are enabled and take the given flags. An untrusted server shows
     * its own warning; otherwise there is no warning. The trust store radio is selected from
     * trustStore in every case.
     */
    final void updateTransportOptions(final String transport, final boolean trustServer, final boolean useCertificates, final String trustStore) {
        boolean sm = false;
        boolean ck = false;
        boolean ac = false;
        String ms = "NOT ENCRYPTED";
        String mt = "<html>Someone could steal your sensitive information.<br/>Select HTTPS transport to secure this connection.</html>";
        if ("HTTPS".equals(transport)) {
            sm = true;
            ck = trustServer;
            ac = useCertificates;
            if (ck) {
                ms = "ALLOWING UNTRUSTED SERVER";
                mt = "<html>Someone could impersonate the server and steal your sensitive information.<br/>Deselect <i>Allow Untrusted</i> and install the certificate from the server to secure this connection.</html>";
                final String sv = this.messageLabel.getText();
                // When allowing an untrusted server, a message that starts with one of these four
                // certificate failure texts is cleared, and the Login button is re-evaluated.
                if (StringJoiner.startsWithNonEmpty(sv, "Server failed to validate client certificate.") || StringJoiner.startsWithNonEmpty(sv, "Selected certificate cannot be used for login.") || StringJoiner.startsWithNonEmpty(sv, "Failed to validate server certificate.") || StringJoiner.startsWithNonEmpty(sv, "No local trust certificates installed.")) {
                    this.clearMessage();
                    this.updateLoginButton();
                }
            }
            else {
                ms = "";
                mt = "";
            }
        }
        this.allowUntrustedLabel.setEnabled(sm);
        this.alwaysTrustBox.setEnabled(sm);
        this.alwaysTrustBox.setSelected(ck);
        this.trustMessageLabel.setText(ms);
        this.trustMessageLabel.setToolTipText(mt);
        this.certificatesLabel.setEnabled(sm);
        this.useCertificatesBox.setEnabled(sm);
        this.useCertificatesBox.setSelected(ac);
        selectTrustMode(this.trustGroup, trustStore);
    }

    /**
     * The default entry is the local host over HTTP on port 80, with all flags off and the ATERM
     * trust store. getCanonicalHostName may perform a reverse lookup.
     */
    private static ChoiceItem createDefaultServer() throws SocketException, UnknownHostException {
        final InetAddress ia = LocalAddress.getLocalAddress();
        final String host = ia.getCanonicalHostName();
        final ChoiceItem item = new ChoiceItem(host, "HTTP", "80", false, false, false, false, "ATERM", null, null, null);
        return item;
    }

    /**
     * A result of 1 without certificates requires a domain, a user and a password. If any is
     * empty, an error is shown, focus goes to the first empty field and the dialog stays open. Any
     * other result, or 1 in certificate mode, is stored in exitCode and the dialog is disposed,
     * which ends the modal wait.
     */
    void closeWithResult(final int i) {
        if (i == 1 && !this.useCertificatesBox.isSelected() && (this.domainField.getText().length() == 0 || this.userField.getText().length() == 0 || StringJoiner.isEmpty(this.getPassword()))) {
            this.showError("Must specify domain/user/password");
            this.focusEmptyField();
            return;
        }
        this.exitCode = i;
        this.dispose();
    }

    /**
     * Closing the window counts as result 2, which skips the field check.
     */
    void cancelOnClose(final WindowEvent event) {
        this.closeWithResult(2);
    }

    // Server entries compare equal to their address string.
    ChoiceItem findServer(final String address) {
        for (final ChoiceItem item : (List<ChoiceItem>)this.servers) {
            if (item.equals(address)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows or hides the certificate source and certificate rows in serverPanel. The certBox
     * parent test means components are added or removed only on a real change, and the grid is
     * rebuilt with 6 or 4 rows to match. The panel and content pane are then revalidated and the
     * dialog is packed through instance. User and password are disabled while certificates are
     * shown and re-enabled otherwise.
     */
    void showCertificateFields(final boolean show) {
        if (show) {
            if (this.certBox.getParent() != this.serverPanel) {
                this.serverPanel.add(this.fromLabel);
                this.serverPanel.add(this.certSourceBox);
                this.serverPanel.add(this.certificateLabel);
                this.serverPanel.add(this.certBox);
                DateTemplateFormatter.makeCompactGrid(this.serverPanel, 6, 2, 0, 0, 8, 2);
                final Container ct = this.getContentPane();
                this.serverPanel.getParent().validate();
                ct.validate();
                ct.repaint();
                LoginDialog.instance.pack();
            }
            this.userField.setEnabled(false);
            this.passwordField.setEnabled(false);
        }
        else {
            if (this.certBox.getParent() == this.serverPanel) {
                this.serverPanel.remove(this.fromLabel);
                this.serverPanel.remove(this.certSourceBox);
                this.serverPanel.remove(this.certificateLabel);
                this.serverPanel.remove(this.certBox);
                DateTemplateFormatter.makeCompactGrid(this.serverPanel, 4, 2, 0, 0, 8, 2);
                final Container ct = this.getContentPane();
                this.serverPanel.getParent().validate();
                ct.validate();
                ct.repaint();
                LoginDialog.instance.pack();
            }
            this.userField.setEnabled(true);
            this.passwordField.setEnabled(true);
        }
    }

    // Starts a background lookup of the identity providers for the entered domain.
    void lookupProviders() {
        // providerBox is emptied even when the domain is blank, but only updateProviders removes
        // the provider row. A running loader is asked to cancel before a new one starts on its own
        // thread for the entered domain.
        this.providerBox.removeAllItems();
        final String domain = this.domainField.getText();
        if (!StringJoiner.isEmpty(domain)) {
            if (this.certLoader != null) {
                this.certLoader.cancel();
            }
            this.certLoader = new DomainProviderLoader(this, domain);
            final Thread thread = new Thread(this.certLoader);
            thread.start();
        }
    }

    /**
     * Fills providerBox from the loader's result. A null or empty list removes the provider row if
     * it is shown, lowers rowCount, redoes the layout and moves focus to the user field.
     * Otherwise, if the row is absent, user and password are removed and re-added after it, so the
     * provider row sits between domain and user. In the default layout this takes rowCount from 3
     * to 4.
     */
    void updateProviders(final List providers) {
        this.providerBox.removeAllItems();
        if (ReadBuffer.isNullOrEmpty(providers)) {
            if (this.providerBox.getParent() == this.loginPanel) {
                --this.rowCount;
                this.loginPanel.remove(this.providerLabel);
                this.loginPanel.remove(this.providerBox);
                DateTemplateFormatter.makeCompactGrid(this.loginPanel, this.rowCount, 2, 0, 0, 8, 4);
                final Container ct = this.getContentPane();
                this.loginPanel.getParent().validate();
                ct.validate();
                ct.repaint();
                LoginDialog.instance.pack();
                this.userField.requestFocusInWindow();
            }
            return;
        }
        for (final AssetChoice choice : (List<AssetChoice>)providers) {
            this.providerBox.addItem(choice);
        }
        if (this.providerBox.getParent() != this.loginPanel) {
            this.providerBox.setEnabled(true);
            // User and password are removed and re-added because the grid places components in the
            // order they were added.
            this.loginPanel.remove(this.userLabel);
            this.loginPanel.remove(this.userField);
            this.loginPanel.remove(this.passwordLabel);
            this.loginPanel.remove(this.passwordField);
            ++this.rowCount;
            this.loginPanel.add(this.providerLabel);
            this.loginPanel.add(this.providerBox);
            this.loginPanel.add(this.userLabel);
            this.loginPanel.add(this.userField);
            this.loginPanel.add(this.passwordLabel);
            this.loginPanel.add(this.passwordField);
            DateTemplateFormatter.makeCompactGrid(this.loginPanel, this.rowCount, 2, 0, 0, 8, 4);
            final Container ct = this.getContentPane();
            this.loginPanel.getParent().validate();
            ct.validate();
            ct.repaint();
            LoginDialog.instance.pack();
            this.providerBox.requestFocusInWindow();
        }
    }
}
