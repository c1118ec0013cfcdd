/*
 * Each test copies the sample project into a fresh temporary folder, opens the mapping panel as
 * the tool window factory builds it, and then drives it only through its Swing parts, found by
 * walking the component tree. Table rows are flattened into strings and compared. The manifest is
 * reread from disk after each action to see what the panel wrote. Results are also checked through
 * the URL checker's result pane, the open editors and the usage events the panel logged.
 */
package com.google.urlassistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.tools.analytics.UsageTracker;
import com.google.urlassistant.ActivityData;
import com.google.urlassistant.DeepLinks;
import com.google.urlassistant.FullUrl;
import com.google.urlassistant.Order;
import com.google.urlassistant.PathData;
import com.google.urlassistant.editor.UrlAssistantToolWindowFactory;
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent;
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent.EventSource;
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent.EventState;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.psi.xml.XmlTag;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The URL-to-Activity mappings panel, started by its tool window factory on a copy of
 * stubs/sample-project.
 */
public class UrlAssistantWindowTest {
  /**
   * A new root is made for each test and deleted after it, so no test sees another's edits.
   */
  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  /**
   * Root of this test's project copy; manifests are read from here.
   */
  private Path myDir;
  private Project myProject;

  /** A copy of stubs/sample-project, which the tests edit. */
  public static Path copySampleProject(TemporaryFolder temp) throws IOException {
    // For example, stubs/sample-project/app/build.gradle relativizes to app/build.gradle and is
    // copied to <root>/sample/app/build.gradle.
    Path source = Path.of("stubs/sample-project");
    Path target = temp.getRoot().toPath().resolve("sample");
    // The walk is closed by try-with-resources, which releases its open directory handles.
    try (Stream<Path> paths = Files.walk(source)) {
      // Looping over the stream as an Iterable lets Files.copy throw IOException straight out,
      // which a forEach lambda could not do. The walk visits the source root first and each folder
      // before its contents, so every folder exists before its files are copied.
      for (Path path : (Iterable<Path>)paths::iterator) {
        // For the root itself the relative path is empty and resolve gives target, so the first
        // copy makes the target folder.
        Files.copy(path, target.resolve(source.relativize(path).toString()));
      }
    }
    return target;
  }

  @Before
  public void setUp() throws IOException {
    myDir = copySampleProject(myTemp);
    myProject = new Project(myDir);
  }

  private String appManifest() throws IOException {
    return Files.readString(myDir.resolve("app/src/main/AndroidManifest.xml"));
  }

  /**
   * The panel is the first child of the tool window's component. The tests only see rows after
   * selectNotify, and a deselectNotify/selectNotify pair reloads them.
   */
  private UrlAssistantWindow startPanel() {
    ToolWindow toolWindow = new ToolWindow();
    new UrlAssistantToolWindowFactory().createToolWindowContent(myProject, toolWindow);
    UrlAssistantWindow window = (UrlAssistantWindow)toolWindow.getComponent().getComponent(0);
    window.selectNotify();
    return window;
  }

  private static List<String> rows(UrlAssistantWindow window) {
    List<String> rows = new ArrayList<>();
    for (int row = 0; row < window.getTable().getRowCount(); row++) {
      StringBuilder text = new StringBuilder();
      for (int column = 0; column < window.getTable().getColumnCount(); column++) {
        text.append(column == 0 ? "" : " | ").append(window.getTable().getValueAt(row, column));
      }
      rows.add(text.toString());
    }
    return rows;
  }

