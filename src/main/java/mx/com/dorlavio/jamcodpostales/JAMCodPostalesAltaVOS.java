/*
 * A JAMFormModal version of the postal-code registration form, used when JAMCodPostales is built
 * with a JAMForm. It hosts JAMCodPostalesPanel above a row with Cancel and Accept buttons.
 * Acceptance is kept through the inherited setAcepta. Accept sets it to true only when the panel
 * validates and saves, then hides the form. Cancel sets it to false and disposes the form. Closing
 * the frame also resets acceptance to false, so callers must read getAcepta before closing, as
 * JAMCodPostales does before dispose.
 */
package mx.com.dorlavio.jamcodpostales;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonAceptar;
import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonCancelar;
import mx.com.dorlavio.jamcomponents.jamform.JAMFormModal;
import mx.com.dorlavio.jamsrv.JAMUtil;

public class JAMCodPostalesAltaVOS extends JAMFormModal {
  private JPanel pnlContainer1 = null;
  private JPanel pnlMenuButtons = null;
  private JPanel pnlBotones = null;
  private JAMButtonAceptar btoAceptar = null;
  private JAMButtonCancelar btoCancelar = null;
  private JAMCodPostalesPanel objInput = null;

  public JAMCodPostalesAltaVOS()
    throws HeadlessException
  {
    initialize();
  }

  private void initialize()
  {
    setTitle("Administracion Codigos Postales");
    setContentPane(getPnlContainer1());
    setResizable(false);
    // The size is set before centering, since the centered position depends on it.
    setSize(568, 307);
    setContentPane(getPnlContainer1());
    JAMUtil.setCentraDialog(this);
    // Any close, including dispose, clears acceptance; a value read after closing is always false.
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosed(InternalFrameEvent e) {
        JAMCodPostalesAltaVOS.this.setAcepta(false);
      }
    });
  }

  public void startUP(String argCodPostal) throws Exception
  {
    // objInput exists once the constructor has run initialize.
    this.objInput.startUP(argCodPostal);
  }

  private JPanel getPnlContainer1() {
    if (this.pnlContainer1 == null) {
      this.pnlContainer1 = new JPanel();
      this.pnlContainer1.setLayout(JAMUtil.JAMBorderLayout(5, 5));
      this.pnlContainer1.add(getPnlBotones(), BorderLayout.SOUTH);
      this.pnlContainer1.add(getObjInput(), BorderLayout.CENTER);
    }
    return this.pnlContainer1;
  }

  private JAMButtonAceptar getBtoAceptar() {
    if (this.btoAceptar == null) {
      this.btoAceptar = new JAMButtonAceptar();
      this.btoAceptar.setHorizontalAlignment(SwingConstants.CENTER);
      this.btoAceptar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // If the panel rejects the input, the form stays open and acceptance is unchanged.
          if (JAMCodPostalesAltaVOS.this.objInput.doEventoBtoAceptar()) {
            // The form is hidden, not disposed, so the true value survives until the caller reads
            // it.
            JAMCodPostalesAltaVOS.this.setAcepta(true);
            JAMCodPostalesAltaVOS.this.setVisible(false);
          }
        }
      });
    }
    return this.btoAceptar;
  }

  private JAMButtonCancelar getCancelar() {
    if (this.btoCancelar == null) {
      this.btoCancelar = new JAMButtonCancelar();
      this.btoCancelar.setHorizontalAlignment(SwingConstants.CENTER);
      this.btoCancelar.setPreferredSize(new Dimension(130, 21));
      this.btoCancelar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JAMCodPostalesAltaVOS.this.setAcepta(false);
          // Disposing closes the frame, and the close listener sets acceptance to false again.
          JAMCodPostalesAltaVOS.this.dispose();
        }
      });
    }
    return this.btoCancelar;
  }

  private JPanel getPnlMenuButtons() {
    if (this.pnlMenuButtons == null) {
      this.pnlMenuButtons = new JPanel();
      // One row with two cells: Cancel on the left, Accept on the right.
      this.pnlMenuButtons.setLayout(JAMUtil.JAMGridLayout(1, 2, 5, 5));
      this.pnlMenuButtons.add(getCancelar(), null);
      this.pnlMenuButtons.add(getBtoAceptar(), null);
    }
    return this.pnlMenuButtons;
  }

  private JPanel getPnlBotones() {
    if (this.pnlBotones == null) {
      this.pnlBotones = new JPanel();
      this.pnlBotones.setLayout(JAMUtil.JAMBorderLayout(5, 5));
      this.pnlBotones.add(getPnlMenuButtons(), BorderLayout.EAST);
    }
    return this.pnlBotones;
  }

  private JPanel getObjInput() {
    if (this.objInput == null) {
      this.objInput = new JAMCodPostalesPanel();
    }
    return this.objInput;
  }
}
