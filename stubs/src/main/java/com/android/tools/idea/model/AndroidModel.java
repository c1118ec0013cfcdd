package com.android.tools.idea.model;

/** Stand-in for the IDE host's Android model of a module. */
public interface AndroidModel {
  String getApplicationId();
}
