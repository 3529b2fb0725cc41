package com.fenrovex.csr.client;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CSRApplet extends Applet {

    private static final long serialVersionUID = 2115229885111267863L;

    private Frame frame;

    @Override
    public void init() {
        // The host calls init once, so the widgets are built once.
        setWidgets();
    }

    public void setWidgets() {
        // A Frame is a window of its own: it is shown, not added to a container.
        final Frame frm = new Frame();
        frame = frm;
        frm.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                frm.dispose();
            }
        });

        final Panel pnl = new Panel();
        frm.add(pnl);

        final Label lbl1 = new Label("Please enter the name or phone");
        pnl.add(lbl1);

        final TextField tf1 = new TextField();
        pnl.add(tf1);

        frm.pack();
        frm.setVisible(true);

    }

    @Override
    public void destroy() {
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
    }

}
