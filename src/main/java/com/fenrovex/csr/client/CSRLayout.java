/*
 * Builds a Swing and AWT window in which a service representative searches accounts by a typed
 * term, picks one result, and sees that account's details and household groups; the window can
 * also open a bills dialog, unlock an account by email address, or exit. init lays the frame out
 * once and registers this object as the listener for the get, unlock and exit buttons, and
 * actionPerformed dispatches on the clicked button's name. A search stores the parsed results in
 * accts, and each result's checkbox carries its list index as its name. CheckBoxListener reads
 * that index back to fetch the chosen account, records it in chosenAccount for the bills button,
 * and fills infoPanel through addInfo. When a service reply is exactly "nothing", or the bills
 * call fails with a refused connection, canned JSON from getDefaultInfo is parsed instead.
 */
package com.fenrovex.csr.client;

import com.amazonaws.util.StringInputStream;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.csr.server.impl.AccountInfoServiceImpl;
import com.fenrovex.csr.server.impl.BillInfoServiceImpl;
import com.fenrovex.utils.ObjectMapperUtil;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame is its own ActionListener for three buttons told apart by their component names, and
 * it keeps its components in package-private fields so that the search and selection handlers can
 * clear and refill them after init has built them.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class CSRLayout extends JFrame implements ActionListener {
    /**
     * Fixed serialization version id; JFrame is Serializable, so subclasses declare one.
     */
    private static final long serialVersionUID = 6981746244200319531L;

    private static Logger LOGGER = LoggerFactory.getLogger(CSRLayout.class);

    /**
     * Used twice by init: as the frame's window title and as the large heading label under the
     * logo.
     */
    private static final String TITLE = "DotCom Customer Service Rep Portal";
    private static final String HEADING = "Chosen Account Information";
    /**
     * init applies this width and height with setSize, but the later pack() resizes the frame to
     * its components' preferred sizes, so these values hold only until then.
     */
    private static final int WINDOW_WIDTH = 800;
    private static final int WINDOW_HEIGHT = 750;

    Label mainLabel = null;
    /**
     * AWT text field whose text is the search term sent to the account service; an empty field
     * falls back to a fixed default term.
     */
    TextField searchField = null;
    /**
     * Single status line at the bottom of the window; every handler reports through setStatus, and
     * the last message written is the one left showing.
     */
    JLabel statusField = null;
    /**
     * Set to this in init; CheckBoxListener calls validate on it after rebuilding the detail
     * panel.
     */
    JFrame main = null;
    /**
     * Holds the chosen account's detail view; it is emptied on each new search and on each newly
     * selected result before addInfo refills it.
     */
    JPanel infoPanel = null;
    JPanel centerPanel = null;
    JPanel resultsPanel = null;
    JPanel contentPane = null;
    /**
     * Panel shown inside scrollPane with one bordered row per search result; each search builds a
     * new one and installs it as the scroll pane's view.
     */
    JPanel innerPanel = null;
    /**
     * Row with the unlock caption, the email field and the unlock button; the selection handler
     * hides it.
     */
    JPanel lockedPanel = null;
    JScrollPane scrollPane = null;
    JButton getButton = null;
    JButton unlockButton = null;
    JLabel unlockLabel = null;
    JButton exitButton = null;
    /**
     * Email address typed by the representative; the unlock branch of actionPerformed reads it
     * when the unlock button is pressed.
     */
    JTextField unlock = null;

    /**
     * Index into accts of the currently selected result, or -1 before any selection and after a
     * deselect event.
     */
    int which = -1;

    /**
     * Results of the most recent search, in display order; checkbox names are indexes into this
     * list, so it must not be replaced without rebuilding the rows.
     */
    List<AccountDto> accts = null;
    /**
     * Account picked most recently in the results list; the bills button reads its id, so bills
     * can only be fetched after a selection.
     */
    AccountDto chosenAccount = null;

    /**
     * Builds the whole window and must run once before setVisible. Through the frame's
     * BorderLayout, the north area holds the logo, the title and the search row, the centre holds
     * the scrollable results, and the south holds the detail heading with the bills button, the
     * detail panel, and the unlock, exit and status controls.
     */
    public void init() {
        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        // Stores the frame reference that the inner listener later uses to re-lay out the window.
        main = this;
        setTitle(TITLE);
        setSize(WINDOW_WIDTH,WINDOW_HEIGHT);

        // Prompt shown to the left of the search field.
        mainLabel = new Label("Please enter the name or phone");
        Font myFont3 = new Font("Serif", Font.BOLD, 16);
        mainLabel.setFont(myFont3);
        searchField = new TextField();
 
        // North
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JPanel imgPanel = new JPanel();
        // The logo image sits alone in the top strip of the north area.
        imgPanel.add(new ImageComponent("dotcom-logo.gif"));
        topPanel.add(imgPanel, BorderLayout.NORTH);

        Label title = new Label(TITLE);
        Font myFont = new Font("Serif", Font.BOLD, 24);
        title.setFont(myFont);
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        titlePanel.add(title);
        topPanel.add(titlePanel, BorderLayout.CENTER);

        // Search row: prompt, field and button, left-aligned in a flow layout.
        JPanel getInfoPanel = new JPanel();
        getInfoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        getInfoPanel.add(mainLabel);
        getInfoPanel.add(searchField);
        // Fifteen columns sets the field's preferred width inside the flow layout.
        searchField.setColumns(15);
        getButton = new JButton("Get Info");
        // actionPerformed compares names, not references; any name other than "unlock" or "exit",
        // this one included, runs the search branch.
        getButton.setName("get");
        getButton.setBorder(BorderFactory.createLineBorder(Color.black,2));
        Font myFont2 = new Font("Serif", Font.BOLD, 16);
        getButton.setFont(myFont2);
        // The search button shares the frame's actionPerformed with the unlock and exit buttons.
        getButton.addActionListener(this);

        // This resolves to the add(Component, int) overload, so SwingConstants.LEFT (2) is used as
        // an insertion index: with the prompt at 0 and the field at 1, the button lands third, at
        // the end. Adding another component to this panel before this line would move the button.
        getInfoPanel.add(getButton,SwingConstants.LEFT);

        // Wraps the left-aligned search row in a centred flow panel so the whole row sits in the
        // middle of the window.
        JPanel giPanel = new JPanel();
        giPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        giPanel.add(getInfoPanel);


        // The frame's BorderLayout decides the north, centre and south areas used below.
        this.setLayout(new BorderLayout());
        topPanel.add(giPanel, BorderLayout.SOUTH);

        add(topPanel, BorderLayout.NORTH);

        // Center
        infoPanel = new JPanel();
        resultsPanel = new JPanel();
        contentPane = new JPanel();
        infoPanel.setBounds(50,30, 700, 300);
        infoPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        centerPanel = new JPanel();
        centerPanel.setBounds(50,30,700, 300);

        // Heading row on top, account details in the middle, controls at the bottom.
        centerPanel.setLayout(new BorderLayout());
        Label heading = new Label(HEADING);
        Font myFont1 = new Font("Serif", Font.BOLD, 18);
        heading.setFont(myFont1);
        JPanel headingPanel = new JPanel();
        headingPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        headingPanel.add(heading);

        // Opens bills for the account last selected in the results list.
        JButton billButton = new JButton("Get Bills");
        
        // Fetches the chosen account's bills as JSON text and hands that text to BillsDialog. A
        // failure whose message mentions a refused connection switches to the canned bills sample;
        // other failures leave the text empty.
        billButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starting empty means a failed call without the refused-connection message falls
                // through to the length check below: "" has length 0, which is under 15, so the
                // status reads "No bills returned".
                String info = "";
                try {
                    BillInfoServiceImpl gsi = new BillInfoServiceImpl();
                    info = gsi.getAllBills(chosenAccount.getId());
                } catch (Exception e1) {
                    // Refused connection is the one failure that gets substitute data, so the
                    // dialog can still be shown with no service running.
                    if (e1.getMessage().contains("Connection refused")) {
                        info = getDefaultInfo("bills");
                    }
                }

                LOGGER.info("info=" + info);
                // Any reply under 15 characters counts as empty; for example "[]" (2 characters)
                // or "nothing" (7 characters) stops here with a status message and no dialog.
                if (info.length() < 15) {
                    LOGGER.info("no bills returned");
                    setStatus("No bills returned"); 
                    return;
                }
                
                // The dialog gets the account and the raw JSON text; parsing the text is left to
                // the dialog.
                BillsDialog dialog = new BillsDialog(chosenAccount, info);
                dialog.setSize(600,600);
            }
        });

        headingPanel.add(billButton);

        centerPanel.add(headingPanel, BorderLayout.NORTH);
        centerPanel.add(infoPanel, BorderLayout.CENTER);

        // The outer left-aligned flow panel keeps the control grid at its preferred size instead
        // of stretching it across the window.
        JPanel southiePanel = new JPanel();
        southiePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JPanel southPanel = new JPanel();
        // GridLayout with a non-zero row count derives the columns from the component count: three
        // components in 2 rows gives (3 + 2 - 1) / 2 = 2 columns, so the unlock row and the exit
        // button share the first row and the status line starts the second; the 5 is not used.
        southPanel.setLayout(new GridLayout(2,5));
        // Side panel for locking/exiting
        unlockButton = new JButton("Unlock Account");
        // The name "unlock" selects the unlock branch in actionPerformed.
        unlockButton.setName("unlock");
        unlockButton.setBorder(BorderFactory.createLineBorder(Color.black,2));
        Font myFont4 = new Font("Serif", Font.BOLD, 16);
        unlockButton.setFont(myFont4);
        unlockButton.setSize(75,50);
        // The unlock button shares the frame's actionPerformed with the search and exit buttons.
        unlockButton.addActionListener(this);
        
        lockedPanel = new JPanel();
        unlockLabel = new JLabel("Unlock Account ", JLabel.RIGHT);
        // Three equal cells: caption, email field, button.
        lockedPanel.setLayout( new GridLayout(1,3));
        southPanel.add(lockedPanel);
        lockedPanel.add(unlockLabel);
        unlock = new JTextField();
        lockedPanel.add(unlock);
        lockedPanel.add(unlockButton);
        // Background of the unlock row in the lower control grid.
        lockedPanel.setBackground(Color.white);


        exitButton = new JButton("Exit");
        // The name "exit" selects the branch that ends the process with status 1.
        exitButton.setName("exit");
        exitButton.setBorder(BorderFactory.createLineBorder(Color.black,2));
        Font myFont5 = new Font("Serif", Font.BOLD, 16);
        exitButton.setFont(myFont5);
        exitButton.setSize(75,50);
        // The exit button shares the frame's actionPerformed with the search and unlock buttons.
        exitButton.addActionListener(this);

        JPanel exitPanel = new JPanel();
        // An empty label comes before the exit button in this panel's default flow layout.
        exitPanel.add(new JLabel(""));
        exitPanel.add(exitButton);
        
        southPanel.add(exitPanel);

        // Status line
        JPanel statusPanel = new JPanel();
        // With one row set, GridLayout uses as many columns as there are components, here 2, so
        // the caption and the status text each get half of the row.
        statusPanel.setLayout(new GridLayout(1,5));
        statusField = new JLabel();
        statusField.setSize(200, 200);
        statusPanel.setBackground(Color.white);
        statusPanel.add( new JLabel("Status: ", JLabel.RIGHT) );
        // setStatus writes into this label.
        statusPanel.add( statusField );
        
        southPanel.add( statusPanel );
        southiePanel.add( southPanel );

        // The controls sit beneath the detail panel at the bottom of centerPanel.
        centerPanel.add(southiePanel, BorderLayout.SOUTH);

        // The whole account area goes in the frame's south region, leaving the centre for the
        // scrollable results.
        this.add(centerPanel, BorderLayout.SOUTH);
        innerPanel = new JPanel();
        // The search handler later swaps in a fresh innerPanel through setViewportView instead of
        // recreating this pane.
        scrollPane = new JScrollPane(innerPanel);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
        scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The vertical bar is always shown, even when the results fit.
        scrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Minimum and preferred size are both 700 by 250, so the results area keeps that size as
        // the frame lays out.
        scrollPane.setMinimumSize( new Dimension(700,250));
        scrollPane.setPreferredSize( new Dimension(700, 250));

        // Replaces the panel created earlier in init; its preferred height of 750 feeds into
        // pack() below.
        contentPane = new JPanel();
        contentPane.setPreferredSize( new Dimension(700,750));
        contentPane.add(scrollPane);
        // Added with no constraint, so BorderLayout places it in the centre region, between the
        // search area and the account area.
        add(contentPane);

        // Sizes the frame from preferred sizes, so it replaces the size set near the top of init.
        pack();

        // Closing the window, or its closed event, ends the process with status 0, which differs
        // from the Exit button's status 1.
        addWindowListener( new WindowListener() {
            public void windowOpened(WindowEvent e) { }
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
            public void windowIconified(WindowEvent e) { }
            public void windowDeiconified(WindowEvent e) { }
            public void windowActivated(WindowEvent e) { }
            public void windowDeactivated(WindowEvent e) { }
        });
    }

    /**
     * Dispatches on the clicked button's name: "unlock" unlocks by email, "exit" ends the process,
     * and any other name runs a search. The cast to JButton holds because this listener is
     * registered only on the three buttons created in init.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        JButton button = (JButton) source;
        
        String name = button.getName();
        
        if ( name.equals("unlock")) {
            // The unlock branch touches no result rows and does not change the status line.
            LOGGER.debug("in unlock");
            // The typed text is used exactly as entered to look up the account.
            String email = unlock.getText();
            Account account = new AccountDao().readAccountFromEmailAddress(email);
            // A second AccountDao instance performs the reset or unlock on the account read by the
            // first.
            new AccountDao().resetOrUnLockAccount(account);
        } else if (name.equals("exit")) {
            System.exit(1);
        } else {

            // Clears the old detail view and installs an empty results panel before the call, so
            // stale rows and details disappear even if the search fails.
            infoPanel.removeAll();
            innerPanel = new JPanel();
            scrollPane.setViewportView(innerPanel);

            // nothing in searchField, fall back to a default name
            String input = searchField.getText();
            // An empty field is replaced by a fixed default term, so a search is always sent.
            if (input.isEmpty()) {
                input = "sam";
            }
            
            // Make Get call to CSR Service
            AccountInfoServiceImpl gsi = new AccountInfoServiceImpl();
            // If the call below throws, info stays empty rather than taking the "nothing"
            // fallback.
            String info = "";
            try {
                // The reply is JSON text for a list of accounts.
                info = gsi.getAllAccounts(input);
                LOGGER.debug("got response from gsi=" + info);
            } catch (Exception z) {
                if (z.getMessage().contains("Connection refused")) {
                }
            }

            // Only the exact reply "nothing" switches to the canned sample account list.
            if (info.equals("nothing")) {
                info = getDefaultInfo("accounts1");
            }
            
            try {
                LOGGER.info("using: " + info);
                // Replaces the shared accts list; the checkbox names built below are indexes into
                // this new list.
                accts = ObjectMapperUtil.parseStreamAsList(new StringInputStream(info), AccountDto.class);
                LOGGER.debug("got " + accts.size() + " accounts from search");
                // Reports the result count even when it is 0.
                setStatus("got " + accts.size() + " accounts from search"); 
 
                CheckBoxListener listener = null;
                // One row per account in a single column; with 0 accounts this is GridLayout(0,
                // 1), which is still valid because only both values being 0 is rejected.
                innerPanel.setLayout(new GridLayout(accts.size(), 1));
                // Loop through returned accounts and display
                List<JPanel> pnls = new ArrayList<>(accts.size());
                // Initialize
                for (int i=0; i < accts.size(); i++) {
                    // Each row is a left-aligned flow panel so the checkbox and the three labels
                    // from addInfo sit side by side.
                    JPanel p = new JPanel();
                    p.setLayout(new FlowLayout(FlowLayout.LEFT));
                    p.setBorder(BorderFactory.createLineBorder(Color.black));
                    p.setBackground(Color.white);
                    pnls.add(p);
                }
                // Kept in step with the for-each loop so each account gets its own row panel and a
                // name equal to its position.
                int index = 0;
                //Group the checkboxes.
                CheckboxGroup group = new CheckboxGroup();

                for(AccountDto acct : accts) {
                    JPanel pnl = pnls.get(index);
                    // Sharing one CheckboxGroup makes these AWT checkboxes act as radio buttons,
                    // so at most one result is selected at a time.
                    Checkbox jcb = new Checkbox(" " + acct.getEncryptedFirstName(), group, false);
                    Font myFont = new Font("Serif", Font.BOLD, 16);
                    jcb.setFont(myFont);
                    // Each checkbox gets its own listener instance; all of them read and write the
                    // frame's shared fields.
                    listener = new CheckBoxListener();
                    jcb.addItemListener(listener);
                    // The listener parses this name back into an index: the third row is named "2"
                    // and maps to accts.get(2). The name must stay the plain decimal index.
                    jcb.setName(String.valueOf(index));
                    pnl.add(jcb);
                    
                    // With all set to false, addInfo appends last name, email and phone labels to
                    // this row and does not read the info text.
                    addInfo(pnl,acct, false, index, info);
                    innerPanel.add(pnl);
                    index++;
                }

                // resize is the older form of setSize; the frame is set to 801 by 751, one pixel
                // past the size constants.
                resize(801,751);
                JScrollBar vertical = scrollPane.getVerticalScrollBar();
                // Moves the vertical scroll bar to its maximum so the view shows the end of the
                // list.
                vertical.setValue( vertical.getMaximum() );
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            } catch (JsonMappingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Re-lays out the scroll pane so the rows added above are measured and shown.
            scrollPane.validate(); 
        } // END ELSE
    }

    // ItemListener for CheckBox
    class CheckBoxListener implements ItemListener {
        /**
         * Runs when a result checkbox changes state. A deselect clears which and leaves the
         * details on screen. A select fetches that account's full record and its households, then
         * fills infoPanel through addInfo. Any exception on the way is printed, and the detail
         * panel keeps whatever was added before the failure.
         */
        public void itemStateChanged(ItemEvent e) {
            try {
                Object source = e.getSource();
                Checkbox jcb = (Checkbox) source;
                
                String name = jcb.getName();
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    // Only the index is cleared; chosenAccount keeps the last selection, so the
                    // bills button still works on it.
                    which = -1;
                } else {
                    // Parses the checkbox name set during the search back into an index into
                    // accts.
                    which = Integer.parseInt(name);

                    // Empties the detail panel before refilling it so two selections never show
                    // side by side.
                    infoPanel.removeAll();
                    infoPanel.setBounds(50,30, 700, 300);

                    // Look up the chosen account by its ID
                    AccountDto acct = accts.get(which);
                    // Recorded before any service call, so the bills button uses this account even
                    // if a later step fails.
                    chosenAccount = acct;
                    String id = acct.getId();
                    AccountInfoServiceImpl gsi = new AccountInfoServiceImpl();
                    String info = "";

                    try {
                        // Fetches the full record for the chosen id; the reply is a JSON list even
                        // though only its first element is used.
                        info = gsi.getAccountInfo(id);
                        LOGGER.debug("got response from gsi=" + info);
                    } catch (Exception z) {
                        if (z.getMessage().contains("Connection refused")) {
                        }
                    }

                    // Same fallback rule as the search: only the exact reply "nothing" switches to
                    // the canned account list.
                    if (info.equals("nothing")) {
                        info = getDefaultInfo("accounts1");
                    }

                    LOGGER.info("using: " + info);
                    List<AccountDto> accts1 = ObjectMapperUtil.parseStreamAsList(new StringInputStream(info), AccountDto.class);
                    // Only the first element of the reply is shown.
                    AccountDto acct1 = accts1.get(0);
                    setStatus("got " + acct1.getName() + " account from search");

                    String status = "ACTIVE";
                    if (status.equals("ACTIVE")){
                        // Hides the unlock row (caption, email field and button) in the lower
                        // control grid.
                        lockedPanel.setVisible(false);
                    }
                    try {
                        // info now holds the household reply; the account record was already
                        // parsed into acct1 above.
                        info = gsi.getAllHouseholds(id);
                        LOGGER.debug("got households from gsi=" + info);
                    } catch (Exception z) {
                        if (z.getMessage().contains("Connection refused")) {
                        }
                    }

                    try {
                        String instruments = gsi.getAllInstruments(id);
                        LOGGER.debug("got instruments from gsi=" + instruments);
                    } catch (Exception z) {
                        if (z.getMessage().contains("Connection refused")) {
                        }
                    }
                    
                    // Only the exact reply "nothing" switches to the canned household list.
                    if (info.equals("nothing")) {
                        info = getDefaultInfo("houses");
                    }

                    LOGGER.info("using: " + info);
                    // Fills the detail panel from the freshly fetched record acct1, not from the
                    // search entry, and passes the household JSON for the group rows.
                    addInfo(infoPanel,acct1,true, 0, info);
    
                    // Re-lays out the whole frame because infoPanel's children were replaced.
                    main.validate();
                }

                LOGGER.debug("selected " + which);
            } catch (Exception z) {
                // Any failure in the selection flow, such as a parse error, is printed here
                // instead of reaching the AWT event thread.
                z.printStackTrace();
            }

        }
    }

    /**
     * Fills pnl with titled labels for one account in two modes. With all false it appends last
     * name, email and phone to pnl's current layout, as in a search result row. With all true it
     * switches pnl to BorderLayout with three strips: first, last and email on top; phone in the
     * middle; name, created time, then a group label and two combo boxes for each household parsed
     * from info at the bottom. The three strips are built in both modes but attached only when all
     * is true.
     */
    public void addInfo(JPanel pnl, AccountDto acct1, boolean all, int index, String info) {
        TitledBorder titled = null;
        JPanel upper = new JPanel();
        // A one-row GridLayout ignores the 6 and uses as many equal columns as there are
        // components: the top strip gets 3, and the bottom strip with one household gets 2 + 3 =
        // 5.
        upper.setLayout( new GridLayout(1,6) );
        upper.setBorder(BorderFactory.createLineBorder(Color.black));
        JPanel center = new JPanel();
        center.setBorder(BorderFactory.createLineBorder(Color.black));
        center.setLayout( new GridLayout(1,6) );
        
        JPanel lower = new JPanel();
        lower.setBorder(BorderFactory.createLineBorder(Color.black));
        upper.setBackground(Color.white);
        lower.setBackground(Color.white);
        lower.setLayout( new GridLayout(1,6) );
        // Gives the target panel the same white background as the strips.
        pnl.setBackground(Color.white);

        if (!all) {
            JLabel lastLbl = new JLabel(padLabel(acct1.getEncryptedLastName()));
            titled = new TitledBorder(null, "Last", TitledBorder.LEADING, TitledBorder.TOP);
            lastLbl.setBorder(titled);
            pnl.add(lastLbl);

            JLabel emailLbl = new JLabel(padLabel(acct1.getEncryptedEmailAddress()));
            titled = new TitledBorder(null, "Email", TitledBorder.LEADING, TitledBorder.TOP);
            emailLbl.setBorder(titled);
            pnl.add(emailLbl);

            // Requires a primary phone number on the account; its text goes through padLabel like
            // every other label.
            JLabel phoneLbl = new JLabel(padLabel(acct1.getPrimaryPhoneNumber().getEncryptedPhoneNumber()));
            titled = new TitledBorder(null, "Phone", TitledBorder.LEADING, TitledBorder.TOP);
            phoneLbl.setBorder(titled);
            pnl.add(phoneLbl);
        } else {
            // Replaces whatever layout the caller gave pnl, so the NORTH, CENTER and SOUTH
            // positions at the end of this branch take effect.
            pnl.setLayout(new BorderLayout());
            JLabel firstLbl = new JLabel(padLabel(acct1.getEncryptedFirstName()));
            titled = new TitledBorder(null, "First", TitledBorder.LEADING, TitledBorder.TOP);
            firstLbl.setBorder(titled);
            upper.add(firstLbl);

            JLabel lastLbl = new JLabel(padLabel(acct1.getEncryptedLastName()));
            titled = new TitledBorder(null, "Last", TitledBorder.LEADING, TitledBorder.TOP);
            lastLbl.setBorder(titled);
            upper.add(lastLbl);

            JLabel emailLbl = new JLabel(padLabel(acct1.getEncryptedEmailAddress()));
            titled = new TitledBorder(null, "Email", TitledBorder.LEADING, TitledBorder.TOP);
            emailLbl.setBorder(titled);
            upper.add(emailLbl);

            JLabel phoneLbl = new JLabel(padLabel(acct1.getPrimaryPhoneNumber().getEncryptedPhoneNumber()));
            titled = new TitledBorder(null, "Phone", TitledBorder.LEADING, TitledBorder.TOP);
            phoneLbl.setBorder(titled);
            center.add(phoneLbl);

            JLabel nameLbl = new JLabel(padLabel(acct1.getEncryptedFirstName()));
            titled = new TitledBorder(null, "Name", TitledBorder.LEADING, TitledBorder.TOP);
            nameLbl.setBorder(titled);
            lower.add(nameLbl);

            // convertTime passes this value to new Date(long), so it is read as milliseconds since
            // the Unix epoch.
            long createdMillis = acct1.getCreatedTimestamp();
            String created = convertTime(createdMillis);
            JLabel createdLbl = new JLabel( (padLabel(created)) );
            titled = new TitledBorder(null, "Created", TitledBorder.LEADING, TitledBorder.TOP);
            createdLbl.setBorder(titled);
            lower.add( createdLbl );

            // This is house info
            try {
                List<HouseholdDto> houses = null;

                // Replies of five characters or fewer, such as "" or "[ ]", are not parsed.
                if (!info.isEmpty() && info.length() > 5) {
                    houses = ObjectMapperUtil.parseStreamAsList(new StringInputStream(info), HouseholdDto.class);
                }
                // Reports the household count on the status line.
                setStatus("got " + houses.size() + " house from search");
                LOGGER.info("got " + houses.size() + " house from search");

                // Each household adds three components to the bottom strip, so its column count
                // grows by 3 per household.
                for (HouseholdDto house : houses){
                    String group = house.getDisplayName();

                    JLabel groupLbl = new JLabel(padLabel(group));
                    titled = new TitledBorder(null, "Group", TitledBorder.LEADING, TitledBorder.TOP);
                    groupLbl.setBorder(titled);
                    lower.add(groupLbl);

                    JComboBox roommates = new JComboBox();
                    titled = new TitledBorder(null, "Roommates", TitledBorder.LEADING, TitledBorder.TOP);
                    roommates.setBorder(titled);
                    // The combo box echoes the chosen name on the status line. Because the
                    // listener is attached before addItem, adding the first name selects it and
                    // fires this listener, so the status line ends up showing the first roommate,
                    // and then the first pending roommate, which replaces the household count
                    // written above.
                    roommates.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setStatus("You Selected : " + ((JComboBox)e.getSource()).getSelectedItem()); 
                        }
                    });

                    // Each roommate is listed by encrypted first name in the combo box.
                    List<com.fenrovex.domain.dto.AccountDto> mates = house.getRoommates();
                    for (com.fenrovex.domain.dto.AccountDto mate : mates) {
                        String mateName = mate.getEncryptedFirstName();
                        roommates.addItem(mateName);
                    }
                    lower.add(roommates);

                    JComboBox proommates = new JComboBox();
                    titled = new TitledBorder(null, "Pending Roommates", TitledBorder.LEADING, TitledBorder.TOP);
                    proommates.setBorder(titled);
                    // Same echo listener as the roommate box, attached before the items for the
                    // same reason.
                    proommates.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setStatus("You Selected : " + ((JComboBox)e.getSource()).getSelectedItem());
                        }
                    });

                    // Pending roommates fill a second combo box, in the same way as the roommates.
                    List<com.fenrovex.domain.dto.AccountDto> pmates = house.getPendingRoommates();
                    for (com.fenrovex.domain.dto.AccountDto pmate : pmates) {
                        String pmateName = pmate.getEncryptedFirstName();
                        proommates.addItem(pmateName);
                    }
                    lower.add(proommates);
                }
            } catch (Exception e) {
                // A failure while reading the household data leaves the bottom strip with whatever
                // was added before it and is only printed.
                e.printStackTrace();
            }

            // Attached last, so a household failure still shows the first, middle and partial
            // bottom strips.
            pnl.add(upper, BorderLayout.NORTH);
            pnl.add(center, BorderLayout.CENTER);
            pnl.add(lower, BorderLayout.SOUTH);
        }
    }

    /**
     * Returns canned JSON for four keys, "accounts1", "houses", "instruments" and "bills", each
     * matching a service reply used in this class; any other key returns "". The method is static
     * and builds its text from literals only.
     */
    public static String getDefaultInfo(String which) {
        String output = "";
        if (which.equals("accounts1")) { // default to giving a sample account back
            // A one-element account list with nested address and phone objects, shaped to parse as
            // a List of AccountDto for both the search and the selection handlers.
            output = "[{" +
            "  \"id\" : \"102dc773-c932-4392-b6d3-61184e4ccbac\"," +
            "  \"physicalAddress\" : {" +
            "    \"id\" : \"b9a9c6b1-ea39-4919-b9c0-9df96a60b177\"," +
            "    \"encryptedAddressLine1\" : \"100 main\"," +
            "    \"encryptedCity\" : \"anytown\"," +
            "    \"encryptedState\" : \"CO\"," +
            "    \"encryptedZipCode\" : \"00000\"," +
            "    \"nickName\" : \"dotcom test name\"" +
            "  }," +
            "  \"thirdParty\" : \"GOOGLE_PLUS\"," +
            "  \"firstNameLastName\" : \"sam rivers\"," +
            "  \"encryptedEmailAddress\" : \"e67954b8-0ed1-4d6b-b2fa-f529333cc9fb\"," +
            "  \"displayName\" : \"sam rivers\"," +
            "  \"encryptedFirstName\" : \"sam\"," +
            "  \"encryptedLastName\" : \"rivers\"," +
            "  \"avatarUrl\" : \"/test\"," +
            "  \"acceptedTermsAndConditions\" : true," +
            "  \"termsAndConditionsVersion\" : \"1.0\"," +
            "  \"primaryPhoneNumber\" : {" +
            "    \"id\" : \"57985b5b-182b-4f1a-8eb0-e83a57dbc688\"," +
            "    \"encryptedPhoneNumber\" : \"$9878252032\"," +
            "    \"type\" : \"MOBILE\"," +
            "    \"isVerified\" : false" +
            "  }," +
            "  \"otherEncryptedEmailAddresses\" : [ ]," +
            " \"createdTimestamp\" : 1448997974358," +
            " \"referralCode\" : \"260\"}]"; 
        } else if (which.equals("houses")) {
            // One household whose displayName, roommates and pendingRoommates are the fields
            // addInfo reads; each of the two lists has one entry.
            output = "[ {" +
            "  \"id\" : \"ac15ad73-2d83-4031-9e0a-0b270e48e340\"," +
            "  \"displayName\" : \"Waldos house of fun\"," +
            "  \"creationTimestamp\" : 1449345200019," +
            "  \"approvedTimestamp\" : 1449345200019," +
            "  \"roommates\" : [ {" +
            "    \"id\" : \"102dc773-c932-4392-b6d3-61184e4ccbac\"," +
            "    \"physicalAddress\" : {" +
            "      \"id\" : \"b9a9c6b1-ea39-4919-b9c0-9df96a60b177\"," +
            "      \"encryptedAddressLine1\" : \"100 main\"," +
            "      \"encryptedCity\" : \"anytown\"," +
            "      \"encryptedState\" : \"CO\"," +
            "      \"encryptedZipCode\" : \"00000\"," +
            "      \"nickName\" : \"dotcom test name\"" +
            "    }," +
            "    \"firstNameLastName\" : \"sam rivers\"," +
            "    \"encryptedEmailAddress\" : \"e67954b8-0ed1-4d6b-b2fa-f529333cc9fb\"," +
            "    \"displayName\" : \"sam rivers\"," +
            "    \"encryptedFirstName\" : \"sam\"," +
            "    \"encryptedLastName\" : \"rivers\"," +
            "    \"avatarUrl\" : \"/test\"," +
            "    \"acceptedTermsAndConditions\" : true," +
            "    \"termsAndConditionsVersion\" : \"1.0\"," +
            "    \"primaryPhoneNumber\" : {" +
            "      \"id\" : \"57985b5b-182b-4f1a-8eb0-e83a57dbc688\"," +
            "      \"encryptedPhoneNumber\" : \"$9878252032\"," +
            "      \"type\" : \"MOBILE\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"otherEncryptedEmailAddresses\" : [ ]," +
            "    \"referralCode\" : \"260\"" +
            "  } ]," +
            "  \"pendingRoommates\" : [ {" +
            "    \"id\" : \"0978e54a-6aa6-4d0a-82e7-954973078eca\"," +
            "    \"firstNameLastName\" : \"Jane Doe\"," +
            "    \"encryptedEmailAddress\" : \"3158854d-dc9c-45e9-8205-2f7da57ef21a\"," +
            "    \"displayName\" : \"displayname\"," +
            "    \"encryptedFirstName\" : \"Jane\"," +
            "    \"encryptedLastName\" : \"Doe\"," +
            "    \"avatarUrl\" : \"/ava\"," +
            "    \"acceptedTermsAndConditions\" : true," +
            "    \"termsAndConditionsVersion\" : \"1.1\"," +
            "    \"primaryPhoneNumber\" : {" +
            "      \"id\" : \"9da67a8c-7c15-47c2-b38a-5ec8af795361\"," +
            "      \"encryptedPhoneNumber\" : \"$8290776064\"," +
            "      \"type\" : \"MOBILE\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"otherEncryptedEmailAddresses\" : [ ]," +
            "    \"referralCode\" : \"206\"" +
            "  } ]," +
            "  \"bills\" : [ ]," +
            "  \"invitations\" : [ ]" +
            "} ]"; 
        } else if (which.equals("instruments")) {
            output = "[ {" +
            "  \"id\" : \"ac15ad73-2d83-4031-9e0a-0b270e48e340\"," +
            "  \"displayName\" : \"Waldos house of fun\"," +
            "  \"creationTimestamp\" : 1449345200019," +
            "  \"approvedTimestamp\" : 1449345200019," +
            "  \"roommates\" : [ {" +
            "    \"id\" : \"102dc773-c932-4392-b6d3-61184e4ccbac\"," +
            "    \"physicalAddress\" : {" +
            "      \"id\" : \"b9a9c6b1-ea39-4919-b9c0-9df96a60b177\"," +
            "      \"encryptedAddressLine1\" : \"100 main\"," +
            "      \"encryptedCity\" : \"anytown\"," +
            "      \"encryptedState\" : \"CO\"," +
            "      \"encryptedZipCode\" : \"00000\"," +
            "      \"nickName\" : \"dotcom test name\"" +
            "    }," +
            "    \"firstNameLastName\" : \"sam rivers\"," +
            "    \"encryptedEmailAddress\" : \"e67954b8-0ed1-4d6b-b2fa-f529333cc9fb\"," +
            "    \"displayName\" : \"sam rivers\"," +
            "    \"encryptedFirstName\" : \"sam\"," +
            "    \"encryptedLastName\" : \"rivers\"," +
            "    \"avatarUrl\" : \"/test\"," +
            "    \"acceptedTermsAndConditions\" : true," +
            "    \"termsAndConditionsVersion\" : \"1.0\"," +
            "    \"primaryPhoneNumber\" : {" +
            "      \"id\" : \"57985b5b-182b-4f1a-8eb0-e83a57dbc688\"," +
            "      \"encryptedPhoneNumber\" : \"$9878252032\"," +
            "      \"type\" : \"MOBILE\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"otherEncryptedEmailAddresses\" : [ ]," +
            "    \"referralCode\" : \"260\"" +
            "  } ]," +
            "  \"pendingRoommates\" : [ {" +
            "    \"id\" : \"0978e54a-6aa6-4d0a-82e7-954973078eca\"," +
            "    \"firstNameLastName\" : \"Jane Doe\"," +
            "    \"encryptedEmailAddress\" : \"3158854d-dc9c-45e9-8205-2f7da57ef21a\"," +
            "    \"displayName\" : \"displayname\"," +
            "    \"encryptedFirstName\" : \"Jane\"," +
            "    \"encryptedLastName\" : \"Doe\"," +
            "    \"avatarUrl\" : \"/ava\"," +
            "    \"acceptedTermsAndConditions\" : true," +
            "    \"termsAndConditionsVersion\" : \"1.1\"," +
            "    \"primaryPhoneNumber\" : {" +
            "      \"id\" : \"9da67a8c-7c15-47c2-b38a-5ec8af795361\"," +
            "      \"encryptedPhoneNumber\" : \"$8290776064\"," +
            "      \"type\" : \"MOBILE\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"otherEncryptedEmailAddresses\" : [ ]," +
            "    \"referralCode\" : \"206\"" +
            "  } ]," +
            "  \"bills\" : [ ]," +
            "  \"invitations\" : [ ]" +
            "} ]"; 
        } else if (which.equals("bills")){
            // One bill with its current invoice, invoice history and split rules; the text is far
            // longer than the 15-character minimum, so the bills button passes it on to
            // BillsDialog.
            output = "[ {" +
            "  \"id\" : \"dfffc778-83be-48b4-8972-34d473d85c92\"," +
            "  \"displayName\" : \"pizza\"," +
            "  \"images\" : [ ]," +
            "  \"status\" : \"ACTIVE\"," +
            "  \"baseAmount\" : {" +
            "    \"currencyCode\" : \"USD\"," +
            "    \"amount\" : 50.0" +
            "  }," +
            "  \"amountVaries\" : true," +
            "  \"isFunFundTemplate\" : false," +
            "  \"accountHolder\" : {" +
            "    \"id\" : \"701ad045-3736-4064-a087-cef648b83677\"," +
            "    \"physicalAddress\" : {" +
            "      \"id\" : \"0fea5ec1-39cb-4d1e-89ff-b1cde180f499\"," +
            "      \"encryptedAddressLine1\" : \"100 main\"," +
            "      \"encryptedCity\" : \"anytown\"," +
            "      \"encryptedState\" : \"CO\"," +
            "      \"encryptedZipCode\" : \"00000\"," +
            "      \"nickName\" : \"dotcom test name\"" +
            "    }," +
            "    \"firstNameLastName\" : \"sam rivers\"," +
            "    \"encryptedEmailAddress\" : \"84a67bdb-cd22-4ed9-98a7-6e8b3aa5dce1\"," +
            "    \"displayName\" : \"sam rivers\"," +
            "    \"encryptedFirstName\" : \"sam\"," +
            "    \"encryptedLastName\" : \"rivers\"," +
            "    \"avatarUrl\" : \"/ava\"," +
            "    \"acceptedTermsAndConditions\" : true," +
            "    \"termsAndConditionsVersion\" : \"1.1\"," +
            "    \"primaryPhoneNumber\" : {" +
            "      \"id\" : \"0d4364d9-4b84-4b3a-9d83-bfbddb1f5674\"," +
            "      \"encryptedPhoneNumber\" : \"$1332710848\"," +
            "      \"type\" : \"MOBILE\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"otherEncryptedEmailAddresses\" : [ ]," +
            "    \"createdTimestamp\" : 1447957458743," +
            "    \"referralCode\" : \"392\"" +
            "  }," +
            "  \"billRecipient\" : {" +
            "    \"billerPhoneNumber\" : {" +
            "      \"encryptedPhoneNumber\" : \"$2624254464\"," +
            "      \"isVerified\" : false" +
            "    }," +
            "    \"recipientAddress\" : {" +
            "      \"id\" : \"852edeb3-3f3f-4c2f-8adf-542086a0909e\"," +
            "      \"encryptedAddressLine1\" : \"10 pizza way\"," +
            "      \"encryptedCity\" : \"anytown\"," +
            "      \"encryptedState\" : \"CO\"," +
            "      \"encryptedZipCode\" : \"00000\"," +
            "      \"encryptedAddressLine2\" : \"unit 10\"," +
            "      \"encryptedPoBoxOrUnit\" : \"unit 10\"," +
            "      \"nickName\" : \"Pizza Co\"" +
            "    }," +
            "    \"accountNumber\" : \"12345\"," +
            "    \"encryptedPayToName\" : \"pizza co\"" +
            "  }," +
            "  \"startingTimestamp\" : 1447957458800," +
            "  \"endingTimestamp\" : 1479579858800," +
            "  \"recurs\" : false," +
            "  \"fee\" : {" +
            "    \"currencyCode\" : \"USD\"," +
            "    \"amount\" : 0.0" +
            "  }," +
            "  \"encryptedCustomerName\" : \"awef\"," +
            "  \"paymentType\" : \"ACH\"," +
            "  \"currentInvoice\" : {" +
            "    \"id\" : \"d1711090-6d98-4d1e-8dc3-37f66d92a66c\"," +
            "    \"creationTimestamp\" : 1447957458976," +
            "    \"dueDate\" : 1447957458800," +
            "    \"amountDue\" : {" +
            "      \"currencyCode\" : \"USD\"," +
            "      \"amount\" : 50.0" +
            "    }," +
            "    \"status\" : \"ACTIVE\"," +
            "    \"currentAccountAmountDue\" : 15.0," +
            "    \"pendingSplitRules\" : [ ]," +
            "    \"splitRules\" : [ {" +
            "      \"id\" : \"ecac850b-e97c-4814-acdc-f414389803ad\"," +
            "      \"account\" : {" +
            "        \"id\" : \"74d545e5-b434-472b-88f9-f8c2e28743ab\"," +
            "        \"physicalAddress\" : {" +
            "          \"id\" : \"42614dcb-d98c-4521-9ce6-179ffbe53119\"," +
            "          \"encryptedAddressLine1\" : \"100 main\"," +
            "          \"encryptedCity\" : \"anytown\"," +
            "          \"encryptedState\" : \"CO\"," +
            "          \"encryptedZipCode\" : \"00000\"," +
            "          \"nickName\" : \"dotcom test name\"" +
            "        }," +
            "        \"firstNameLastName\" : \"Jane Doe\"," +
            "        \"encryptedEmailAddress\" : \"d968c121-d122-46b7-b55d-4db9e63f59a8\"," +
            "        \"displayName\" : \"displayname\"," +
            "        \"encryptedFirstName\" : \"Jane\"," +
            "        \"encryptedLastName\" : \"Doe\"," +
            "        \"avatarUrl\" : \"/ava\"," +
            "        \"acceptedTermsAndConditions\" : true," +
            "        \"termsAndConditionsVersion\" : \"1.1\"," +
            "        \"primaryPhoneNumber\" : {" +
            "          \"id\" : \"ef3ab664-aa2e-49f8-b5d6-dc9653c94388\"," +
            "          \"encryptedPhoneNumber\" : \"$6882018816\"," +
            "          \"type\" : \"MOBILE\"," +
            "          \"isVerified\" : false" +
            "        }," +
            "        \"otherEncryptedEmailAddresses\" : [ ]," +
            "        \"createdTimestamp\" : 1447957458778," +
            "        \"referralCode\" : \"393\"" +
            "      }," +
            "      \"amount\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 35.0" +
            "      }," +
            "      \"percentage\" : 50.0," +
            "      \"autoFund\" : false," +
            "      \"status\" : \"APPROVED\"," +
            "      \"amountPaid\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 0.0" +
            "      }" +
            "    }, {" +
            "      \"id\" : \"3be24b66-cc14-437e-901a-fb9aa07a3e8f\"," +
            "      \"account\" : {" +
            "        \"id\" : \"701ad045-3736-4064-a087-cef648b83677\"," +
            "        \"physicalAddress\" : {" +
            "          \"id\" : \"0fea5ec1-39cb-4d1e-89ff-b1cde180f499\"," +
            "          \"encryptedAddressLine1\" : \"100 main\"," +
            "          \"encryptedCity\" : \"anytown\"," +
            "          \"encryptedState\" : \"CO\"," +
            "          \"encryptedZipCode\" : \"00000\"," +
            "          \"nickName\" : \"dotcom test name\"" +
            "        }," +
            "        \"firstNameLastName\" : \"sam rivers\"," +
            "        \"encryptedEmailAddress\" : \"84a67bdb-cd22-4ed9-98a7-6e8b3aa5dce1\"," +
            "        \"displayName\" : \"sam rivers\"," +
            "        \"encryptedFirstName\" : \"sam\"," +
            "        \"encryptedLastName\" : \"rivers\"," +
            "        \"avatarUrl\" : \"/ava\"," +
            "        \"acceptedTermsAndConditions\" : true," +
            "        \"termsAndConditionsVersion\" : \"1.1\"," +
            "        \"primaryPhoneNumber\" : {" +
            "          \"id\" : \"0d4364d9-4b84-4b3a-9d83-bfbddb1f5674\"," +
            "          \"encryptedPhoneNumber\" : \"$1332710848\"," +
            "          \"type\" : \"MOBILE\"," +
            "          \"isVerified\" : false" +
            "        }," +
            "        \"otherEncryptedEmailAddresses\" : [ ]," +
            "        \"createdTimestamp\" : 1447957458743," +
            "        \"referralCode\" : \"392\"" +
            "      }," +
            "      \"amount\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 15.0" +
            "      }," +
            "      \"percentage\" : 50.0," +
            "      \"autoFund\" : false," +
            "      \"status\" : \"APPROVED\"," +
            "      \"amountPaid\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 0.0" +
            "      }" +
            "    } ]" +
            "  }," +
            "  \"recurranceSchedules\" : [ {" +
            "    \"id\" : \"1f7b2329-0c24-45aa-9ec7-028001f5b0cc\"," +
            "    \"intervalType\" : \"MONTHLY\"," +
            "    \"dayInInterval\" : 30" +
            "  } ]," +
            "  \"invoices\" : [ {" +
            "    \"id\" : \"d1711090-6d98-4d1e-8dc3-37f66d92a66c\"," +
            "    \"billId\" : \"dfffc778-83be-48b4-8972-34d473d85c92\"," +
            "    \"creationTimestamp\" : 1447957458976," +
            "    \"dueDate\" : 1447957458800," +
            "    \"amountDue\" : {" +
            "      \"currencyCode\" : \"USD\"," +
            "      \"amount\" : 50.0" +
            "    }," +
            "    \"status\" : \"ACTIVE\"," +
            "    \"pendingSplitRules\" : [ ]," +
            "    \"splitRules\" : [ {" +
            "      \"id\" : \"ecac850b-e97c-4814-acdc-f414389803ad\"," +
            "      \"account\" : {" +
            "        \"id\" : \"74d545e5-b434-472b-88f9-f8c2e28743ab\"," +
            "        \"physicalAddress\" : {" +
            "          \"id\" : \"42614dcb-d98c-4521-9ce6-179ffbe53119\"," +
            "          \"encryptedAddressLine1\" : \"100 main\"," +
            "          \"encryptedCity\" : \"anytown\"," +
            "          \"encryptedState\" : \"CO\"," +
            "          \"encryptedZipCode\" : \"00000\"," +
            "          \"nickName\" : \"dotcom test name\"" +
            "        }," +
            "        \"firstNameLastName\" : \"Jane Doe\"," +
            "        \"encryptedEmailAddress\" : \"d968c121-d122-46b7-b55d-4db9e63f59a8\"," +
            "        \"displayName\" : \"displayname\"," +
            "        \"encryptedFirstName\" : \"Jane\"," +
            "        \"encryptedLastName\" : \"Doe\"," +
            "        \"avatarUrl\" : \"/ava\"," +
            "        \"acceptedTermsAndConditions\" : true," +
            "        \"termsAndConditionsVersion\" : \"1.1\"," +
            "        \"primaryPhoneNumber\" : {" +
            "          \"id\" : \"ef3ab664-aa2e-49f8-b5d6-dc9653c94388\"," +
            "          \"encryptedPhoneNumber\" : \"$6882018816\"," +
            "          \"type\" : \"MOBILE\"," +
            "          \"isVerified\" : false" +
            "        }," +
            "        \"otherEncryptedEmailAddresses\" : [ ]," +
            "        \"createdTimestamp\" : 1447957458778," +
            "        \"referralCode\" : \"393\"" +
            "      }," +
            "      \"amount\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 35.0" +
            "      }," +
            "      \"percentage\" : 50.0," +
            "      \"autoFund\" : false," +
            "      \"status\" : \"APPROVED\"" +
            "    }, {" +
            "      \"id\" : \"3be24b66-cc14-437e-901a-fb9aa07a3e8f\"," +
            "      \"account\" : {" +
            "        \"id\" : \"701ad045-3736-4064-a087-cef648b83677\"," +
            "        \"physicalAddress\" : {" +
            "          \"id\" : \"0fea5ec1-39cb-4d1e-89ff-b1cde180f499\"," +
            "          \"encryptedAddressLine1\" : \"100 main\"," +
            "          \"encryptedCity\" : \"anytown\"," +
            "          \"encryptedState\" : \"CO\"," +
            "          \"encryptedZipCode\" : \"00000\"," +
            "          \"nickName\" : \"dotcom test name\"" +
            "        }," +
            "        \"firstNameLastName\" : \"sam rivers\"," +
            "        \"encryptedEmailAddress\" : \"84a67bdb-cd22-4ed9-98a7-6e8b3aa5dce1\"," +
            "        \"displayName\" : \"sam rivers\"," +
            "        \"encryptedFirstName\" : \"sam\"," +
            "        \"encryptedLastName\" : \"rivers\"," +
            "        \"avatarUrl\" : \"/ava\"," +
            "        \"acceptedTermsAndConditions\" : true," +
            "        \"termsAndConditionsVersion\" : \"1.1\"," +
            "        \"primaryPhoneNumber\" : {" +
            "          \"id\" : \"0d4364d9-4b84-4b3a-9d83-bfbddb1f5674\"," +
            "          \"encryptedPhoneNumber\" : \"$1332710848\"," +
            "          \"type\" : \"MOBILE\"," +
            "          \"isVerified\" : false" +
            "        }," +
            "        \"otherEncryptedEmailAddresses\" : [ ]," +
            "        \"createdTimestamp\" : 1447957458743," +
            "        \"referralCode\" : \"392\"" +
            "      }," +
            "      \"amount\" : {" +
            "        \"currencyCode\" : \"USD\"," +
            "        \"amount\" : 15.0" +
            "      }," +
            "      \"percentage\" : 50.0," +
            "      \"autoFund\" : false," +
            "      \"status\" : \"APPROVED\"" +
            "    } ]" +
            "  } ]," +
            "  \"pendingSplitRules\" : [ ]," +
            "  \"splitRules\" : [ {" +
            "    \"id\" : \"2d272ba4-864d-4a81-bacc-92696845cec7\"," +
            "    \"account\" : {" +
            "      \"id\" : \"701ad045-3736-4064-a087-cef648b83677\"," +
            "      \"physicalAddress\" : {" +
            "        \"id\" : \"0fea5ec1-39cb-4d1e-89ff-b1cde180f499\"," +
            "        \"encryptedAddressLine1\" : \"100 main\"," +
            "        \"encryptedCity\" : \"anytown\"," +
            "        \"encryptedState\" : \"CO\"," +
            "        \"encryptedZipCode\" : \"00000\"," +
            "        \"nickName\" : \"dotcom test name\"" +
            "      }," +
            "      \"firstNameLastName\" : \"sam rivers\"," +
            "      \"encryptedEmailAddress\" : \"84a67bdb-cd22-4ed9-98a7-6e8b3aa5dce1\"," +
            "      \"displayName\" : \"sam rivers\"," +
            "      \"encryptedFirstName\" : \"sam\"," +
            "      \"encryptedLastName\" : \"rivers\"," +
            "      \"avatarUrl\" : \"/ava\"," +
            "      \"acceptedTermsAndConditions\" : true," +
            "      \"termsAndConditionsVersion\" : \"1.1\"," +
            "      \"primaryPhoneNumber\" : {" +
            "        \"id\" : \"0d4364d9-4b84-4b3a-9d83-bfbddb1f5674\"," +
            "        \"encryptedPhoneNumber\" : \"$1332710848\"," +
            "        \"type\" : \"MOBILE\"," +
            "        \"isVerified\" : false" +
            "      }," +
            "      \"otherEncryptedEmailAddresses\" : [ ]," +
            "      \"createdTimestamp\" : 1447957458743," +
            "      \"referralCode\" : \"392\"" +
            "    }," +
            "    \"amount\" : {" +
            "      \"currencyCode\" : \"USD\"," +
            "      \"amount\" : 15.0" +
            "    }," +
            "    \"percentage\" : 50.0," +
            "    \"autoFund\" : false," +
            "    \"status\" : \"APPROVED\"" +
            "  }, {" +
            "    \"id\" : \"e6a4d0a7-6b0f-4ae3-9e47-3b663f35f6d7\"," +
            "    \"account\" : {" +
            "      \"id\" : \"74d545e5-b434-472b-88f9-f8c2e28743ab\"," +
            "      \"physicalAddress\" : {" +
            "        \"id\" : \"42614dcb-d98c-4521-9ce6-179ffbe53119\"," +
            "        \"encryptedAddressLine1\" : \"100 main\"," +
            "        \"encryptedCity\" : \"anytown\"," +
            "        \"encryptedState\" : \"CO\"," +
            "        \"encryptedZipCode\" : \"00000\"," +
            "        \"nickName\" : \"dotcom test name\"" +
            "      }," +
            "      \"firstNameLastName\" : \"Jane Doe\"," +
            "      \"encryptedEmailAddress\" : \"d968c121-d122-46b7-b55d-4db9e63f59a8\"," +
            "      \"displayName\" : \"displayname\"," +
            "      \"encryptedFirstName\" : \"Jane\"," +
            "      \"encryptedLastName\" : \"Doe\"," +
            "      \"avatarUrl\" : \"/ava\"," +
            "      \"acceptedTermsAndConditions\" : true," +
            "      \"termsAndConditionsVersion\" : \"1.1\"," +
            "      \"primaryPhoneNumber\" : {" +
            "        \"id\" : \"ef3ab664-aa2e-49f8-b5d6-dc9653c94388\"," +
            "        \"encryptedPhoneNumber\" : \"$6882018816\"," +
            "        \"type\" : \"MOBILE\"," +
            "        \"isVerified\" : false" +
            "      }," +
            "      \"otherEncryptedEmailAddresses\" : [ ]," +
            "      \"createdTimestamp\" : 1447957458778," +
            "      \"referralCode\" : \"393\"" +
            "    }," +
            "    \"amount\" : {" +
            "      \"currencyCode\" : \"USD\"," +
            "      \"amount\" : 35.0" +
            "    }," +
            "    \"percentage\" : 50.0," +
            "    \"autoFund\" : false," +
            "    \"status\" : \"APPROVED\"" +
            "  } ]" +
            "} ]";
        }
        // An unrecognised key falls through every branch and returns the initial empty string.
        return output;
    }

    /**
     * Formats epoch milliseconds in the JVM's default time zone; for example, 0 gives "1970 01 01
     * 00:00:00" when that zone is UTC. A new formatter is made on each call, so no
     * SimpleDateFormat instance is shared.
     */
    public String convertTime(long time){
        Date date = new Date(time);
        Format format = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Overwrites the single status label; the last caller wins.
     */
    private void setStatus(String status) {
        this.statusField.setText(status);
    }

    /**
     * Pads text shorter than 10 characters to exactly 10 by adding spaces alternately on the right
     * and then the left, starting on the right. For "abc" the remainder is 7: i = 0, 2, 4, 6 add
     * four spaces on the right and i = 1, 3, 5 add three on the left, giving three spaces, "abc",
     * then four spaces. Text of 10 or more characters is returned unchanged, and null returns "".
     */
    private String padLabel(String lbl) {
        if (lbl == null) {
            return "";
        }
        String padded = lbl;
        if (lbl.length() < 10) {
            int remainder = (10 - lbl.length());
            // alternate spaces on each side to center the text
            for (int i=0; i<remainder; i++) {
                // i is never negative, so the unsigned remainder is the ordinary i % 2.
                if (Integer.remainderUnsigned(i, 2) == 0) {
                    padded = padded + " ";
                } else {
                    padded = " " + padded;
                }
            }
        }
        return padded;
    }

    /**
     * Builds the frame, runs init to create and lay out the components, and only then makes the
     * window visible.
     */
    public static void main(String[] args) {
        CSRLayout tf1 = new CSRLayout();
        tf1.init();
        tf1.setVisible(true);
    }
}
