package com.google.urlassistant;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the URL mapping table: the URL, the path with its kind, the activity with its
 * module and the order, each by its toString, with the header's left margin.
 */
public class UrlAssistantTableRenderer extends DefaultTableCellRenderer {
  private static final int LEFT_MARGIN = 6;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                 int column) {
    super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    setBorder(new EmptyBorder(0, LEFT_MARGIN, 0, 0));
    return this;
  }
}
