/*
 * Writes string tags directly, escaping backslashes, quotes, apostrophes and newlines. createItem
 * makes the values file when it is missing, and setItemText always reports success.
 */
package com.android.tools.idea.editors.strings;

import com.android.ide.common.res2.ResourceItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlTag;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.jetbrains.android.facet.AndroidFacet;

/** Stand-in for the IDE host's string resource writer: edits the string tags, escaped as Android reads them. */
public class StringsWriteUtils {
  public static boolean setItemText(Project project, ResourceItem item, String value) {
    item.getTag().setValueText(escape(value));
    return true;
  }

  /** Adds the string to values/strings.xml (values-LOCALE for a locale) of resFolder, making the file when it is missing. */
  public static ResourceItem createItem(AndroidFacet facet, VirtualFile resFolder, Locale locale, String name, String value,
                                        boolean translatable) {
    Path path = resFolder.toNioPath().resolve(locale == null ? "values" : "values-" + locale.toLanguageTag()).resolve("strings.xml");
    try {
      if (!Files.exists(path)) {
        Files.createDirectories(path.getParent());
        Files.writeString(path, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n</resources>\n");
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    XmlTag resources = facet.getModule().getProject().findXmlFile(path).getRootTag();
    XmlTag string = resources.createChildTag("string", null, escape(value), false);
    string.setAttribute("name", name);
    if (!translatable) {
      string.setAttribute("translatable", "false");
    }
    return new ResourceItem(resources.addSubTag(string, false), path.toFile());
  }

  private static String escape(String value) {
    return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n");
  }
}
