/*
 * Collects a URL, a path kind and value, a target activity and, when the project supports it, an
 * order, and turns them into a deep link. The constructor fills the activity list from the
 * manifest of each Android facet. A caller that edits a row calls setValue before showing the
 * dialog; without it, OK adds a row. OK checks the URL and activity first and keeps the dialog
 * open on an error. Then, in one write command, it appends a fresh intent filter to the chosen
 * activity, deletes the old filter when a row is edited, and updates the table and manifest
 * preview.
 */
package com.google.urlassistant.ui;

import com.google.urlassistant.ActivityData;
import com.google.urlassistant.DeepLinks;
import com.google.urlassistant.FullUrl;
import com.google.urlassistant.Order;
import com.google.urlassistant.PathData;
import com.google.urlassistant.util.ManifestUtils;
import com.google.urlassistant.util.UrlAssistUtils;
import com.google.urlassistant.util.UrlAssistantBundle;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiClass;
import com.intellij.psi.xml.XmlTag;

import java.awt.GridLayout;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.android.dom.manifest.Activity;
import org.jetbrains.android.dom.manifest.Application;
import org.jetbrains.android.dom.manifest.Manifest;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog that adds a URL-to-Activity mapping, or edits the mapping of a table row: OK writes its
 * intent filter to the manifest and its row to the table.
 */
public class AddUrlDialog extends DialogWrapper {
  private final Project myProject;
  private final UrlAssistantWindow myWindow;
  /**
   * Read once here; it decides both whether the order row is shown and whether the table keeps
   * rows sorted by order.
   */
  private final boolean myShowOrder;
  private final JTextField myUrlTextField = new JTextField(30);
  private final JComboBox<String> myPathTypeComboBox =
    new JComboBox<>(new String[]{PathData.PATH, PathData.PATH_PREFIX, PathData.PATH_PATTERN});
  private final JTextField myPathTextField = new JTextField(30);
  private final JComboBox<ActivityData> myActivityComboBox = new JComboBox<>();
  /**
   * The range 0 to Integer.MAX_VALUE with step 1 keeps orders non-negative; the model's value is
   * an Integer, which doOKAction casts.
   */
  private final JSpinner myOrderSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
  /**
   * The table row that OK replaces, or -1 to add a row.
   */
  private int myIndex = -1;

  public AddUrlDialog(@NotNull Project project, @NotNull UrlAssistantWindow window) {
    super(project);
    myProject = project;
    myWindow = window;
    myShowOrder = Order.isSupportedFor(project);
    for (AndroidFacet facet : UrlAssistUtils.getFacets(project)) {
      Manifest manifest = facet.getManifest();
      Application application = manifest == null ? null : manifest.getApplication();
      if (application != null) {
        for (Activity activity : application.getActivities()) {
          XmlTag activityTag = activity.getXmlTag();
          // Each item has a null filter tag and the activity tag, so its getActivityTag returns
          // the activity tag that doOKAction adds the new filter under.
          myActivityComboBox.addItem(new ActivityData(facet.getModule(), activityTag.getAttributeValue("name", ManifestUtils.ANDROID_NS),
                                                      null, activityTag));
        }
      }
    }
    setTitle(UrlAssistantBundle.message("url.assistant.add.url.title"));
    init();
  }

  /**
   * Fills the fields. A null activity leaves the activity unselected; index is the row that OK
   * replaces, or -1 to add a row.
   */
  public void setValue(@NotNull Order order, @NotNull FullUrl fullUrl, @NotNull PathData pathData, @Nullable ActivityData activity,
                       int index) {
    myOrderSpinner.setValue(order.getValue());
    myUrlTextField.setText(fullUrl.toString());
    myPathTypeComboBox.setSelectedItem(pathData.getType());
    myPathTextField.setText(pathData.getValue());
    // Clearing first means a null or unmatched activity leaves nothing selected, which OK rejects.
    myActivityComboBox.setSelectedIndex(-1);
    for (int i = 0; activity != null && i < myActivityComboBox.getItemCount(); i++) {
      ActivityData item = myActivityComboBox.getItemAt(i);
      // Matched by module identity and name because table rows hold ActivityData objects other
      // than these items; with duplicates, the last match stays selected.
      if (item.getModule() == activity.getModule() && item.getActivityName().equals(activity.getActivityName())) {
        myActivityComboBox.setSelectedIndex(i);
      }
    }
    myIndex = index;
  }

  public void setValue(@NotNull DeepLinks.DeepLink deepLink, int index) {
    setValue(deepLink.getOrder(), deepLink.getUrl(), deepLink.getPath(), deepLink.getActivityData(), index);
  }

  @Override
  protected JComponent createCenterPanel() {
    // Each grid row is a label and its field; the path kind combo serves as the path field's
    // label.
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    panel.add(new JLabel("Host (scheme://host[:port])"));
    panel.add(myUrlTextField);
    panel.add(myPathTypeComboBox);
    panel.add(myPathTextField);
    panel.add(new JLabel("Activity"));
    panel.add(myActivityComboBox);
    // Without this row the spinner stays hidden but doOKAction still reads it, giving 0 or the
    // order from setValue.
    if (myShowOrder) {
      panel.add(new JLabel("Order"));
      panel.add(myOrderSpinner);
    }
    return panel;
  }

  @Override
  protected void doOKAction() {
    String url = myUrlTextField.getText().trim();
    FullUrl fullUrl;
    try {
      fullUrl = new FullUrl(url);
    }
    catch (MalformedURLException e) {
      // An empty field gives the empty-URL message, while "example.com" without a scheme gives the
      // malformed one.
      setErrorText(UrlAssistantBundle.message(url.isEmpty() ? "url.assistant.error.empty.url" : "url.assistant.error.malformed.url"));
      return;
    }
    ActivityData activity = (ActivityData)myActivityComboBox.getSelectedItem();
    if (activity == null) {
      setErrorText(UrlAssistantBundle.message("url.assistant.error.no.activity"));
      return;
    }
    Order order = new Order((Integer)myOrderSpinner.getValue());
    PathData pathData = new PathData((String)myPathTypeComboBox.getSelectedItem(), myPathTextField.getText().trim());
    new WriteCommandAction<PsiClass>(myProject) {
      @Override
      protected void run(@NotNull Result<PsiClass> result) {
        // The write command supplies the context that createDeepLinkIntentFilter needs.
        XmlTag filterTag = UrlAssistUtils.createDeepLinkIntentFilter(order, activity.getActivityTag(), fullUrl, pathData);
        // The row keeps the new filter tag, so a later edit of this row deletes that filter.
        ActivityData rowActivity = new ActivityData(activity.getModule(), activity.getActivityName(), filterTag, null);
        UrlAssistantWindow.DeepLinksTableModel tableModel = myWindow.getTableModel();
        if (myIndex < 0) {
          tableModel.addRow(order, fullUrl, pathData, rowActivity, myShowOrder);
        }
        else {
          // Read before updateRow replaces the row at myIndex.
          XmlTag oldFilterTag = tableModel.getRowAt(myIndex).getActivityData().getIntentFilterTag();
          if (oldFilterTag != null) {
            oldFilterTag.delete();
          }
          // When order is shown, the row may move to another index to keep the order sort.
          tableModel.updateRow(order, fullUrl, pathData, rowActivity, myShowOrder, myIndex);
        }
        myWindow.updateAndroidManifestPreview(activity.getModule());
      }
    }.execute();
    // Reached only after the write command, so the dialog closes once the manifest and table
    // agree.
    super.doOKAction();
  }
}
