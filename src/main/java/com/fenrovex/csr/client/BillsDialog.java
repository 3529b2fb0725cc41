/*
 * Shows the first bill of a JSON list of BillDto in a Swing frame, as a single column of labels
 * with titled borders and a Close button. The two-argument constructor sets the title and size,
 * then calls createAndShowGUI. That method parses the JSON and adds components in a fixed order to
 * a twelve-row grid. It then shows both the frame and a separate modeless Dialog. padLabel brings
 * short values up to ten characters. Closing the window or pressing Close only hides the frame.
 */
package com.fenrovex.csr.client;

import com.amazonaws.util.StringInputStream;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.utils.ObjectMapperUtil;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.PaymentTypeDtoEnum;
import com.fenrovex.domain.dto.Schedule;
import com.fenrovex.domain.dto.SplitRuleDto;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple swing application to create bill details form. BillsDialog is the
 * subclass of JFrame class.
 */
class BillsDialog extends JFrame {

	private static final long serialVersionUID = -8712258490413776470L;

	private static Logger LOGGER = LoggerFactory.getLogger(BillsDialog.class);

	Dialog d1;
	Dialog d2;
	AccountDto account;

	/**
	 * Builds nothing and shows nothing; main uses this constructor.
	 */
	public BillsDialog() {

	}

	/**
	 * 
	 * Constructor to create bill details JFrame.
	 * 
	 * @param account
	 *            AccountDto object having information for the corresponding
	 *            account.
	 * @param info
	 *            a JSON list of BillDto objects.
	 */
	public BillsDialog(final AccountDto account, final String info) {
		// account must be non-null, and its encrypted first name is shown as returned.
		setTitle("Sample Bill Information for Account: "
				+ account.getEncryptedFirstName());
		setSize(600, 600);
		// The 600x600 size holds only until pack() runs, which happens only when at least one bill
		// is parsed.
		createAndShowGUI(account, info);
	}

	private void createAndShowGUI(final AccountDto account, final String info) {

		// Closing hides the frame rather than disposing it, so the frame and its components stay
		// alive.
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}

