/*
 * Shows a Swing form built the same way as the login window, in which a user enters an email, a
 * phone number and a new password to reset the account. The button listener passes the three
 * fields to authenticate. That method builds the session, account, notification and OTP services
 * around one shared UTC clock. It then loads the account by email and reuses the stored salt to
 * hash the new password, then hands the request to SessionServiceImpl.resetPassword. Success shows
 * a dialog and ends the process. Any exception in the reset steps instead increments the account's
 * attempt count or locks it, and the form is cleared for another try.
 */
package com.fenrovex.csr.client;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.CredentialsDao;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.db.service.AccountDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.impl.AccountServiceImpl;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.HmacSignature;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPassword extends JFrame  {
	
    private static final Logger log = LoggerFactory.getLogger (ResetPassword.class);

	private static final long serialVersionUID = -1009839656293051430L;
    private static final String TITLE = "DotCom Customer Service Rep Portal";
    
   public static void main ( String args[] ) {
        new ResetPassword ( );
    }
	
    JButton blogin = new JButton ( "Reset Account" );
    JPanel loginPanel = new JPanel ( );
    JPanel panel = new JPanel ( );

    //input fields
    JTextField email = new JTextField ( 15 );
    JLabel emailLbl = new JLabel(padLabel("Email    "));
    JPanel emailPanel = new JPanel( );
    
    JLabel phoneLbl = new JLabel(padLabel("Phone    "));
    JTextField phone = new JTextField ( 15 );
    JPanel phonePanel = new JPanel( );
    
    JPasswordField pass = new JPasswordField ( 15 );
    /**
     * "New Password " is 13 characters, longer than 10, so padLabel returns it unchanged.
     */
    JLabel passLbl = new JLabel(padLabel("New Password "));
    JPanel passPanel = new JPanel( );
    
    void buildConstraints ( GridBagConstraints gbc, int gx, int gy, int gw, int gh, 
        int wx, int wy ) {
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
    }
    
    ResetPassword ( ) {

        super ( "CSR Portal Reset Account" );

        setSize( 500, 500 );
        setLocation ( 500, 280 );
        
        panel.setLayout ( new GridLayout ( 5,  1 ) );

        JPanel topPanel = new JPanel( );
        topPanel.setLayout ( new BorderLayout ( ) );
        
        JPanel imgPanel = new JPanel( );
        imgPanel.add ( new ImageComponent ( "dotcom-logo.gif" ) );
        topPanel.add (imgPanel, "North" );
        
        java.awt.Label title = new java.awt.Label ( TITLE );
        Font myFont = new Font ( Font.SERIF, Font.BOLD, 18 );
        title.setFont ( myFont );
        topPanel.add ( title, "Center" );

        java.awt.Label empty = new java.awt.Label ( "" );
        topPanel.add ( empty, "South" );
        
        panel.add ( topPanel);
        
        //email label and field
        emailPanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT ) );
        emailPanel.add ( emailLbl );
        emailPanel.add ( email );
        
        panel.add ( emailPanel );
        
        //phone label and field
        phonePanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT ) );

        phonePanel.add ( phoneLbl);
        phonePanel.add ( phone);

        panel.add ( phonePanel);
        
        //password label and field
        passPanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT ) );

        passPanel.add ( passLbl );
        passPanel.add ( pass );
        
        panel.add ( passPanel );
        
        //login button
        loginPanel.setLayout ( new FlowLayout ( FlowLayout.CENTER ) );
        loginPanel.add ( blogin );
        
        panel.add( loginPanel );

        getContentPane ( ).add ( panel );      
        pack ( );
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);  
        // Only the button listener is registered here, so pressing Enter in the password field
        // does not submit the form.
        actionlogin();

    }

    
    public void actionlogin() {
    	blogin.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
			    	 
			        // The phone is passed exactly as typed, and the email is not format-checked
			        // before the reset is attempted.
			        String pname = phone.getText();
			        String ename = email.getText();
			        String ppaswd = pass.getText(); 
			      				        
			        boolean authenticated = false;
			        
			        authenticated = authenticate ( ename, pname, ppaswd );       
			        
			        if ( authenticated) {
			        	JOptionPane.showMessageDialog(null, "Password Reset Requested");
			        	// The dialog is modal, so the process exits with status 1 only after the
			        	// user closes it.
			        	System.exit ( 1 );
			        }
			        else {
			            // report failure
			        	JOptionPane.showMessageDialog(null, "Wrong Email / Phone / Password Combination");
			        	// The failure path clears the email and phone fields but leaves the
			        	// password field as it was.
			        	email.setText("");
			        	phone.setText("");
			            email.requestFocus();
			        }
			    }
             }
        );    
     }

 
    /**
     * Returns true only if every step through resetPassword finishes without an exception, and
     * returns false after a reset failure is recorded against the account.
     */
    private boolean authenticate(String semail, String sphone, String newPass) {
        
        boolean authenticated = false;
        
        // The checkin service, the session utilities and the session service all share this one
        // clock, so they all read the same UTC time.
        Clock clock = Clock.systemUTC();
 		
 		CheckinService cs = new CheckinServiceImpl(clock);
 		AuthUtil authUtil = new AuthUtil(cs);

 		SessionUtils sessionUtils = new SessionUtils(clock);

 		SessionDao sessionDao = new SessionDao(sessionUtils);
 		SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);
 		// ns stays null if the notification service cannot be built; the error is logged and that
 		// null is still passed to both services below.
 		NotificationService ns = null;
		try {
			ns = new NotificationServiceImpl();
		} 
		catch (NotificationServiceException e1) {
			log.error("problem instantiating notification service: " + e1.getMessage());
		}
	           
 		OtpService otpService = new OtpServiceImpl(null, null);
        
 		AccountDbService adbs = new AccountDbServiceLocalClient(new AccountDao());

	    SessionServiceImpl ss = new SessionServiceImpl(clock, sdbs, cs, otpService, ns, authUtil);
	    AccountServiceImpl asi = new AccountServiceImpl(sdbs, adbs, ns, otpService);

	    

	    // This lookup sits outside both try blocks, so anything it throws is not handled in this
	    // method and goes straight back to the button listener.
	    Account account = new AccountDao().readAccountFromEmailAddress(semail);
	    
    	try {
    			try {
    			    
    				ResetPasswordRequest request = new ResetPasswordRequest( );
    				// The phone text is set on this field exactly as the user typed it.
    				request.setEncryptedPrimaryPhoneNumber(sphone);
    				CredentialsDto newCreds = new CredentialsDto();
    				
    			    Session session = ss.getSession(account);
    			    Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);

    			    String loginSecret = session.getEncryptedSessionSecret();

    			    // The salt comes from the account's stored credentials and is reused in the
    			    // new credentials, so the salt does not change across the reset.
    			    String loginSalt = creds.toDto().getEncryptedSalt();
    			    
    				String plainTextPassword = newPass;
    				// The new password is signed with the salt's bytes as the key, using the
    				// platform default charset and the algorithm that SessionServiceImpl provides.
    				String hashedPassword = HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(),
    						SessionServiceImpl.getHashAlgorithm());
    				
    				newCreds.setEncryptedSalt(loginSalt);
    				// The request carries the hash twice: once re-encrypted through the static
    				// security service and once as the raw value.
    				newCreds.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(hashedPassword));
    				newCreds.setHashedPassword(hashedPassword);
    				request.setNewCredentials(newCreds);

    				ss.resetPassword(request );
    				    				    				    

    				authenticated = true;
    				
    				return authenticated;
    			    
    			} catch (Exception e) {
    				e.printStackTrace();
    				throw e;
    			}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
			log.warn("not authorized");
			// Every failure in the reset steps goes through this call on the account that was
			// loaded by email.
			new AccountDao().incrementAttemptsOrLockAccount(account);
			return false;
		}

    }
    
    /**
     * Returns "" for null, pads strings shorter than 10 with trailing spaces up to 10 characters,
     * and leaves longer ones as they are.
     */
    private String padLabel( String lbl) {
    	if ( lbl == null)
    		return "";
    	String padded = lbl;
    	if ( lbl.length() < 10 ) {
    		int remainder = 10 - lbl.length();
    		for (int i =0; i < remainder; i++) {
    			padded = padded + " ";
    		}
    	}
    	return padded;
    }
   
}
