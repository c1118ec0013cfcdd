package com.intellij.ui.components;

import javax.swing.JLabel;

/** Stand-in for the IDE host's label. */
public class JBLabel extends JLabel {
}
