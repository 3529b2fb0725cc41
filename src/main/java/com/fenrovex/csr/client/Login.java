/*
 * Shows a Swing login window that collects an email, a phone number and a password, then checks
 * them through AccountInfoServiceImpl. The constructor lays out the form and only then attaches
 * the two listeners, so the button click and the Enter key in the password field both end up in
 * doLogin. doLogin rejects a malformed email locally and then calls authenticate. authenticate
 * runs two account-state checks before asking the service for authorization. On success the window
 * opens CSRLayout and disposes itself. On failure it shows a dialog, clears every field and
 * returns focus to the email box.
 */
package com.fenrovex.csr.client;

import com.fenrovex.csr.server.impl.AccountInfoServiceImpl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Login extends JFrame  {
	
    /**
     * Used only to record the message of an exception thrown during authentication.
     */
    private static final Logger log = LoggerFactory.getLogger (Login.class);

	private static final long serialVersionUID = -1009839656293051430L;
    private static final String TITLE = "DotCom Customer Service Rep Portal";
    
   public static void main ( String args[] ) {
        new Login ( );
    }
	
    JButton blogin = new JButton ( "Login" );
    JPanel loginPanel = new JPanel ( );
    JPanel panel = new JPanel ( );

    //input fields
    JTextField email = new JTextField ( 15 );
    /**
     * Field initializers run before the constructor body, so padLabel is called here; "Email    "
     * is 9 characters and gets one trailing space to reach 10.
     */
    JLabel emailLbl = new JLabel(padLabel("Email    "));
    JPanel emailPanel = new JPanel( );
    
    JLabel phoneLbl = new JLabel(padLabel("Phone    "));
    JTextField phone = new JTextField ( 15 );
    JPanel phonePanel = new JPanel( );
    
    JPasswordField pass = new JPasswordField ( 15 );
    JLabel passLbl = new JLabel(padLabel("Password "));
    JPanel passPanel = new JPanel( );
    
    /**
     * Writes the grid position, span and weights straight into the caller's constraints object, so
     * the passed instance is changed in place.
     */
    void buildConstraints ( GridBagConstraints gbc, int gx, int gy, int gw, int gh, 
        int wx, int wy ) {
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
    }
    
    Login ( ) {

        super ( "CSR Portal Login" );

        setSize( 500, 500 );
        setLocation ( 500, 280 );
        
        // Five rows in one column, matching the five panels added below in order: header, email,
        // phone, password, button.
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
        // The empty label fills the South slot of the header and only adds spacing under the
        // title.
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
        // pack resizes the frame to the components' preferred sizes, replacing the 500x500 set
        // above.
        pack ( );
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);  
        // The button and the Enter key start a login only after these calls register their
        // listeners.
        actionlogin();
        keylogin();

    }

    private void doLogin( )  {
    	
        String pname = this.phone.getText();
        // Keeps only ASCII letters and digits, so "(555) 123-4567" becomes "5551234567" before it
        // is sent.
        pname = pname.replaceAll("[^A-Za-z0-9]", "");
        String ename = this.email.getText();
        String ppaswd = this.pass.getText(); 
        
        EmailValidator ev = new EmailValidator();
        
        // A malformed email never reaches the service: the user sees an alert, all three fields
        // are cleared and focus returns to the email box.
        if (! ev.validate(ename)) {
        	JOptionPane.showMessageDialog(null, "Invalid Email Address");
        	email.setText("");
        	phone.setText("");
        	pass.setText("");
            email.requestFocus();
        	return;
        }
        
        boolean authenticated = false;
        
        // Any exception from authenticate is logged at warn level and counts as a failed login,
        // because authenticated stays false.
        try {
        	authenticated = authenticate(ename, pname, ppaswd);
        }
        catch (Exception e2 ) {
            log.warn(e2.getMessage());
        }
        
        if ( authenticated) {
        	// The next window is initialised and shown before this one is disposed.
        	CSRLayout regFace = new CSRLayout( );
        	regFace.init();
        	regFace.setVisible( true );
        	dispose();
        }
        else {
            // report failure
        	JOptionPane.showMessageDialog(null, "Wrong Email / Phone / Password Combination");
        	email.setText("");
        	phone.setText("");
        	pass.setText("");
            email.requestFocus();
        }
    }
    
    /**
     * Each call adds another listener, so calling it twice would run doLogin twice per click.
     */
    public void actionlogin() {
    	blogin.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					doLogin();
                }    
             }
        );    
     }

    public void keylogin() {
    	pass.addKeyListener( new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                	char c = e.getKeyChar();
                	// Enter can arrive as either '\n' or '\r'; doClick fires the button's action
                	// listener, so Enter and the button share one login path.
                	if (c == '\n' || c == '\r' ) {
                		blogin.doClick(); 
                	}
                }

				@Override
				public void keyPressed(KeyEvent e) {
					
				}
				@Override
				public void keyReleased(KeyEvent e) {
				}
	        }
    	);
    }
 
    /**
     * Either failed state check shows the lock dialog, clears the form and returns false without
     * calling getAuthorization; only when both pass does the authorization result decide the
     * outcome.
     */
    private boolean authenticate(String semail, String sphone, String spwd) {
        
        boolean authenticated = false;

    	AccountInfoServiceImpl aisi = new AccountInfoServiceImpl();

        if ( ! aisi.isAccountOK(semail) ) {
        	JOptionPane.showMessageDialog(null, "Account is locked!");
        	email.setText("");
        	phone.setText("");
        	pass.setText("");
            email.requestFocus();
            return false;        	
        }
        if ( ! aisi.isAccountStatusOK(semail)) {
        	JOptionPane.showMessageDialog(null, "Account is locked!");
        	email.setText("");
        	phone.setText("");
        	pass.setText("");
            email.requestFocus();
            return false;        	
        }
        authenticated = aisi.getAuthorization( semail, sphone, spwd );
        return authenticated; 

    }
    
    /**
     * Returns "" for null, right-pads strings shorter than 10 with spaces up to exactly 10
     * characters, and returns longer strings unchanged.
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
