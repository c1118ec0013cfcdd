package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionToolbarPosition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Stand-in for the IDE host's ToolbarDecorator: the table in a panel with add, remove and edit buttons. */
public class ToolbarDecorator {
  private final JTable myTable;
  private ActionToolbarPosition myPosition = ActionToolbarPosition.TOP;
  private Consumer<JButton> myAddAction;
  private Consumer<JButton> myRemoveAction;
  private Consumer<JButton> myEditAction;

  private ToolbarDecorator(JTable table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  /**
   * A no-op here, since this stub makes no up or down buttons, which the IDE's decorator can show.
   */
  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public ToolbarDecorator setToolbarPosition(ActionToolbarPosition position) {
    myPosition = position;
    return this;
  }

  public ToolbarDecorator setAddAction(Consumer<JButton> action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(Consumer<JButton> action) {
    myRemoveAction = action;
    return this;
  }

  public ToolbarDecorator setEditAction(Consumer<JButton> action) {
    myEditAction = action;
    return this;
  }

  public JPanel createPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    addButton(toolbar, "+", "Add", myAddAction);
    addButton(toolbar, "-", "Remove", myRemoveAction);
    addButton(toolbar, "Edit", "Edit", myEditAction);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    // LEFT and RIGHT land at the top here, while the IDE's decorator puts the toolbar at those
    // sides.
    panel.add(toolbar, myPosition == ActionToolbarPosition.BOTTOM ? BorderLayout.SOUTH : BorderLayout.NORTH);
    return panel;
  }

  private static void addButton(JPanel toolbar, String text, String name, Consumer<JButton> action) {
    if (action != null) {
      JButton button = new JButton(text);
      button.setName(name);
      button.setToolTipText(name);
      button.addActionListener(e -> action.accept(button));
      toolbar.add(button);
    }
  }
}
