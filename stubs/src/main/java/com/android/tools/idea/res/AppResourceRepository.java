package com.android.tools.idea.res;

import com.android.ide.common.res2.ResourceItem;
import com.android.resources.ResourceType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.android.facet.AndroidFacet;

/** Stand-in for the IDE host's resources of a module: the tags of the xml files in its res/values folders. */
public class AppResourceRepository {
  private final AndroidFacet myFacet;

  private AppResourceRepository(AndroidFacet facet) {
    myFacet = facet;
  }

  public static AppResourceRepository getOrCreateInstance(AndroidFacet facet) {
    // A new repository is made on each call, where the host keeps one per facet.
    return new AppResourceRepository(facet);
  }

  public List<ResourceItem> getResourceItem(ResourceType type, String name) {
    // Only the primary res folder is read; the host's app repository also merges libraries'
    // resources.
    Path resDir = myFacet.getPrimaryResourceDir().toNioPath();
    List<ResourceItem> items = new ArrayList<>();
    if (!Files.isDirectory(resDir)) {
      return items;
    }
    List<Path> files;
    try (Stream<Path> paths = Files.walk(resDir, 2)) {
      files = paths.filter(path -> path.getParent().getFileName().toString().startsWith("values") && path.toString().endsWith(".xml"))
        .sorted().collect(Collectors.toList());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    for (Path path : files) {
      XmlFile file = myFacet.getModule().getProject().findXmlFile(path);
      for (XmlTag tag : file.getRootTag().findSubTags(type.getName())) {
        if (name.equals(tag.getAttributeValue("name"))) {
          items.add(new ResourceItem(tag, path.toFile()));
        }
      }
    }
    return items;
  }
}
