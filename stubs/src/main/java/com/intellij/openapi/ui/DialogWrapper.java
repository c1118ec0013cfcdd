package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for the IDE host's DialogWrapper: a modal dialog around the center panel, whose OK
 * button calls doOKAction and whose error text shows above the buttons.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private final JLabel myErrorLabel = new JLabel(" ");
  private JComponent myCenterPanel;
  private JDialog myDialog;
  private String myTitle = "";
  private int myExitCode = CANCEL_EXIT_CODE;

  /**
   * The project is ignored, so the dialog has no owner and centers on the screen.
   */
  protected DialogWrapper(Project project) {
    myErrorLabel.setForeground(JBColor.RED);
  }

  protected abstract JComponent createCenterPanel();

  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  protected void setErrorText(String text) {
    myErrorLabel.setText(text == null ? " " : text);
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) {
      myDialog.dispose();
    }
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public void show() {
    myDialog = new JDialog((java.awt.Frame)null, myTitle, true);
    JButton ok = new JButton("OK");
    // OK calls doOKAction directly; the host first runs doValidate and holds OK back on an error.
    ok.addActionListener(e -> doOKAction());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> close(CANCEL_EXIT_CODE));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.NORTH);
    south.add(buttons, BorderLayout.SOUTH);
    myDialog.add(myCenterPanel, BorderLayout.CENTER);
    myDialog.add(south, BorderLayout.SOUTH);
    myDialog.getRootPane().setDefaultButton(ok);
    myDialog.pack();
    myDialog.setLocationRelativeTo(null);
    myDialog.setVisible(true);
  }
}
