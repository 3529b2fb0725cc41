/*
 * Drives the rep screens through their real buttons: press types into fields, clicks, and returns
 * every message the CLOSER timer captured, plus any blocked System.exit as "exit N", joined into
 * one string the tests compare. Results are then confirmed outside the screens, through
 * AccountInfoServiceImpl and AccountDao reads of the same database. The last test first builds an
 * account over REST with RestServer's User, locks it through the DAO, then unlocks, searches,
 * selects it and opens its bills in CSRLayout. CLOSER runs for the whole class, so a dialog opened
 * during a click is recorded and disposed and the click can return.
 */
package com.fenrovex.csr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrovex.api.RestServer;
import com.fenrovex.api.RestServer.User;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.server.impl.AccountInfoServiceImpl;
import com.fenrovex.domain.common.Account;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each screen's job through its own buttons and listeners, on the real database (CSRLayout also on
 * the REST server it calls), under Xvfb. The
 * messages the screens show are read and closed as a rep would; the screens that end the program
 * after their job have that exit stopped and reported as "exit N".
 */
public class ScreensTest {

    /**
     * A copy-on-write list, because the timer appends on the Swing event thread while the test
     * thread clears and joins it in press.
     */
    private static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    /**
     * Every 100 ms, finds each showing JDialog whose content pane directly holds a JOptionPane,
     * records its message and disposes the dialog as a rep pressing OK would; an option pane
     * nested deeper is not seen.
     */
    private static final Timer CLOSER = new Timer(100, e -> {
        for (final Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                for (final Component c : ((JDialog) window).getContentPane().getComponents()) {
                    if (c instanceof JOptionPane) {
                        MESSAGES.add(String.valueOf(((JOptionPane) c).getMessage()));
                        window.dispose();
                    }
                }
            }
        }
    });

    /**
     * Installed only around a single button press; every permission check passes so the screens
     * run normally, and only exit requests are refused.
     */
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(final Permission perm) {
        }

        @Override
        public void checkExit(final int status) {
            // Throws only when Runtime.exit is on the stack, which is the path System.exit takes,
            // so the exit becomes a SecurityException whose message "exit N" press records.
            for (final StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getClassName().equals("java.lang.Runtime") && caller.getMethodName().equals("exit")) {
                    throw new SecurityException("exit " + status);
                }
            }
        }
    };

    /**
     * Started before any test presses a button, so no message dialog is left open waiting for a
     * rep.
     */
    @BeforeClass
    public static void closeMessages() {
        CLOSER.start();
    }

    /**
     * Stops the scans once the class's tests are done.
     */
    @AfterClass
    public static void stopClosing() {
        CLOSER.stop();
    }

    /** Types the values into the fields, presses the button and returns what the screen said. */
    static String press(final JButton button, final Object... fieldsAndValues) {
        // Arguments come in pairs, text field then its text; an odd count makes the last pair read
        // past the array and throw.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            ((JTextComponent) fieldsAndValues[i]).setText((String) fieldsAndValues[i + 1]);
        }
        // Cleared first so the result holds only what this press caused.
        MESSAGES.clear();
        // Set just for the click and removed in finally, so an exit from a button listener ends
        // the press rather than the JVM, and later code runs without the manager.
        System.setSecurityManager(NO_EXIT);
        try {
            button.doClick();
        } catch (final SecurityException exit) {
            MESSAGES.add(exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Messages join in order, e.g. a "Password Changed" dialog followed by System.exit(1)
        // gives "Password Changed / exit 1"; a press that shows nothing returns "".
        return String.join(" / ", MESSAGES);
    }

    /** Signs up a rep through the SignUp screen; returns its e-mail and phone. */
    static String[] signUp(final String password) {
        // Eight hex digits of a random UUID keep the e-mail and last name unique; read as hex,
        // reduced mod 10,000,000 and zero-padded to seven digits they give the phone, e.g.
        // "0000000a" is 10, giving "5550000010".
        final String id = UUID.randomUUID().toString().substring(0, 8);
        final String email = "rep" + id + "@example.com";
        final String phone = "555" + String.format("%07d", Long.parseLong(id, 16) % 10000000L);
        final SignUp screen = new SignUp();
        assertEquals("Account Created", press(screen.blogin, screen.first, "Rita", screen.last, "Rep" + id,
                screen.email, email, screen.phone, phone, screen.pass, password));
        screen.dispose();
        return new String[] {email, phone};
    }

    @Test
    public void signUpThenLogIn() {
        final SignUp blank = new SignUp();
        // A blank form reports all five required fields in one message.
        assertEquals("First / Last / Email / Phone / Password cannot be blank", press(blank.blogin));
        blank.dispose();
        final String[] rep = signUp("Secret#1a");

        final Login login = new Login();
        // A domain with no dot is reported as an invalid address even when phone and password are
        // right.
        assertEquals("Invalid Email Address", press(login.blogin, login.email, "rep@example", login.phone, rep[1], login.pass, "Secret#1a"));
        assertEquals("Wrong Email / Phone / Password Combination",
                press(login.blogin, login.email, rep[0], login.phone, rep[1], login.pass, "Wrong#1a"));
        // A good login shows no message, closes the login window and leaves a showing CSRLayout,
        // found by scanning all open windows.
        assertEquals("", press(login.blogin, login.email, rep[0], login.phone, rep[1], login.pass, "Secret#1a"));
        assertFalse(login.isDisplayable());
        CSRLayout main = null;
        for (final Window window : Window.getWindows()) {
            if (window instanceof CSRLayout && window.isShowing()) {
                main = (CSRLayout) window;
            }
        }
        assertNotNull(main);
        main.setVisible(false);
    }

    @Test
    public void changeThenResetThePassword() {
        final String[] rep = signUp("Secret#1a");
        final ChangePassword change = new ChangePassword();
        // Mismatched new and confirm passwords are reported; an all-lowercase "newpass" entered
        // twice is rejected as not strong.
        assertEquals("Passwords do not match", press(change.blogin, change.email, rep[0], change.phone, rep[1],
                change.pass, "Secret#1a", change.npass, "Newpass#2b", change.cpass, "Newpass#2c"));
        assertTrue(press(change.blogin, change.email, rep[0], change.phone, rep[1],
                change.pass, "Secret#1a", change.npass, "newpass", change.cpass, "newpass").startsWith("New password is not strong"));
        // On success the screen shows its message and then calls exit with status 1, which press
        // appends as "exit 1".
        assertEquals("Password Changed / exit 1", press(change.blogin, change.email, rep[0], change.phone, rep[1],
                change.pass, "Secret#1a", change.npass, "Newpass#2b", change.cpass, "Newpass#2b"));
        // The stored password is checked through the service directly: only the new one must
        // authorize.
        final AccountInfoServiceImpl logins = new AccountInfoServiceImpl();
        assertTrue(logins.getAuthorization(rep[0], rep[1], "Newpass#2b"));
        assertFalse(logins.getAuthorization(rep[0], rep[1], "Secret#1a"));

        final ResetPassword reset = new ResetPassword();
        // Reset takes e-mail, phone and a new password, and the old changed password stops working
        // at once.
        assertEquals("Password Reset Requested / exit 1",
                press(reset.blogin, reset.email, rep[0], reset.phone, rep[1], reset.pass, "Reset#3c"));
        assertTrue(logins.getAuthorization(rep[0], rep[1], "Reset#3c"));
        assertFalse(logins.getAuthorization(rep[0], rep[1], "Newpass#2b"));
    }

    @Test
    public void deleteAnAccount() {
        final String[] rep = signUp("Delete#4d");
        final DeleteAccount delete = new DeleteAccount();
        // A wrong password leaves the account in place, as the read by e-mail that follows
        // confirms.
        assertEquals("Wrong Email / Phone / Password Combination",
                press(delete.blogin, delete.email, rep[0], delete.phone, rep[1], delete.pass, "Wrong#4d"));
        assertNotNull(new AccountDao().readAccountFromEmailAddress(rep[0]));
        assertEquals("Account Deleted / exit 1",
                press(delete.blogin, delete.email, rep[0], delete.phone, rep[1], delete.pass, "Delete#4d"));
        // After a confirmed delete, the read by e-mail returns null.
        assertNull(new AccountDao().readAccountFromEmailAddress(rep[0]));
    }

    @Test
    public void findAnAccountMadeThroughTheRestServerUnlockItAndOpenItsBills() throws Exception {
        // Starts the REST server only on the first call in the JVM.
        RestServer.start();
        final String name = "Csr" + UUID.randomUUID().toString().substring(0, 8);
        // The user signs up over REST and adds a household and a recurring bill of 120.0, giving
        // the CSR screens data to show.
        final User user = User.signUp(name);
        final String email = user.phone + "@example.com";
        assertEquals(200, user.post("/groups/households", "{\"displayName\":\"Maple House\"}").getStatus());
        assertEquals(200, user.post("/bills", "{\"displayName\":\"Power\",\"baseAmount\":{\"amount\":120.0},\"recurs\":true,"
                + "\"startingTimestamp\":\"2027-01-15T12:00:00.000Z\",\"billRecipient\":{\"encryptedPayToName\":\"City Power\","
                + "\"billerPhoneNumber\":{\"encryptedPhoneNumber\":\"5125550000\",\"type\":\"BUSINESS\"},\"recipientAddress\":"
                + "{\"address1\":\"9 Grid Rd\",\"city\":\"Austin\",\"state\":\"TX\",\"zipCode\":\"78702\"},\"accountNumber\":\"AC-1\"}}").getStatus());
        final AccountDao accounts = new AccountDao();
        // Five calls to the DAO's attempt counter lock the account, as the next assertion
        // requires.
        for (int i = 0; i < 5; i++) {
            accounts.incrementAttemptsOrLockAccount(accounts.readAccountFromEmailAddress(email));
        }
        assertEquals(Account.Status.LOCKED, accounts.readAccountFromEmailAddress(email).getStatus());

        final CSRLayout layout = new CSRLayout();
        layout.init();
        layout.setVisible(true);
        // Pressing unlock with the e-mail typed in sets the stored status back to ACTIVE.
        press(layout.unlockButton, layout.unlock, email);
        assertEquals(Account.Status.ACTIVE, accounts.readAccountFromEmailAddress(email).getStatus());
        // Searching by phone and then by the random first name must each give exactly one account.
        layout.searchField.setText(user.phone);
        press(layout.getButton);
        assertEquals("got 1 accounts from search", layout.statusField.getText());
        layout.searchField.setText(name);
        press(layout.getButton);
        assertEquals("got 1 accounts from search", layout.statusField.getText());

        // The first result row's first component is a Checkbox; its listeners are called directly
        // with a SELECTED event as a click would, which sets chosenAccount and fills infoPanel.
        final Checkbox row = (Checkbox) ((Container) layout.innerPanel.getComponent(0)).getComponent(0);
        for (final ItemListener listener : row.getItemListeners()) {
            listener.itemStateChanged(new ItemEvent(row, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED));
        }
        assertEquals(user.account.get("id"), layout.chosenAccount.getId());
        assertTrue(labels(layout.infoPanel).containsAll(Arrays.asList(name, email, user.phone, "Maple House")));

        // The Get Bills button is found by its text anywhere in the layout, and the dialog it
        // opens is found among the showing windows.
        press(find(layout, "Get Bills"));
        BillsDialog bills = null;
        for (final Window window : Window.getWindows()) {
            if (window instanceof BillsDialog && window.isShowing()) {
                bills = (BillsDialog) window;
            }
        }
        assertNotNull(bills);
        // The bill's name, amount, start date in month/day/year form and "ACH" must each appear as
        // a label.
        assertTrue(labels(bills).containsAll(Arrays.asList("Power", "$120.0", "1/15/2027", "ACH")));
        bills.setVisible(false);
        layout.setVisible(false);
    }

    /**
     * Depth-first, collects the trimmed text of every JLabel; a JLabel is itself a Container, so
     * the label test comes first and labels are never searched inside.
     */
    private static List<String> labels(final Container container) {
        final List<String> texts = new ArrayList<>();
        for (final Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText().trim());
            } else if (c instanceof Container) {
                texts.addAll(labels((Container) c));
            }
        }
        return texts;
    }

    /**
     * Returns the first JButton with exactly this text in depth-first order, or null; a button
     * with other text is still searched as a container.
     */
    private static JButton find(final Container container, final String text) {
        for (final Component c : container.getComponents()) {
            final JButton button = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c
                    : c instanceof Container ? find((Container) c, text) : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