			@Override
			public void windowClosed(WindowEvent e) {
				setVisible(false);
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}
		});

		// Twelve rows match the components added: logo panel, heading, nine bill labels and the
		// button panel.
		setLayout(new GridLayout(12, 1));// adding grid layout to bill

		Dialog d1;
		// This local shadows the d1 field, which is never assigned. The false flag makes the
		// dialog modeless, so the frame stays usable while it is open.
		d1 = new Dialog(this, "Bill for Account " + account.getEncryptedFirstName(),
				false);

		Panel p1 = new Panel();
		String imgName = "dotcom-logo.gif";

		ImageComponent ic = new ImageComponent(imgName); // adding logo image

		p1.add(ic);
		add(p1);
		Label lblHeading = new Label("Bill for Account "
				+ account.getEncryptedFirstName());
		Font myFont1 = new Font("Serif", Font.BOLD, 18);
		lblHeading.setFont(myFont1);
		add(lblHeading);

		TitledBorder titled = null;
		

		List<BillDto> bills = null;

		try {
			// On an IOException the stack trace is printed and bills stays null, which leads to
			// the early return below.
			bills = ObjectMapperUtil.parseStreamAsList(
					new StringInputStream(info), BillDto.class);
		} catch (IOException e1) {

			e1.printStackTrace();
		}

		// In this case, and for an empty list, the frame holds only the logo and heading and is
		// never made visible.
		if (bills == null) {
			System.out.println("no bills");
			return;
		}

		if (bills.size() > 0) {
			// Only the first bill is shown; any later entries are ignored.
			BillDto bill = bills.get(0);
			String name = bill.getDisplayName();

			JLabel namelbl = new JLabel(padLabel(name));

			titled = new TitledBorder(null, "Bill Name",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			namelbl.setBorder(titled);

			add(namelbl);

			/*
			 * Address of the person to whom the bill will mail
			 */

			AddressDto addr = bill.getCustomerAddress();
			String address = "";
			if (addr != null) {
				// Parts are joined with commas in a fixed order, and a null part appears as the
				// text null through string concatenation. A null address leaves the label empty.
				address += addr.getAddress1() + "," + addr.getAddress2() + ","
						+ addr.getCity() + "," + addr.getPoBoxOrUnit() + ","
						+ addr.getState() + "," + addr.getZipCode();
			}
			JLabel addrlbl = new JLabel(address);
			titled = new TitledBorder(null, "Bill Address",
					TitledBorder.LEADING,
					TitledBorder.TOP);

			addrlbl.setBorder(titled);
			add(addrlbl);

			bill.getBillRecipient();

			String acctNumber = bill.getAccountNumber();

			JLabel numlbl = new JLabel(padLabel(acctNumber));
			titled = new TitledBorder(null, "Acct Number",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			numlbl.setBorder(titled);
			add(numlbl);

			// getAccountHolder must return non-null here, as must the schedule list, invoice,
			// amount, due date, split list and payment type below.
			String acctHolder = bill.getAccountHolder().getDisplayName();

			JLabel holderlbl = new JLabel(padLabel(acctHolder));
			titled = new TitledBorder(null, "Account Holder",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			holderlbl.setBorder(titled);
			add(holderlbl);

			/*
			 * Code to display Recurrence Schedule of bill
			 */
			List<Schedule> schedules = bill.getRecurranceSchedules();
			String schedule = "";
			// Each schedule's three values are appended with no separator before the next
			// schedule.
			for (Schedule sched : schedules) {
				schedule += "daysInInterval: " + sched.getDayInInterval();
				schedule += ";dueInDays: " + sched.getDueInDays();
				schedule += ";dueInMonths: " + sched.getDueInMonths();
			}
			JLabel schedlbl = new JLabel(schedule);
			titled = new TitledBorder(null, "Recurrence Schedule",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			schedlbl.setBorder(titled);
			add(schedlbl);

			BillInvoice invoice = bill.getCurrentInvoice();
			Amount amt = invoice.getAmountDue();
			Double amount = amt.getAmount();
			// Concatenating the Double gives, for example, $12.5. That is 5 characters short of
			// ten, an odd number, so padLabel adds five leading spaces.
			JLabel amtlbl = new JLabel(padLabel("$" + amount));
			titled = new TitledBorder(null, "Invoice Amount",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			amtlbl.setBorder(titled);
			add(amtlbl);

			DateTime dueDate = invoice.getDueDate();
			// Month, day and year are joined with slashes, month first and without zero padding.
			String date = (dueDate.getMonthOfYear() + "/"
					+ dueDate.getDayOfMonth() + "/" + dueDate.getYear());
			JLabel duelbl = new JLabel(padLabel(date));
			titled = new TitledBorder(null, "Invoice Due Date",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			duelbl.setBorder(titled);
			add(duelbl);

			List<SplitRuleDto> splits = invoice.getSplitRules();
			String splitRules = "Split Rules";
			// Each rule appends a colon, the account's display name, owes, the amount and the
			// percentage. For example, one rule of 40.0 at 50.0 reads Split Rules: followed by the
			// name, owes $40.0 (50.0%).
			for (SplitRuleDto splitRule : splits) {
				splitRules = splitRules + ": "
						+ splitRule.getAccount().getDisplayName()
						+ " owes " + "$" + splitRule.getAmount().getAmount()
						+ " (" + splitRule.getPercentage() + "%)";
			}

			JLabel ruleslbl = new JLabel(splitRules);
			titled = new TitledBorder(null, "Invoice Split Rules",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			ruleslbl.setBorder(titled);
			add(ruleslbl);
			
		

			/*
			 * Code to display payment type used in the bill
			 */

			PaymentTypeDtoEnum type = bill.getPaymentType();
			// name() gives the enum constant's declared name.
			JLabel typelbl = new JLabel(padLabel(type.name()));
			titled = new TitledBorder(null, "Payment Type",
					TitledBorder.LEADING,
					TitledBorder.TOP);
			typelbl.setBorder(titled);
			add(typelbl);

			JButton closeButton = new JButton("Close");
			closeButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);

				}
			});

			Panel jpl = new Panel();
			jpl.setLayout(new FlowLayout());
			jpl.add(closeButton);
			add(jpl);
			// pack() resizes the frame to its components' preferred sizes. The dialog is packed
			// and shown on its own, without any components added.
			pack();
			d1.pack();
			d1.show(true);
			validate();
			setVisible(true);
		}
	}

	/**
	 * 
	 * Method to pad labels shorter than 10 characters with spaces
	 * 
	 * @param lbl
	 *            value of the label
	 * @return the padded label, or an empty string if the label is null
	 */
	private String padLabel(final String lbl) {
		if (lbl == null) {
			return "";
		}
		String padded = lbl;
		// Strings of ten or more characters are returned unchanged.
		if (lbl.length() < 10) {
			int remainder = 10 - lbl.length();
			for (int i = 0; i < remainder; i++) {
				// The parity of remainder stays fixed for the whole loop, so all padding lands on
				// one side. For example, "abc" is 7 short, which is odd, so it gets seven leading
				// spaces, while "ab" is 8 short, which is even, so it gets eight trailing spaces.
				if (Integer.remainderUnsigned(remainder, 2) == 0) {
					padded = padded + " ";
				} else
					padded = " " + padded;
			}
		}
		return padded;

	}

	public static void main(final String args[]) {
		// Creates an empty, hidden frame and never shows it.
		new BillsDialog();

	}

}
