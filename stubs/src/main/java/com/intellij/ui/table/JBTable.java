package com.intellij.ui.table;

import javax.swing.JTable;

/** Stand-in for the IDE host's table. */
public class JBTable extends JTable {
  public boolean isEmpty() {
    return getRowCount() == 0;
  }
}
