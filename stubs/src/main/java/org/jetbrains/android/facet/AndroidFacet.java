package org.jetbrains.android.facet;

import com.android.tools.idea.gradle.project.model.AndroidModuleModel;
import com.android.tools.idea.model.AndroidModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.android.dom.manifest.Manifest;

/**
 * Stand-in for the IDE host's Android facet of a module: its src/main/AndroidManifest.xml, and
 * src/main/res as the primary resource folder.
 */
public class AndroidFacet {
  private static final Map<Module, AndroidFacet> INSTANCES = new WeakHashMap<>();
  private final Module myModule;

  private AndroidFacet(Module module) {
    myModule = module;
  }

  public static synchronized AndroidFacet getInstance(Module module) {
    Path manifest = module.getModuleDir().resolve("src/main/AndroidManifest.xml");
    // Here a module has a facet only while src/main/AndroidManifest.xml exists on disk, while the
    // IDE's facet comes from the module's facet configuration.
    return Files.isRegularFile(manifest) ? INSTANCES.computeIfAbsent(module, AndroidFacet::new) : null;
  }

  public Module getModule() {
    return myModule;
  }

  public IdeaSourceProvider getMainIdeaSourceProvider() {
    return new IdeaSourceProvider(myModule.getModuleDir().resolve("src/main"));
  }

  public Manifest getManifest() {
    VirtualFile manifestFile = getMainIdeaSourceProvider().getManifestFile();
    XmlFile file = manifestFile == null ? null : myModule.getProject().findXmlFile(manifestFile.toNioPath());
    return file == null ? null : new Manifest(file.getRootTag());
  }

  public VirtualFile getPrimaryResourceDir() {
    return new VirtualFile(myModule.getModuleDir().resolve("src/main/res"));
  }

  public AndroidModel getAndroidModel() {
    return AndroidModuleModel.get(myModule);
  }
}
