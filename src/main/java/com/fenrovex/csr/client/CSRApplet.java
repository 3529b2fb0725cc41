package com.fenrovex.csr.client;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class CSRApplet extends Applet {

    private static final long serialVersionUID = 2115229885111267863L;

    @Override
    public void paint(final Graphics g) {
        // Runs on every repaint, so each repaint adds another frame and widgets.
        setWidgets();
    }

    public void setWidgets() {
        final Frame frm = new Frame();
        // Assumes the applet already has a parent container; the frame is added to that parent,
        // not to the applet.
        this.getParent().add(frm);

        final Panel pnl = new Panel();
        frm.add(pnl);

        final Label lbl1 = new Label("Please enter the name or phone");
        pnl.add(lbl1);

        final TextField tf1 = new TextField();
        pnl.add(tf1);

    }

}
