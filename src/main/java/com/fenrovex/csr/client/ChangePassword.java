/*
 * Swing window for changing an account's password by checking its email, phone and current
 * password. The form takes email, phone, old password and the new password twice. The button
 * listener checks that the two new entries match and pass a strength rule, then hands everything
 * to authenticate. authenticate reads the account by email, rejects non-active accounts, compares
 * the phone with the stored primary phone and verifies an HMAC of the old password against stored
 * credentials. It then asks the session service to store a hash of the new password; a failed
 * check counts an attempt against the account or locks it, and success ends the process.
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
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.ChangePasswordDto;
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
import javax.swing.WindowConstants;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePassword extends JFrame {
    private static final Logger log = LoggerFactory.getLogger(ChangePassword.class);
    
	private static final long serialVersionUID = -1009839656293051430L;

	/**
	 * Shown as the heading label under the logo in the top panel.
	 */
	private static final String TITLE = "DotCom Customer Service Rep Portal";

	/**
	 * The constructor builds, shows and wires the window, so creating the frame is all the entry
	 * point does.
	 */
	public static void main(String[] args) {
		new ChangePassword();

	}

	/**
	 * The single action button; the listener added in actionlogin runs the whole change-password
	 * flow from it.
	 */
	JButton blogin = new JButton("Change Password");
	JPanel loginPanel = new JPanel();
	JPanel panel = new JPanel();

	JTextField email = new JTextField(15);
	/**
	 * Labels go through padLabel so each is at least ten characters wide; "Email    " has nine
	 * characters and gets one more space.
	 */
	JLabel emailLbl = new JLabel(padLabel("Email    "));
	JPanel emailPanel = new JPanel();

	JLabel phoneLbl = new JLabel(padLabel("Phone    "));
	JTextField phone = new JTextField(15);
	JPanel phonePanel = new JPanel();

	JPasswordField pass = new JPasswordField(15);
	JLabel passLbl = new JLabel(padLabel("Old Password "));
	JPanel passPanel = new JPanel();

	JPasswordField npass = new JPasswordField(15);
	JLabel npassLbl = new JLabel(padLabel("New Password "));
	JPanel npassPanel = new JPanel();

	JPasswordField cpass = new JPasswordField(15);
	JLabel cpassLbl = new JLabel(padLabel("Confirm Password "));
	JPanel cpassPanel = new JPanel();

	/**
	 * Copies grid position, span and weight values into the given constraints; the int weights
	 * widen to the double fields of GridBagConstraints.
	 */
	void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw,
			int gh, int wx, int wy) {

		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
	}

	ChangePassword() {
		super("CSR Portal Change Password");

		setSize(500, 500);
		setLocation(500, 280);
		// With the row count fixed at five, GridLayout derives the column count from the number of
		// children: the seven panels added below give (7 + 5 - 1) / 5 = 2 columns.
		panel.setLayout(new GridLayout(5, 1));// (row,col)
		// logo
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		JPanel imgPanel = new JPanel();
		imgPanel.add(new ImageComponent("dotcom-logo.gif"));
		topPanel.add(imgPanel, BorderLayout.NORTH);
		Label title = new Label(TITLE);
		Font myFont = new Font("Serif", Font.BOLD, 18);
		title.setFont(myFont);
		topPanel.add(title, BorderLayout.CENTER);
		topPanel.add(new Label(""), BorderLayout.SOUTH);
		panel.add(topPanel);
		// Login
		emailPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		emailPanel.add(emailLbl);
		emailPanel.add(email);
		panel.add(emailPanel);

		phonePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		phonePanel.add(phoneLbl);
		phonePanel.add(phone);
		panel.add(phonePanel);

		passPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		passPanel.add(passLbl);
		passPanel.add(pass);
		panel.add(passPanel);

		npassPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		npassPanel.add(npassLbl);
		npassPanel.add(npass);
		panel.add(npassPanel);

		cpassPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		cpassPanel.add(cpassLbl);
		cpassPanel.add(cpass);
		panel.add(cpassPanel);

		loginPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		loginPanel.add(blogin);
		panel.add(loginPanel);

		getContentPane().add(panel);
		// pack resizes the frame to its children's preferred sizes, replacing the 500 by 500 size
		// set above.
		pack();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setVisible(true);
		// The button listener is attached as the last step of construction.
		actionlogin();
	}

	/**
	 * Returns true only if all six checks pass: a lowercase letter, an uppercase letter, a digit,
	 * one of @ # $ %, a length of 6 to 20 characters inclusive, and a value different from both
	 * the entered email and phone. For example "Abc1@x" passes, while "abc123" fails the uppercase
	 * and symbol checks.
	 */
	private boolean checkPasswordStrength(String contents, String email, String phone) {
		String[] partialRegexChecks = {
		      ".*[a-z]+.*", // lower
		      ".*[A-Z]+.*", // upper
		      ".*[\\d]+.*", // digits
		      ".*[@#$%]+.*" // symbols

		};

		// Slots 0 to 3 line up by index with the four regex checks, slot 4 holds the length check
		// and slot 5 the check against email and phone.
		boolean[] indicators = {false, false, false, false, false, false};
		
		int length = contents.length();
		for (int i = 0; i< partialRegexChecks.length; i++) {
			// String.matches must match the whole string, which is why each pattern is wrapped in
			// .* on both sides.
			if (contents.matches(partialRegexChecks[i]) ) {
			    indicators[i] = true;
			} else {
				indicators[i] = false;
			}
		}
		
		if (length >= 6 && length <= 20) {
			indicators[4] = true;
		} else {
			indicators[4] = false;
		}
		
		// An exact, case-sensitive comparison, so a password that only contains the email or phone
		// still passes this slot.
		if (!(contents.equals(email) || contents.equals(phone))) {
			indicators[5] = true;
		} else {
			indicators[5] = false;
		}
		for (int i = 0; i < indicators.length; i++) {
			if (indicators[i] == false) {
				return false;
			} 
		}
		return true;		
	}
	
	
	/**
	 * Each call adds another listener, so calling this twice would run the flow twice per click.
	 */
	public void actionlogin() {
		blogin.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				String pname = phone.getText();
				String ename = email.getText();
				String ppaswd = pass.getText();
				String npaswd = npass.getText();
				String cpaswd = cpass.getText();

				// Mismatch is checked before strength; every rejection path below clears all five
				// fields and returns focus to the email field.
				if (!npaswd.equals(cpaswd)) {
					JOptionPane.showMessageDialog(null,
							"Passwords do not match");
					email.setText("");
					phone.setText("");
					pass.setText("");
					npass.setText("");
					cpass.setText("");    
					email.requestFocus();
					return;
				}
                
				// The typed email and phone are passed in, so the new password is compared with
				// what the user entered here, not with stored values.
				if (!checkPasswordStrength(npaswd, ename, pname)) {
					JOptionPane.showMessageDialog(null,
							"New password is not strong. It must contain at least one digit, uppercase letter, lowercase letter, and one symbol.");
					email.setText("");
					phone.setText("");
					pass.setText("");
					npass.setText("");
					cpass.setText("");  
					email.requestFocus();
					return;	
				}
				boolean authenticated = false;

				// authenticate both verifies the old credentials and performs the change; true
				// means the change request returned without an exception.
				authenticated = authenticate(ename, pname, ppaswd, npaswd);
					if (authenticated) {
						JOptionPane.showMessageDialog(null,
								"Password Changed");
						// Ends the process once the success dialog is dismissed.
						System.exit(1);
					} else {
						// Also reached after the locked-account dialog in authenticate, since that
						// path returns false too.
						JOptionPane.showMessageDialog(null,
								"Wrong Email / Phone / Password Combination");
						email.setText("");
						phone.setText("");
						pass.setText("");
						npass.setText("");
						cpass.setText("");
						email.requestFocus();
					}
			
			}
		});
	}

	/**
	 * Verifies email, phone and old password and, if they match, stores the new password hash
	 * through the session service. A phone mismatch or a failed change request returns false
	 * without counting an attempt; a wrong password, missing stored credentials or an empty stored
	 * hash throws into the outer catch, which counts the attempt or locks the account.
	 */
	private boolean authenticate(String semail, String sphone, String spwd, String npwd) {
		// One UTC clock is shared by the checkin service, session utilities and session service
		// built below.
		Clock clock = Clock.systemUTC();
		CheckinService cs = new CheckinServiceImpl(clock);
		AuthUtil authUtil = new AuthUtil(cs);
		SessionUtils sessionUtils = new SessionUtils(clock);
		SessionDao sessionDao = new SessionDao(sessionUtils);
		SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);
		// If the notification service cannot be built, the error is logged and null is passed on
		// to the session service.
		NotificationService ns = null;
		try {
			ns = new NotificationServiceImpl();
		} catch (NotificationServiceException e1) {
			log.error("problem instantiating notification service: "
					+ e1.getMessage());
		}
		OtpService otpService = new OtpServiceImpl(null, null);
		SessionServiceImpl ss = new SessionServiceImpl(clock, sdbs, cs,
				otpService, ns, authUtil);
		Account account = new AccountDao().readAccountFromEmailAddress(semail);
		//check that account is ACTIVE, this will be locked if there too many attempts
		if (!account.getStatus().toString().equals("ACTIVE")) {
			// Reached for any status whose string form is not exactly ACTIVE, before any password
			// work is done.
			JOptionPane.showMessageDialog(null, "Account is locked!");
			email.setText("");
			phone.setText("");
			pass.setText("");
			email.requestFocus();
			return false;
		} 
		// This session supplies the secret for the login DTO and later the id and CSRF token for
		// the change request.
		Session session = ss.getSession(account);
		
		String secret = session.getEncryptedSessionSecret();
		
		Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);
		com.fenrovex.domain.dto.Login login = new com.fenrovex.domain.dto.Login();
		login.setCredentials(creds.toDto());
		// The credentials DTO is set first and then replaced by the result of
		// reEncryptCredentials, which swaps its salt for the re-encrypted form.
		login.setCredentials(reEncryptCredentials(login.getCredentials()));
		login.setAccount(account.toDto());
		login.setSessionSecret(secret);

		
		// check that phone and passwords are correct
		
        String knownPhone = login.getAccount().getPrimaryPhoneNumber()
                .getEncryptedPhoneNumber();
        // A mismatch returns false here, before the try, so it is not counted as a failed attempt.
        if (!knownPhone.equals(sphone)) {
			return false;
		}
        String loginSalt = creds.getEncryptedSalt();
		
		 
		String plainTextPassword = spwd;
        String plainNewPassword = npwd;

        // Both hashes are HMAC signatures keyed with the bytes of the salt from the account's
        // credentials, using the session service's algorithm; only the old-password hash is
        // checked by authUtil.auth.
        String hashedPassword = HmacSignature.generateSignature(
                plainTextPassword, loginSalt.getBytes(),
                SessionServiceImpl.getHashAlgorithm());
        String newPasswordHash = HmacSignature.generateSignature(plainNewPassword, loginSalt.getBytes(),
                SessionServiceImpl.getHashAlgorithm());
		boolean authenticated = false;
		try {
			log.warn("validating credentials...");
			// An empty stored hash throws IllegalArgumentException, which the outer catch treats
			// as a failed attempt.
			Preconditions.checkArgument(
					!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()),
					"Must provide an authentication value.");

			CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
			Credentials knownCredentials = credentialsDbService
					.readCredentialsFromPrimaryPhoneNumber(knownPhone);
			if (knownCredentials == null) {
				log.debug("knownCreds are null");
				// dummy work before rejecting
				cs.generateListOfValidStrings("lk123019u3oih4", "dummy");
				// Like the rejection below, this exception lands in the outer catch, so the
				// attempt is counted.
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}

			// From here loginSalt holds the salt of the credentials found by phone; it seeds a
			// fresh Credentials whose recrypt call yields the salt sent with the new password
			// hash.
			loginSalt = knownCredentials.getEncryptedSalt();
			Credentials newCreds = new Credentials();
			newCreds.setEncryptedSalt(loginSalt);
			newCreds.recrypt();
			String newPasswordSalt = newCreds.getEncryptedSalt();

			log.debug("new salt=" + newPasswordSalt);
		
		
			authenticated =  authUtil.auth(hashedPassword, knownCredentials, loginSalt);
			if (!authenticated) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			
			log.warn("credentials are valid!!");

			try {
				// The account's attempt state is reset before the change request, so the reset
				// stands even if changePassword then throws.
				new AccountDao().resetOrUnLockAccount(account);
				ChangePasswordDto changePwd = new ChangePasswordDto();
				changePwd.setCurrentPasswordHash(hashedPassword);
				changePwd.setEncryptedNewPasswordHash(newPasswordHash);
				changePwd.setEncryptedNewPasswordHashSalt(newPasswordSalt);
				com.fenrovex.domain.dto.Session sdto = new com.fenrovex.domain.dto.Session(
						session.getId(), session.getCsrfToken());
				PrincipalEntity pe = new PrincipalEntity(sdto, account.toDto());
				// The principal pairs a session DTO with the account DTO, and the request carries
				// the current hash, the new hash and the new salt.
				ss.changePassword(pe, changePwd, session); 
			} catch (Exception e1) {
				// This inner catch keeps failures of the change step away from the outer catch, so
				// they return false without touching the attempt counter.
				e1.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			log.warn("not authorized");
			// possible hack attempt or just bad at remembering password, in
			// either case count the attempt or lock the account
			new AccountDao().incrementAttemptsOrLockAccount(account);
			return false;
		}
		return authenticated;
	}
	
	/**
	 * Replaces the DTO's salt with its public-key-to-symmetric re-encryption and returns the same
	 * object; a null DTO or an empty salt is returned unchanged.
	 */
	private CredentialsDto reEncryptCredentials(CredentialsDto creds) {
		if ((creds != null) && !Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
			creds.setEncryptedSalt(
					StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(
							creds.getEncryptedSalt()));

		}
		return creds;

	}

	/**
	 * Right-pads a label with spaces to ten characters; longer labels such as "Old Password " (13
	 * characters) come back as is, and null becomes an empty string.
	 */
	private String padLabel(String lbl) {
		if (lbl == null)
			return "";
		String padded = lbl;
		if (lbl.length() < 10) {
			int remainder = 10 - lbl.length();
			for (int i = 0; i < remainder; i++) {
				padded += " ";
			}
		}
		return padded;
	}
}
