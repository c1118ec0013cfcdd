package com.intellij.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the IDE host's start: opens the project folder given as the argument, creates the
 * tool window that META-INF/plugin.xml registers, and shows it in a frame. Closing the frame closes
 * the project.
 */
public class Main {
  public static void main(String[] args) throws Exception {
    Project project = new Project(Path.of(args.length > 0 ? args[0] : "."));
    Element toolWindowElement;
    try (InputStream pluginXml = Main.class.getResourceAsStream("/META-INF/plugin.xml")) {
      // Only the first toolWindow in plugin.xml is created, and no other extension there is read,
      // unlike the host.
      toolWindowElement = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml)
        .getElementsByTagName("toolWindow").item(0);
    }
    ToolWindowFactory factory = (ToolWindowFactory)Class.forName(toolWindowElement.getAttribute("factoryClass"))
      .getDeclaredConstructor().newInstance();
    SwingUtilities.invokeLater(() -> {
      ToolWindow toolWindow = new ToolWindow();
      factory.createToolWindowContent(project, toolWindow);
      JFrame frame = new JFrame(toolWindowElement.getAttribute("id") + " - " + project.getName());
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          Disposer.dispose(project);
          System.exit(0);
        }
      });
      frame.add(new JScrollPane(toolWindow.getComponent()));
      frame.setSize(1000, 900);
      frame.setVisible(true);
    });
  }
}
