/*
 * Swing window that collects a new user's first name, last name, email, phone and password,
 * creates the account through a locally assembled session service, and then re-reads the stored
 * account and credentials to check the entered values, reporting the outcome in a dialog. The
 * constructor lays out the form and only afterwards attaches the button handler through
 * actionlogin. On each click, createAccount and authenticate each build their own clock, check-in
 * service, auth helper and session service via getSSI, so no service objects are kept between
 * clicks. authenticate compares the entered phone with the stored phone value before hashing the
 * password and handing the comparison to AuthUtil.
 */
package com.fenrovex.csr.client;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.CredentialsDao;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.service.CredentialsDbService;
import com.fenrovex.csr.security.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.HmacSignature;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Clock;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUp extends JFrame {
    

    private static final Logger log = LoggerFactory.getLogger(SignUp.class);
    private static final long serialVersionUID = -1009839656293051430L;
    private static final String TITLE = "DotCom Customer Service Rep Portal";
    /**
     * Constructing the frame is enough to show it and wire the button, because the constructor
     * calls setVisible and actionlogin itself.
     */
    public static void main(String[] args) {
        new SignUp();
     }
    /**
     * The form controls are instance fields so the click handler in actionlogin can read and clear
     * them; each label text is padded to at least ten characters by padLabel during field
     * initialization.
     */
    JButton blogin = new JButton("Create New User");
    JPanel loginPanel = new JPanel();
    JPanel panel = new JPanel();
    JTextField first = new JTextField(15);
    JLabel firstLbl= new JLabel(padLabel("First Name"));
    JPanel firstPanel = new JPanel();
    JTextField last = new JTextField(15);
    JLabel lastLbl = new JLabel(padLabel("Last Name"));
    JPanel lastPanel = new JPanel();
    JTextField email = new JTextField(15);
    JLabel emailLbl = new JLabel(padLabel("Email    "));
    JPanel emailPanel = new JPanel();
    JLabel phoneLbl = new JLabel(padLabel("Phone    "));
    JTextField phone = new JTextField(15); 
    JPanel phonePanel = new JPanel();
    JPasswordField pass = new JPasswordField(15);
    JLabel passLbl = new JLabel(padLabel("Password "));
    JPanel passPanel = new JPanel();
    /**
     * Writes cell position, span and weights into the given constraints object in place; the
     * weights are taken as int, so only whole-number weights can be passed.
     */
    void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy) {
   gbc.gridx = gx;
   gbc.gridy = gy;
   gbc.gridwidth = gw;
   gbc.gridheight = gh;
   gbc.weightx = wx;
   gbc.weighty = wy;
    } // end of buildConstraints
    SignUp(){
        super("CSR Portal Create New User");
        setSize(500, 500);
        setLocation(500, 280);
        // The grid fills row by row, five rows of three cells: blank, title, blank; first name,
        // last name, blank; email, phone, blank; blank, password, blank; blank, button, blank.
        // Adding or removing any cell shifts everything after it into a different column.
        panel.setLayout(new GridLayout(5,3));
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JPanel imgPanel = new JPanel();
        imgPanel.add(new ImageComponent("dotcom-logo.gif"));
        topPanel.add(imgPanel,BorderLayout.NORTH);
        Label title = new Label(TITLE);
        Font myFont = new Font("Serif", Font.BOLD, 18);
        title.setFont(myFont);
        topPanel.add(title,BorderLayout.CENTER);
        topPanel.add(new Label(""),BorderLayout.SOUTH);
        // Container.add returns its argument, so each of these filler cells holds the empty label
        // itself, not the wrapping panel.
        panel.add(new JPanel().add(new JLabel("")));
        panel.add(topPanel);
        panel.add(new JPanel().add(new JLabel("")));
        firstPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        firstPanel.add(firstLbl);
        firstPanel.add(first);
        panel.add(firstPanel);
        lastPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        lastPanel.add(lastLbl);
        lastPanel.add(last);
        panel.add(lastPanel);
        panel.add(new JPanel().add(new JLabel("")));
        emailPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        emailPanel.add(emailLbl);
        emailPanel.add(email);
        panel.add(emailPanel);
        phonePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        phonePanel.add(phoneLbl);
        phonePanel.add(phone);
        panel.add(phonePanel);
        panel.add(new JPanel().add(new JLabel("")));
        passPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        passPanel.add(passLbl);
        passPanel.add(pass);
        panel.add(new JPanel().add(new JLabel("")));
        panel.add(passPanel);
        panel.add(new JPanel().add(new JLabel("")));
        loginPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        loginPanel.add(blogin);
        panel.add(new JPanel().add(new JLabel("")));
        panel.add(loginPanel);
        panel.add(new JPanel().add(new JLabel("")));
        this.getContentPane().add(panel);
        // pack resizes the frame to its components' preferred sizes, replacing the 500 by 500 size
        // set above.
        this.pack();
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setVisible(true);
    	// The handler is attached after the frame is already visible; clicks before this call do
    	// nothing.
    	this.actionlogin();
 	}
    /**
     * Registers the only click handler: all five fields must be non-empty, then the account is
     * created and immediately checked using the same email, phone and password.
     */
    public void actionlogin(){
        blogin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
               
                String pname = phone.getText();
                String ename = email.getText();
                String ppaswd = pass.getText();
                String fname = first.getText();
                String lname =last.getText();

                boolean authenticated =false;
                // If any field is empty, no service is called and the form is cleared with focus
                // on email; a failed check after creation also clears the form but focuses the
                // first-name field.
                if((!fname.isEmpty()) && (!lname.isEmpty()) && (!ename.isEmpty()) && (!pname.isEmpty()) && (!ppaswd.isEmpty())){
                	createAccount(fname, lname, ename, pname, ppaswd);
                	authenticated = authenticate(ename,pname,ppaswd);
                   if(authenticated){
                	    JOptionPane.showMessageDialog(null, "Account Created");
                    } else{
                        JOptionPane.showMessageDialog(null, "Wrong Email / Phone / Password Combination");
                        email.setText("");
                        phone.setText("");
                        pass.setText("");
                        first.setText("");
                        last.setText("");
                        first.requestFocus();
                    }
                 }else{
                    JOptionPane.showMessageDialog(null, "First / Last / Email / Phone / Password cannot be blank");
                    email.setText("");
                    phone.setText("");
                    pass.setText("");
                    first.setText("");
                    last.setText("");
                    email.requestFocus();
                }
            }
        });
    }
    /**
     * Mutates and returns the same DTO; only the encrypted salt is passed through
     * StaticSecurityServiceImpl.reEncryptFromPubToSymmetric, and a null DTO or a null or empty
     * salt comes back unchanged.
     */
    private CredentialsDto reEncryptCredentials(final CredentialsDto creds) {
        if (creds == null) {
            return creds;
        }

        // Re-encrypt salt
        if (!Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
            creds.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
        }
        return creds;
    }
    /**
     * Assembles a new session service on every call: the session utilities and DAO share the given
     * clock, and the check-in service and AuthUtil come from the caller so that later checks in
     * authenticate use the same instances.
     */
    private SessionServiceImpl getSSI(Clock clock, AuthUtil authUtil, CheckinService cs){
    	
    	SessionUtils sessionUtils = new SessionUtils(clock);
        SessionDao sessionDao = new SessionDao(sessionUtils);
        SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);
        NotificationService ns = null;

		// If the notification service cannot be created, the error is logged and the session
		// service is built with a null notifier instead of failing.
		try {
			ns = new NotificationServiceImpl();
		} catch (NotificationServiceException e1) {
			log.error("problem instantiating notification service: " + e1.getMessage());
		}
        OtpService otpService= new OtpServiceImpl(null, null);
        SessionServiceImpl ss = new SessionServiceImpl(clock,sdbs, cs, otpService,ns,authUtil);
        return ss;
    }
    
    /**
     * Uses a UTC system clock; nothing is returned, so the click handler judges success only
     * through the authenticate call that follows.
     */
    private void createAccount(String first, String last, String email, String phone, String pass){
    	Clock clock = Clock.systemUTC();
    	CheckinService cs = new CheckinServiceImpl(clock);
    	AuthUtil authUtil = new AuthUtil(cs);
    	SessionServiceImpl ss = getSSI(clock,authUtil,cs);
    	ss.createAccount(first, last, email, phone, pass);
    }
    /**
     * Looks up the account by email, fetches its session secret and stored credentials, and builds
     * a Login DTO from them. It returns false at once when the entered phone differs from the
     * stored phone value; otherwise it hashes the password and asks AuthUtil to compare it with
     * credentials read again by phone.
     */
    private boolean authenticate(String email,String phone, String pwd){
        Clock clock = Clock.systemUTC();
    	CheckinService cs = new CheckinServiceImpl(clock);
    	AuthUtil authUtil = new AuthUtil(cs);
    	SessionServiceImpl ss = getSSI(clock,authUtil,cs);
    	AccountDao accDao = new AccountDao();
    	Account acc = accDao.readAccountFromEmailAddress(email);
    	//get request to get session secret
        Session session = ss.getSession(acc);
        String secret = session.getEncryptedSessionSecret();
    	
    	CredentialsDao credDao = new CredentialsDao();
    	Credentials creds = credDao.readCredentialsFromAccount(acc);
    	
        com.fenrovex.domain.dto.Login login = new com.fenrovex.domain.dto.Login();
        login.setCredentials(creds.toDto());
        // Replaces the credentials DTO with the result of reEncryptCredentials, which is the same
        // object with its salt converted.
        login.setCredentials(reEncryptCredentials(login.getCredentials()));
        login.setAccount(acc.toDto());
        login.setSessionSecret(secret);
        String knownPhone = login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
        if(!knownPhone.equals(phone)){
        	return false;
        }
        
        String loginSalt = creds.getEncryptedSalt();
        String plainTextPassword = pwd;
        // The HMAC is built from the entered password, the bytes of the salt from the email-based
        // credentials lookup, and the session service's hash algorithm.
        String hashedPassword = HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(), SessionServiceImpl.getHashAlgorithm());
        Credentials knownCredentials;
        boolean authenticated = false;
        try {
	        log.warn("validating credentials...");
	        // An empty stored hash throws IllegalArgumentException, which the catch below turns
	        // into false.
	        Preconditions.checkArgument(!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()), "Must provide an authentication value.");
	
	        CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
	        knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(knownPhone);
	        // When no credentials match the phone, a call is made on the check-in service before
	        // the 401 is raised; the catch below reports it as false.
	        if (knownCredentials == null) {
	        	 log.debug("knownCreds are null");
	            cs.generateListOfValidStrings("lk123019u3oih4","dummy");
	            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	        }
	
	        // AuthUtil receives the salt from the phone-based record, while hashedPassword above
	        // was computed with the salt from the email-based record.
	        loginSalt = knownCredentials.getEncryptedSalt();
	        authenticated = authUtil.auth(hashedPassword, knownCredentials,loginSalt);
	        log.warn("credentials are valid!!");
	        return authenticated;
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Right-pads with spaces to at least ten characters; longer labels are returned as they are,
     * and null gives an empty string. Example: "Last Name" has nine characters, so one space is
     * added, while "First Name" already has ten and is left unchanged.
     */
    private String padLabel(String lbl) {
    	if(lbl==null) return "";
    	String padded=lbl;
    	if(lbl.length()<10) {
    		int remainder = 10-lbl.length();
    		for(int i=0;i<remainder;i++) {
    			padded=padded+" ";
    		}
    	}
    	return padded;
    }
  }
