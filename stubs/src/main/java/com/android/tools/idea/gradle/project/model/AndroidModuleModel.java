package com.android.tools.idea.gradle.project.model;

import com.android.builder.model.AndroidProject;
import com.android.tools.idea.model.AndroidModel;
import com.intellij.openapi.module.Module;

import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.android.facet.AndroidFacet;

/**
 * Stand-in for the IDE host's Gradle model of a module, which a module has when its folder holds a
 * build.gradle. The application id is the manifest's package.
 */
public class AndroidModuleModel implements AndroidModel {
  private static final Map<Module, AndroidModuleModel> MODELS = new WeakHashMap<>();
  private final Module myModule;
  private final AndroidProject myAndroidProject = new AndroidProject();

  private AndroidModuleModel(Module module) {
    myModule = module;
  }

  public static synchronized AndroidModuleModel get(Module module) {
    return Files.isRegularFile(module.getModuleDir().resolve("build.gradle"))
           ? MODELS.computeIfAbsent(module, AndroidModuleModel::new) : null;
  }

  public AndroidProject getAndroidProject() {
    return myAndroidProject;
  }

  @Override
  public String getApplicationId() {
    return AndroidFacet.getInstance(myModule).getManifest().getXmlTag().getAttributeValue("package");
  }
}
