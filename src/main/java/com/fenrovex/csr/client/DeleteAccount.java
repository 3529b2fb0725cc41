/*
 * Swing window that deletes an account after checking its email, phone and password. The button
 * listener passes the three entries to authenticate. authenticate reads the account by email,
 * rejects non-active accounts, compares the phone with the stored primary phone and verifies an
 * HMAC of the password against credentials found by that phone. If all of that passes, it deletes
 * the account through the account DAO. A failed password check counts an attempt or locks the
 * account, and a successful delete ends the process.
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
import com.fenrovex.csr.security.db.service.CredentialsDbService;
import com.fenrovex.csr.security.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.impl.AccountServiceImpl;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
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
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteAccount extends JFrame {
    private static final Logger log = LoggerFactory.getLogger(DeleteAccount.class);
    
	private static final long serialVersionUID = -1009839656293051430L;

	private static final String TITLE = "DotCom Customer Service Rep Portal";

	public static void main(String[] args) {
		new DeleteAccount();

	}

	/**
	 * The single action button; the listener added in actionlogin runs the delete flow from it.
	 */
	JButton blogin = new JButton("Delete Account");
	JPanel loginPanel = new JPanel();
	JPanel panel = new JPanel();

	JTextField email = new JTextField(15);
	/**
	 * padLabel widens each label to ten characters: "Email    " and "Password " have nine
	 * characters and each gets one more space.
	 */
	JLabel emailLbl = new JLabel(padLabel("Email    "));
	JPanel emailPanel = new JPanel();

	JLabel phoneLbl = new JLabel(padLabel("Phone    "));
	JTextField phone = new JTextField(15);
	JPanel phonePanel = new JPanel();

	JPasswordField pass = new JPasswordField(15);
	JLabel passLbl = new JLabel(padLabel("Password "));
	JPanel passPanel = new JPanel();

	/**
	 * Copies grid position, span and weight values into the given constraints, widening the int
	 * weights to doubles.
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

	DeleteAccount() {
		super("CSR Portal Delete Account");

		setSize(500, 500);
		setLocation(500, 280);
		// The five children added below (logo block, email, phone, password, button) fill the five
		// rows of a single column.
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

		loginPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		loginPanel.add(blogin);
		panel.add(loginPanel);

		getContentPane().add(panel);
		pack();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setVisible(true);
		// The button listener is attached as the last step of construction.
		actionlogin();
	}


	public void actionlogin() {
		blogin.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				String pname = phone.getText();
				String ename = email.getText();
				String ppaswd = pass.getText();
                 
				boolean authenticated = false;

				// true only after deleteAccount returned without an exception.
				authenticated = authenticate(ename, pname, ppaswd);
					if (authenticated) {
						JOptionPane.showMessageDialog(null,
								"Account Deleted");
						// Ends the process once the confirmation dialog is dismissed.
						System.exit(1);
					} else {
						// Also shown after the locked-account dialog in authenticate, which
						// returns false there too.
						JOptionPane.showMessageDialog(null,
								"Wrong Email / Phone / Password Combination");
						email.setText("");
						phone.setText("");
						pass.setText("");
						email.requestFocus();
					}
			
			}
		});
	}

	/**
	 * Returns true only when email, phone and password all match and the delete call succeeds. A
	 * missing or different phone, a non-active account or a failed delete returns false without
	 * counting an attempt. A wrong password, missing credentials or any other exception counts the
	 * attempt or locks the account.
	 */
	private boolean authenticate(String semail, String sphone, String spwd) {
		Clock clock = Clock.systemUTC();
		CheckinService cs = new CheckinServiceImpl(clock);
		AuthUtil authUtil = new AuthUtil(cs);
		SessionUtils sessionUtils = new SessionUtils(clock);
		SessionDao sessionDao = new SessionDao(sessionUtils);
		SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);
		// If the notification service cannot be built, the error is logged and null is passed on.
		NotificationService ns = null;
		try {
			ns = new NotificationServiceImpl();
		} catch (NotificationServiceException e1) {
			log.error("problem instantiating notification service: "
					+ e1.getMessage());
		}
		OtpService otpService = new OtpServiceImpl(null, null);
	    AccountDbService adbs = new AccountDbServiceLocalClient(new AccountDao());
		@SuppressWarnings("unused")
		SessionServiceImpl ss = new SessionServiceImpl(clock, sdbs, cs,
				otpService, ns, authUtil);
	     new AccountServiceImpl(sdbs, adbs, ns,
				otpService);
		Account account = new AccountDao().readAccountFromEmailAddress(semail);
		//check that account is ACTIVE, this will be locked if there too many attempts
		if (!account.getStatus().toString().equals("ACTIVE")) {
			// Any status whose string form is not exactly ACTIVE is rejected before credentials
			// are read; the listener clears the fields afterwards.
			JOptionPane.showMessageDialog(null, "Account is locked!");
			return false;
		}
		boolean authenticated = false;
		try {
			// check that phone and password are correct
			String knownPhone = account.toDto().getPrimaryPhoneNumber()
					.getEncryptedPhoneNumber();
			// A missing or different stored phone returns from inside the try, not by an
			// exception, so no attempt is counted.
			if (knownPhone == null || !knownPhone.equals(sphone)) {
				return false;
			}
			Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);
			// HMAC of the typed password, keyed with the bytes of the salt in the account's
			// credentials DTO, using the session service's algorithm.
			String hashedPassword = HmacSignature.generateSignature(
					spwd, creds.toDto().getEncryptedSalt().getBytes(),
					SessionServiceImpl.getHashAlgorithm());
			CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
			Credentials knownCredentials = credentialsDbService
					.readCredentialsFromPrimaryPhoneNumber(knownPhone);
			// Missing credentials for the stored phone and a wrong password are handled alike; the
			// salt given to auth comes from the credentials found by phone.
			if (knownCredentials == null
					|| !authUtil.auth(hashedPassword, knownCredentials,
							knownCredentials.getEncryptedSalt())) {
				log.warn("not authorized");
				new AccountDao().incrementAttemptsOrLockAccount(account);
				return false;
			}
			try {
				// Deletes by account id; an exception here returns false through the inner catch
				// without counting an attempt.
				new AccountDao().deleteAccount(account.getId());
				authenticated = true;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			// Any other exception from the lookups or hashing above counts as a failed attempt.
			e.printStackTrace();
			log.warn("not authorized");
			// possible hack attempt or just bad at remembering password, in
			// either case count the attempt or lock the account
			new AccountDao().incrementAttemptsOrLockAccount(account);
			return false;
		}
		return authenticated;
	}

	/**
	 * Right-pads a label with spaces to ten characters; longer labels are returned as is, and null
	 * becomes an empty string.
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
