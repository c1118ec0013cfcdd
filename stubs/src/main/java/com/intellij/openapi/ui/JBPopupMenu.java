package com.intellij.openapi.ui;

import javax.swing.JPopupMenu;

/** Stand-in for the IDE host's popup menu. */
public class JBPopupMenu extends JPopupMenu {
}