  /**
   * Depth-first search that keeps child order and also descends into every nested container, so
   * get(0) returns the first match in that order.
   */
  private static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        found.add(type.cast(component));
      }
      if (component instanceof Container) {
        found.addAll(find((Container)component, type));
      }
    }
    return found;
  }

  /** Types url into the test URL field and returns the result the panel shows. */
  private static String checkUrl(UrlAssistantWindow window, String url) throws BadLocationException {
    // The URL field is taken to be the first JBTextField in the tree.
    JBTextField field = find(window, JBTextField.class).get(0);
    field.setText(url);
    // setText alone does not run the check, so a KEY_RELEASED event is sent to every key listener
    // on the field, as if a key had been typed.
    Arrays.stream(field.getKeyListeners()).forEach(l -> l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a')));
    JTextPane result = resultPane(window);
    return result.getDocument().getText(0, result.getDocument().getLength()).trim();
  }

  private static JTextPane resultPane(UrlAssistantWindow window) {
    // The result pane is told apart from other text panes by having a hyperlink listener; get
    // throws if there is none.
    return find(window, JTextPane.class).stream().filter(pane -> pane.getHyperlinkListeners().length > 0).findFirst().get();
  }

  private static JButton button(UrlAssistantWindow window, String text) {
    // A button matches on its visible text or on its component name.
    return find(window, JButton.class).stream().filter(b -> text.equals(b.getText()) || text.equals(b.getName())).findFirst().get();
  }

  @Test
  public void showsEveryDeepLinkOfEveryModuleWithOrderForABaseFeature() throws IOException {
    UrlAssistantWindow window = startPanel();
    List<String> rows = rows(window);
    assertEquals(7, rows.size());
    assertEquals("https://recipes.example.com | /recipe/.* (pathPattern) | com.example.recipes.feature.RecipeActivity (feature) | 2",
                 rows.get(1));
    assertEquals("https://www.example.com | /recipes (pathPrefix) | .MainActivity (app) | 1", rows.get(2));
    assertEquals("https://m.example.com | /find (path) | .SearchActivity (app) | 0", rows.get(6));

    // With feature/build.gradle gone, no module is a base feature, so after the reload the order
    // column is dropped and rows have three cells.
    Files.delete(myDir.resolve("feature/build.gradle"));
    window.deselectNotify();
    window.selectNotify();
    assertEquals(3, window.getTable().getColumnCount());
    assertEquals("https://www.example.com | /recipes (pathPrefix) | .MainActivity (app)", rows(window).get(0));
  }

  @Test
  public void splitsAFilterWithSeveralUrlsAndPathsIntoOneFilterEach() throws IOException {
    startPanel();
    String manifest = appManifest();
    // split(...).length - 1 counts occurrences of the delimiter; this holds because the text does
    // not end with it.
    assertEquals(6, manifest.split("<intent-filter").length - 1);
    // split takes a regex, so (www|m) and (search|find) are alternations. The count covers all 2 ×
    // 2 host and path pairs, and 4 means each pair now sits in a data tag of its own.
    assertEquals(4, manifest.split("<data android:scheme=\"https\"\n                    android:host=\"(www|m).example.com\"\n"
                                   + "                    android:path=\"/(search|find)\" />").length - 1);
  }

  @Test
  public void leavesTheManifestWhenTheSplitIsRefused() throws IOException {
    String before = appManifest();
    // This panel refuses the split, so selectNotify must leave the manifest identical while still
    // listing all 7 mappings.
    UrlAssistantWindow window = new UrlAssistantWindow(myProject) {
      @Override
      public boolean refactorIntentFilters(Order order, ActivityData activityData, XmlTag activityTag, List<FullUrl> urlList,
                                           Set<PathData> pathDataSet, List<DeepLinks.DeepLink> deepLinkList) {
        return false;
      }
    };
    window.selectNotify();
    assertEquals(before, appManifest());
    assertEquals(7, window.getTable().getRowCount());
  }

  @Test
  public void previewsTheSelectedRowsFilterAndReleasesTheEditorOnClose() {
    UrlAssistantWindow window = startPanel();
    window.getTable().setRowSelectionInterval(2, 2);
    JTextArea preview = find(window, JTextArea.class).get(0);
    // The activity cell holds ActivityData, which keeps the intent-filter tag its row came from.
    XmlTag filterTag = ((ActivityData)window.getTable().getValueAt(2, UrlAssistantWindow.COLUMN_ACTIVITY)).getIntentFilterTag();
    // The preview selects exactly the selected row's filter text.
    assertEquals(filterTag.getText(), preview.getSelectedText());
    assertTrue(preview.getSelectedText().contains("android:pathPrefix=\"/recipes\""));

    button(window, "Open AndroidManfest.xml").doClick();
    assertEquals(myDir.resolve("app/src/main/AndroidManifest.xml").toString(),
                 FileEditorManager.getInstance(myProject).getOpenFiles()[0].getPath());

    // Disposing the project must remove the preview text area from the panel.
    Disposer.dispose(myProject);
    assertTrue(find(window, JTextArea.class).isEmpty());
  }

  @Test
  public void checksUrlsAddsATestUrlAndOpensTheActivity() throws Exception {
    UrlAssistantWindow window = startPanel();
    assertEquals("This URL maps to .MainActivity (app)", checkUrl(window, "https://www.example.com/recipes/soup"));
    // An http URL also reaches the feature activity, whose row is listed under https.
    assertTrue(checkUrl(window, "http://recipes.example.com/recipe/7").endsWith("RecipeActivity (feature)"));
    // /soup lies under no mapped path; /recipes is only a prefix of /recipes/soup.
    assertEquals("No activity is mapped to this URL.", checkUrl(window, "https://www.example.com/soup"));
    // A URL without a scheme and an empty string both count as malformed.
    assertEquals("The URL is malformed.", checkUrl(window, "www.example.com/recipes"));
    assertEquals("The URL is malformed.", checkUrl(window, ""));

    checkUrl(window, "https://m.example.com/find");
    // Activating the link, even with a null URL, opens the source of the activity found by the
    // last check.
    resultPane(window).fireHyperlinkUpdate(new HyperlinkEvent(resultPane(window), HyperlinkEvent.EventType.ACTIVATED, null));
    assertTrue(FileEditorManager.getInstance(myProject).getOpenFiles()[0].getPath()
                 .endsWith("app/src/main/java/com/example/recipes/SearchActivity.java"));

    JButton addButton = button(window, "Add as a test URL");
    // Adding declares the tools namespace and writes a tools:validation element holding the
    // checked URL.
    addButton.doClick();
    assertTrue(appManifest().contains("xmlns:tools=\"http://schemas.android.com/tools\""));
    assertTrue(appManifest().contains("<tools:validation tools:testUrl=\"https://m.example.com/find\" />"));
    JBLabel addedLabel = find(window, JBLabel.class).stream().filter(l -> l.getText().startsWith("The URL was")).findFirst().get();
    assertEquals("The URL was added as a test URL.", addedLabel.getText());

    // The label is hidden by hand, so the recheck below must show it again. The add button hides
    // because the URL is already a test URL, and the manifest keeps a single testUrl.
    addedLabel.setVisible(false);
    checkUrl(window, "https://m.example.com/find");
    assertTrue(addedLabel.isVisible());
    assertFalse(addButton.isVisible());
    assertEquals(1, appManifest().split("testUrl").length - 1);

    // UsageTracker keeps every event from every test in one static list, so only containment is
    // checked, which relies on AppLinksAssistantEvent equality.
    List<AppLinksAssistantEvent> events = UsageTracker.getLoggedEvents();
    assertTrue(events.contains(new AppLinksAssistantEvent(EventSource.URL_MAPPING_CHECK_MAPPING_BUTTON, EventState.OPENED)));
    assertTrue(events.contains(new AppLinksAssistantEvent(EventSource.URL_MAPPING_ADD_TEST_URL_BUTTON, EventState.COMPLETED)));
  }

  @Test
  public void deletesTheSelectedRowsAndTheirFilters() throws IOException {
    UrlAssistantWindow window = startPanel();
    window.getTable().setRowSelectionInterval(3, 4);
    window.getTable().getActionMap().get("Delete URL").actionPerformed(null);
    assertEquals(5, window.getTable().getRowCount());
    assertFalse(appManifest().contains("www.example.com\"\n                    android:path="));
    assertTrue(appManifest().contains("m.example.com\"\n                    android:path=\"/find"));
    assertTrue(UsageTracker.getLoggedEvents()
                 .contains(new AppLinksAssistantEvent(EventSource.URL_MAPPING_APP_LINK_DELETE_BUTTON, EventState.COMPLETED)));
  }

  @Test
  public void addsAndEditsMappings() throws Exception {
    UrlAssistantWindow window = startPanel();
    // Row 3 belongs to .SearchActivity; its ActivityData is reused as the target activity below.
    ActivityData search = (ActivityData)window.getTable().getValueAt(3, UrlAssistantWindow.COLUMN_ACTIVITY);

    AddUrlDialog refused = new AddUrlDialog(myProject, window);
    // A dialog with no value set refuses OK and leaves the 7 rows as they are.
    refused.doOKAction();
    assertFalse(refused.isOK());
    assertEquals(7, window.getTable().getRowCount());

    AddUrlDialog add = new AddUrlDialog(myProject, window);
    // The last argument is the row being edited: -1 adds a mapping, while 0 below replaces row 0.
    add.setValue(new Order(5), new FullUrl("https://shop.example.com:8443"), new PathData(PathData.PATH_PREFIX, "/cart"), search, -1);
    add.doOKAction();
    assertTrue(add.isOK());
    assertEquals("https://shop.example.com:8443 | /cart (pathPrefix) | .SearchActivity (app) | 5", rows(window).get(0));
    assertTrue(appManifest().contains("<intent-filter android:order=\"5\">"));
    // The URL's port goes into android:port, beside the pathPrefix.
    assertTrue(appManifest().contains("android:port=\"8443\"\n                    android:pathPrefix=\"/cart\" />"));

    AddUrlDialog edit = new AddUrlDialog(myProject, window);
    // The dialog is loaded from row 0 before the URL is changed, so the edit replaces that row.
    // The count stays 8, meaning 7 plus the one added, and shop.example.com disappears.
    edit.setValue(window.getTableModel().getRowAt(0), 0);
    edit.setValue(new Order(5), new FullUrl("https://store.example.com"), new PathData(PathData.PATH_PREFIX, "/cart"), search, 0);
    edit.doOKAction();
    assertEquals("https://store.example.com | /cart (pathPrefix) | .SearchActivity (app) | 5", rows(window).get(0));
    assertEquals(8, window.getTable().getRowCount());
    assertFalse(appManifest().contains("shop.example.com"));
    assertTrue(appManifest().contains("android:host=\"store.example.com\""));
  }
}
