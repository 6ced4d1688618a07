/*
 * A modal Swing dialog that hosts JAMCodPostalesPanel for registering a postal code, with Cancel
 * and Accept buttons. startUP passes the starting code to the panel. Accept hides the dialog and
 * records acceptance only when the panel's doEventoBtoAceptar returns true; Cancel records
 * rejection and hides it. Because the dialog hides rather than disposes itself, the caller reads
 * getAcepta after setVisible(true) returns and then disposes it.
 */
package mx.com.dorlavio.jamcodpostales;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonAceptar;
import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonCancelar;
import mx.com.dorlavio.jamsrv.JAMUtil;

public class JAMCodPostalesAltaJAVA extends JDialog {
  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JPanel pnlBotones = null;
  private JPanel pnlMenuButtons = null;
  private JAMButtonAceptar btoAceptar = null;
  private JAMButtonCancelar btoCancelar = null;
  private JAMCodPostalesPanel objInput = null;
  /**
   * False until Accept succeeds; Cancel resets it to false.
   */
  private boolean logAcepta = false;

  public JAMCodPostalesAltaJAVA()
  {
    initialize();
  }
  /**
   * objInput is created by initialize through the content pane, so this works on any constructed
   * dialog.
   */
  public void startUP(String argCodPostal) throws Exception {
    this.objInput.startUP(argCodPostal);
  }

  public JAMCodPostalesAltaJAVA(Frame owner) {
    super(owner);
    initialize();
  }

  private void initialize()
  {
    setSize(568, 307);
    setTitle("Administracion Codigos Postales");
    setContentPane(getJContentPane());
  }

  private JPanel getJContentPane() {
    if (this.jContentPane == null) {
      this.jContentPane = new JPanel();
      this.jContentPane.setLayout(new BorderLayout());
      this.jContentPane.add(getPnlBotones(), BorderLayout.SOUTH);
      this.jContentPane.add(getObjInput(), BorderLayout.CENTER);
    }
    return this.jContentPane;
  }

  private JPanel getPnlBotones() {
    if (this.pnlBotones == null) {
      this.pnlBotones = new JPanel();
      this.pnlBotones.setLayout(JAMUtil.JAMBorderLayout(5, 5));
      this.pnlBotones.add(getPnlMenuButtons(), BorderLayout.EAST);
    }
    return this.pnlBotones;
  }

  private JPanel getPnlMenuButtons() {
    if (this.pnlMenuButtons == null) {
      this.pnlMenuButtons = new JPanel();
      // One row with two cells: Cancel on the left, Accept on the right.
      this.pnlMenuButtons.setLayout(JAMUtil.JAMGridLayout(1, 2, 5, 5));
      this.pnlMenuButtons.add(getBtoCancelar(), null);
      this.pnlMenuButtons.add(getBtoAceptar(), null);
    }
    return this.pnlMenuButtons;
  }

  private JAMButtonAceptar getBtoAceptar() {
    if (this.btoAceptar == null) {
      this.btoAceptar = new JAMButtonAceptar();
      this.btoAceptar.setHorizontalAlignment(SwingConstants.CENTER);
      this.btoAceptar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // If the panel rejects the input, the dialog stays open and acceptance stays unchanged.
          if (JAMCodPostalesAltaJAVA.this.objInput.doEventoBtoAceptar()) {
            JAMCodPostalesAltaJAVA.this.logAcepta = true;
            JAMCodPostalesAltaJAVA.this.setVisible(false);
          }
        }
      });
    }
    return this.btoAceptar;
  }

  private JAMButtonCancelar getBtoCancelar() {
    if (this.btoCancelar == null) {
      this.btoCancelar = new JAMButtonCancelar();
      this.btoCancelar.setPreferredSize(new Dimension(130, 21));
      this.btoCancelar.setHorizontalAlignment(SwingConstants.CENTER);
      this.btoCancelar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Hidden, not disposed, so the caller can still read getAcepta.
          JAMCodPostalesAltaJAVA.this.logAcepta = false;
          JAMCodPostalesAltaJAVA.this.setVisible(false);
        }
      });
    }
    return this.btoCancelar;
  }

  public boolean getAcepta() {
    return this.logAcepta;
  }

  private JAMCodPostalesPanel getObjInput() {
    if (this.objInput == null) {
      this.objInput = new JAMCodPostalesPanel();
    }
    return this.objInput;
  }
}
