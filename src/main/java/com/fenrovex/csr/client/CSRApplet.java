package com.fenrovex.csr.client;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class CSRApplet extends Applet {

    private static final long serialVersionUID = 2115229885111267863L;

    @Override
    public void init() {
        // The host calls init once, so the widgets are built once.
        setWidgets();
    }

    public void setWidgets() {
        // A Frame is a window of its own: it is shown, not added to a container.
        final Frame frm = new Frame();

        final Panel pnl = new Panel();
        frm.add(pnl);

        final Label lbl1 = new Label("Please enter the name or phone");
        pnl.add(lbl1);

        final TextField tf1 = new TextField();
        pnl.add(tf1);

        frm.pack();
        frm.setVisible(true);

    }

}
