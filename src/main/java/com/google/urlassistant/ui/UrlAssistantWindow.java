/*
 * Shows the project's URL-to-activity mappings in a table loaded from every module's manifest,
 * previews the manifest behind the selected row in a read-only editor, and checks a typed URL
 * against the loaded mappings. Table selection drives the lower card panel: exactly one selected
 * row shows the manifest card, any other selection shows the instruction card. Manifest edits
 * (deleting intent filters, adding test URLs, creating intent filters per URL and path) run inside
 * write command actions and then copy the reformatted manifest text into the preview editor.
 * selectNotify reloads the table once per select/deselect cycle, and dispose releases the preview
 * editor. Dialog openings and button actions are reported through AppLinksAnalyticsProvider
 * events.
 */
package com.google.urlassistant.ui;

import com.google.common.collect.ImmutableList;
import com.google.urlassistant.ActivityData;
import com.google.urlassistant.AppLinksAnalyticsProvider;
import com.google.urlassistant.DeepLinks;
import com.google.urlassistant.FullUrl;
import com.google.urlassistant.Order;
import com.google.urlassistant.PathData;
import com.google.urlassistant.UrlAssistColors;
import com.google.urlassistant.UrlAssistantTableRenderer;
import com.google.urlassistant.editor.UrlAssistantWindowBase;
import com.google.urlassistant.util.DeepLinkUtils;
import com.google.urlassistant.util.ManifestUtils;
import com.google.urlassistant.util.UrlAssistUtils;
import com.google.urlassistant.util.UrlAssistantBundle;
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.JBMenuItem;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.psi.PsiClass;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.ui.JBColor;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import groovy.swing.impl.DefaultAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * UrlAssistantWindow is a panel in a tool window that shows the url assistant components.
 *
 * The layout is built in {@link #$$$setupUI$$$()}; some properties are set programmatically afterwards.
 *
 * {@link JTable} - Add a MouseListener to perform selection on right-click.
 * {@link #myLowerPanel} - CardLayout that toggles what's shown when rows in the table are
 * selected.
 * {@link #myManifestJPanel} - contains the AndroidManifest preview.
 * {@link #myToolbarPanel} - contains the add/edit/remove actions for {@link #myJTable}.
 * {@link #myTestUrlPanel} - contains the "Add as a test URL" button.
 */
public class UrlAssistantWindow extends JPanel implements UrlAssistantWindowBase {
  /**
   * Header height in pixels; setUpTable passes it as the header's preferred height with a zero
   * width.
   */
  private static final int TABLE_HEADER_HEIGHT = 22;
  /**
   * Row height in pixels applied to every table row in setUpTable.
   */
  private static final int TABLE_ROW_HEIGHT = 24;
  /**
   * Header names for the four-column model used when Order is supported; each name's position
   * equals its COLUMN_* index below.
   */
  private static final String[] COLUMN_NAMES_WITH_ORDER = new String[]{
    "Host", "Path values", "Activity", "Order"
  };
  /**
   * Three-column header set used when the order column is hidden; COLUMN_ORDER (3) is then out of
   * range, which is why every use of it is guarded by myShowOrder.
   */
  private static final String[] COLUMN_NAMES = new String[]{"Host", "Path values", "Activity"};
  /**
   * Column indices shared by the model's getValueAt switch, the renderer setup and every
   * myJTable.getValueAt call, so they must match the header arrays above.
   */
  public static final int COLUMN_URL = 0;
  public static final int COLUMN_PATH = 1;
  public static final int COLUMN_ACTIVITY = 2;
  public static final int COLUMN_ORDER = 3;

  public static final String PORT = "port";
  public static final String MIMETYPE = "mimeType";

  private Project myProject;
  private JBTable myJTable;
  private DeepLinksTableModel myTableModel;
  private UrlAssistantTableRenderer myRenderer;

  // TODO: add a combobox to decide which module's manifest we should open
  // if there are more than one module.
  private XmlFile myManifestPsiFile;
  /**
   * Activity matched by the most recent URL check; null after a failed or malformed check. The
   * add-test-URL button and the hyperlink in the result pane both act on whatever this holds when
   * they fire.
   */
  private ActivityData myCheckMappingResultActivity;
  /**
   * Preview editor, created on first need in createEditorAndShowManifestIfNeeded, re-created if
   * disposed, and released in dispose; null until a row is shown.
   */
  private Editor myEditor;
  /**
   * Stores the user's choice regarding re-factoring. Two values:
   * Messages.YES: 0
   * Messages.NO: 1
   * If the value is neither 0 nor 1, then we should ask the user again and update the value.
   */
  private int myRefactorAnswer = -1;
  /**
   * Whether the table has the Order column; set in the constructor and recomputed on each
   * selectNotify before the table is reloaded.
   */
  private boolean myShowOrder = false;
  /**
   * True between selectNotify and deselectNotify; it stops repeated reloads and also suppresses
   * the refactor prompt in refactorIntentFilters.
   */
  private boolean myIsSelected = false;

  private JPanel myRootPanel;
  private JPanel myToolbarPanel;
  private JPanel myLowerPanel;
  /**
   * The CardLayout of myLowerPanel, where the manifest card is the first card and the instruction
   * card is the last, so first() and last() pick them.
   */
  private CardLayout myLowerPanelCardLayout;
  private JPanel myUpperPanel;
  private JPanel myContentPanel;
  private JPanel myManifestJPanel;
  private JBTextField myTestUrlTextField;
  private JTextPane myCheckMappingResultTextPane;
  private JButton myOpenAndroidManifestButton;
  private JTextPane myPanelDescriptionLabel;
  private JBLabel myPreviewTitleLabel;
  private JTextPane myPreviewInstructionTextPane;
  private JBLabel mySmallTitleLabel;
  private JButton myAddAsTestUrlButton;
  private JBLabel myTestUrlAddedLabel;
  private JPanel myTestUrlPanel;

  /**
   * The order of steps matters: the layout must exist before listeners attach to its components,
   * myShowOrder must be known before the model is built, and myJTable must exist before setUpTable
   * configures it.
   */
  public UrlAssistantWindow(@NotNull Project project) {
    super(new BorderLayout());
    myProject = project;
    // Creates every panel, label and button; all later steps in the constructor dereference these
    // fields.
    $$$setupUI$$$();

    myRenderer = new UrlAssistantTableRenderer();
    // Decided before setUpTable so the model is built with three or four columns.
    myShowOrder = Order.isSupportedFor(myProject);
    setUpListeners();
    myJTable = new JBTable();
    setUpTable();

    // Kept hidden until the table has rows; the table model listener turns it back on.
    myLowerPanel.setVisible(false);

    // Make the JTextPanes' background the same color as other panels
    myRootPanel.setBackground(myContentPanel.getBackground());
    // The text panes are HTML panes whose own background would otherwise differ from the
    // surrounding panels.
    myPanelDescriptionLabel.setBackground(myContentPanel.getBackground());
    myCheckMappingResultTextPane.setBackground(myContentPanel.getBackground());
    myPreviewInstructionTextPane.setBackground(myContentPanel.getBackground());

    // TODO: replace with .form label.
    myPanelDescriptionLabel.setText(UrlAssistantBundle.message("url.assistant.panel.description"));
    myPreviewInstructionTextPane.setText(UrlAssistantBundle.message("url.assistant.preview.instruction"));

    // Set placeholder
    myTestUrlTextField.getEmptyText().setText(UrlAssistantBundle.message("check.url.mapping.instruction"));

    // The cast holds because the layout setup gives myLowerPanel a CardLayout.
    myLowerPanelCardLayout = (CardLayout)myLowerPanel.getLayout();
    myLowerPanelCardLayout.last(myLowerPanel); // preview instruction is the last card

    mySmallTitleLabel.setForeground(UrlAssistColors.SUBTITLE_TEXT_COLOR);

    // Only the root panel goes into this BorderLayout, so it fills the whole window.
    add(myRootPanel);
    // myContentPanel is made a focus cycle root and policy provider in the layout setup, so this
    // policy makes Tab follow the layout order inside it.
    myContentPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
  }

  @NotNull
  public JBTable getTable() {
    return myJTable;
  }

  /**
   * Wires the URL check field, the add-test-URL button, the result pane's hyperlink and the
   * open-manifest button; all of them share myCheckMappingResultActivity.
   */
  private void setUpListeners() {
    // Rechecks the whole field text on every key release, so the result follows the text as it is
    // typed or deleted.
    myTestUrlTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent keyEvent) {
        String resultMessage;
        try {
          // Searches the mappings currently in the table; null means no mapping matched a
          // well-formed URL.
          myCheckMappingResultActivity = UrlAssistUtils.findAssociatedActivity(myTableModel.getDeepLinkData(), myTestUrlTextField.getText());
          resultMessage =
            myCheckMappingResultActivity == null
            ? UrlAssistantBundle.message("check.url.mapping.fail")
            : UrlAssistantBundle.message("check.url.mapping.result", myCheckMappingResultActivity.getActivityAndModuleName());
          // Reached only when the URL parsed, since a MalformedURLException skips straight to the
          // catch block.
          AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_CHECK_MAPPING_BUTTON,
                                               AppLinksAssistantEvent.EventState.OPENED, myProject);
        }
        catch (MalformedURLException e) {
          resultMessage = UrlAssistantBundle.message("check.url.mapping.malformed");
          // Cleared so the test URL panel hides and the button cannot act on the activity from an
          // earlier check.
          myCheckMappingResultActivity = null;
        }
        // The test URL area appears only when some activity matched.
        myTestUrlPanel.setVisible(myCheckMappingResultActivity != null);
        if (myCheckMappingResultActivity != null) {
          // If the URL is already a test URL of the matched activity the grey notice card is shown
          // instead of the button card.
          if (ManifestUtils.isTestUrlAdded(myCheckMappingResultActivity, myTestUrlTextField.getText())) {
            myTestUrlAddedLabel.setText(UrlAssistantBundle.message("check.url.mapping.test.url.added"));
            myTestUrlAddedLabel.setForeground(JBColor.GRAY);
            ((CardLayout)myTestUrlPanel.getLayout()).show(myTestUrlPanel, "labelCard");
          }
          else {
            ((CardLayout)myTestUrlPanel.getLayout()).show(myTestUrlPanel, "buttonCard");
          }
        }
        // Set last so both the success and the malformed branch update the pane.
        myCheckMappingResultTextPane.setText(resultMessage);
      }
    });

    // Adding a test URL edits the manifest PSI, so it runs inside a write command action.
    myAddAsTestUrlButton.addActionListener(
      e ->
        new WriteCommandAction<PsiClass>(myProject) {
          @Override
          protected void run(@NotNull Result<PsiClass> result) throws Throwable {
            AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_ADD_TEST_URL_BUTTON,
                                                 AppLinksAssistantEvent.EventState.OPENED, myProject);
            // Returns the tag that was added, or null when adding failed.
            XmlTag validationTag = ManifestUtils.addTestUrl(myCheckMappingResultActivity, myTestUrlTextField.getText());

            if (validationTag != null) {
              // Makes sure the preview editor exists and shows this activity's manifest before the
              // reformatted text is copied into it.
              createEditorAndShowManifestIfNeeded(myCheckMappingResultActivity);
              // Reformats the manifest and copies its text into the editor; the tag offsets used
              // by the next step are only valid in the editor after this copy.
              updateAndroidManifestPreview(myCheckMappingResultActivity.getModule());
              // Highlights and scrolls to the new test URL tag in the preview.
              setXmlTagSelected(validationTag);
              myTestUrlAddedLabel.setText(UrlAssistantBundle.message("check.url.mapping.test.url.added"));
              myTestUrlAddedLabel.setForeground(JBColor.GRAY);
              AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_ADD_TEST_URL_BUTTON,
                                                   AppLinksAssistantEvent.EventState.COMPLETED, myProject);
            }
            else {
              // On failure the same label carries a red failure message; the following next() call
              // moves the two-card panel from the button card to this label.
              myTestUrlAddedLabel.setText(UrlAssistantBundle.message("check.url.mapping.add.test.url.fail"));
              myTestUrlAddedLabel.setForeground(JBColor.RED);
              AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_ADD_TEST_URL_BUTTON,
                                                   AppLinksAssistantEvent.EventState.FAILED, myProject);
            }
            ((CardLayout)myTestUrlPanel.getLayout()).next(myTestUrlPanel);
          }
        }.execute());

    // Only ACTIVATED events act, so hovering over the link does nothing.
    myCheckMappingResultTextPane.addHyperlinkListener(e -> {
      if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
        // Opens the activity matched by the last check, read at click time.
        UrlAssistUtils.openActivityFile(myProject, myCheckMappingResultActivity);
      }
    });

    // Does nothing until a manifest has been loaded into the preview.
    myOpenAndroidManifestButton.addActionListener(e -> {
      // Open studio's internal AndroidManifest file.
      if (myManifestPsiFile != null) {
        UrlAssistUtils.openVirtualFile(myProject, myManifestPsiFile.getVirtualFile());
        AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_OPEN_ANDROID_MANIFEST_BUTTON,
                                             AppLinksAssistantEvent.EventState.OPENED, myProject);
      }
    });
  }

  /**
   * The AndroidManifest preview panel may not be available so this preview file updating has guards.
   * Call this method within a {@link WriteCommandAction}, the method will re-format the manifest
   * according to studio's settings.
   */
  public void updateAndroidManifestPreview(@NotNull Module module) {
    // Returns without touching the editor when the module has no manifest.
    XmlFile androidManifestFile = ManifestUtils.getAndroidManifestPsi(module);

    if (androidManifestFile == null) {
      return;
    }

    // The write lock covers both the reformat and the editor text change, and finish releases it.
    AccessToken writeToken = ApplicationManager.getApplication().acquireWriteActionLock(getClass());
    CodeStyleManager.getInstance(myProject).reformat(androidManifestFile);

    // The editor exists only after a row has been previewed; before that only the file itself is
    // reformatted.
    if (myEditor != null) {
      myEditor.getDocument().setText(androidManifestFile.getText());
    }

    writeToken.finish();
  }

  /**
   * Reapplied after every column-count change, because a new column set comes without these
   * renderers.
   */
  private void setRendererAndColumnWidth() {
    myJTable.getColumnModel().getColumn(COLUMN_PATH).setCellRenderer(myRenderer);
    myJTable.getColumnModel().getColumn(COLUMN_URL).setCellRenderer(myRenderer);
    myJTable.getColumnModel().getColumn(COLUMN_ACTIVITY).setCellRenderer(myRenderer);

    // Widths are set only for the four-column layout; for example the preferred widths 300, 80,
    // 250 and 30 add up to 660 pixels.
    if (myShowOrder) {
      // COLUMN_ORDER exists only in the four-column model, so it is touched only here.
      myJTable.getColumnModel().getColumn(COLUMN_ORDER).setCellRenderer(myRenderer);
      myJTable.getColumnModel().getColumn(COLUMN_URL).setPreferredWidth(300);
      myJTable.getColumnModel().getColumn(COLUMN_PATH).setPreferredWidth(80);
      myJTable.getColumnModel().getColumn(COLUMN_ACTIVITY).setPreferredWidth(250);
      myJTable.getColumnModel().getColumn(COLUMN_ORDER).setPreferredWidth(30);
    }
  }

  private void setUpTable() {
    // The model's column set is fixed by myShowOrder, which the constructor computes first.
    myTableModel = new DeepLinksTableModel(myShowOrder);
    myJTable.setModel(myTableModel);
    // Remove the gridlines and the spacing between cells.
    myJTable.setRowHeight(TABLE_ROW_HEIGHT);
    // Lets the table fill the viewport, so clicks below the last row still reach the mouse
    // listener.
    myJTable.setFillsViewportHeight(true);
    myJTable.setShowGrid(false);
    // Enable multi-selection mode
    myJTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Zero spacing together with the hidden grid leaves no gaps between cells.
    myJTable.setIntercellSpacing(new Dimension(0, 0));
    setRendererAndColumnWidth();

    // Runs on every model change, including clear and reload, so an emptied table hides the
    // preview area again.
    myTableModel.addTableModelListener(e -> {
      // Show the preview title and the lower panel only when the table has rows.
      myPreviewTitleLabel.setText(myJTable.isEmpty() ? " " : UrlAssistantBundle.message("url.assistant.preview.title"));
      myLowerPanel.setVisible(!myJTable.isEmpty());
    });

    // Waits until a selection gesture settles so the manifest is loaded once per change rather
    // than for each intermediate step.
    myJTable.getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        handleTableSelection();
      }
    });

    // A right-clicked row is selected and a pop-up menu with actions for that row is shown.
    myJTable.addMouseListener(new MouseAdapter() {
      // Handles deselection, right-click selection, double-click editing and the row popup from
      // one press handler.
      @Override
      public void mousePressed(MouseEvent e) {
        // For action from keyboard, should only deal with single row selection
        final boolean isFromKeyboard = e.getButton() == MouseEvent.NOBUTTON;

        // The event source is the table this listener is attached to.
        JTable table = (JTable)e.getSource();
        // Keyboard-triggered events act only on a single selected row: with two rows selected
        // clickedRow is -1, so neither the popup nor the edit dialog opens. Mouse events use the
        // row under the pointer, which is -1 below the last row.
        int clickedRow = isFromKeyboard ? (myJTable.getSelectedRowCount() == 1 ? myJTable.getSelectedRow() : -1) : table.rowAtPoint(e.getPoint());

        // Single mouse presses only; keyboard events and double clicks skip this block.
        if (!isFromKeyboard && e.getClickCount() == 1) {
          if (clickedRow == -1) { // Clicked beyond last row.
            // deselectAllRows already shows the instruction card, so the next line repeats that
            // choice.
            deselectAllRows();
            myLowerPanelCardLayout.last(myLowerPanel);
          }
          else if (e.isPopupTrigger()) { // Select the right-clicked row.
            // Selects the right-clicked row so the popup actions and the preview both refer to it.
            myJTable.setRowSelectionInterval(clickedRow, clickedRow);
          }
        }

        // Double-click on the row to show the edit dialog.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
          // openEditDialog ignores -1, so a double click below the last row does nothing.
          openEditDialog(clickedRow);
        }

        // The popup needs a real row because its actions read that row's cells.
        if (e.isPopupTrigger() && clickedRow >= 0) {
          JBPopupMenu popup = new JBPopupMenu();
          JBMenuItem createUrlItem = new JBMenuItem(UrlAssistantBundle.message("add.url.from.this.url"));
          JBMenuItem editRunConfigItem = new JBMenuItem(UrlAssistantBundle.message("url.assistant.edit.run.configuration"));

          popup.add(createUrlItem);
          createUrlItem.addActionListener(actionEvent -> {
            AddUrlDialog dialog = new AddUrlDialog(myProject, UrlAssistantWindow.this);
            // Without the order column there is no cell to read, so the default Order is used.
            Order order = myShowOrder ? (Order)myJTable.getValueAt(clickedRow, COLUMN_ORDER) : Order.DEFAULT_INSTANCE;
            FullUrl fullUrl = (FullUrl)myJTable.getValueAt(clickedRow, COLUMN_URL);
            PathData pathData = (PathData)myJTable.getValueAt(clickedRow, COLUMN_PATH);

            // Prefills the add dialog from the clicked row's order, URL and path, passing no
            // activity and an index of -1.
            dialog.setValue(order, fullUrl, pathData, null, -1);
            showAndTrack(dialog);
          });

          popup.add(editRunConfigItem);
          editRunConfigItem.addActionListener(actionEvent -> {
            // The run configuration dialog is not opened for a project that has already been
            // disposed.
            if (myProject.isDisposed()) {
              return;
            }
            EditConfigurationsDialog dialog = new EditConfigurationsDialog(myProject);
            dialog.show();
          });

          popup.setBorder(new BevelBorder(BevelBorder.RAISED));
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    // On macOS the Backspace key also deletes, in addition to Delete.
    if (SystemInfo.isMac) {
      myJTable.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "Delete URL");
    }

    // Both keys map to the same action key, which the action map binds to deleteSelectedUrl.
    myJTable.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "Delete URL");
    myJTable.getActionMap().put("Delete URL", new DefaultAction() {

      @Override
      public void actionPerformed(ActionEvent event) {
        deleteSelectedUrl();
      }
    });

    JTableHeader header = myJTable.getTableHeader();
    // Header cells use HeaderRenderer, which indents the column name.
    header.setDefaultRenderer(new HeaderRenderer());
    header.setResizingAllowed(true);
    // Cells are read by view column index with the COLUMN_* constants, so columns must stay in
    // model order for those reads and casts to hold.
    header.setReorderingAllowed(false);
    header.setBackground(JBColor.WHITE);
    header.setPreferredSize(new Dimension(0, TABLE_HEADER_HEIGHT));

    // Created last so the toolbar decorator wraps the fully configured table.
    createToolbarButtons();
  }

  /**
   * Show the correct card in myLowerPanel. If the user selects one row, show the Android Manifest preview.
   * If more than one row is selected, show the instruction for editing URL-to-Activity mapping.
   */
  public void handleTableSelection() {
    // True only when exactly one row is selected: no selection gives a selected row of -1, and two
    // or more fail the count test, so both show the instruction card.
    if (myJTable.getSelectedRowCount() <= 1 && myJTable.getSelectedRow() >= 0) {
      // The activity column holds ActivityData objects, whose module decides which manifest is
      // previewed.
      createEditorAndShowManifestIfNeeded((ActivityData)myJTable.getValueAt(myJTable.getSelectedRow(), COLUMN_ACTIVITY));
    }
    else {
      myLowerPanelCardLayout.last(myLowerPanel);
    }
  }

  /**
   * Get the PsiFile for AndroidManifest.xml. If the Editor is not initialized, create it.
   * If the manifest file changes, also update the displayed manifest file's text.
   */
  private void createEditorAndShowManifestIfNeeded(@NotNull ActivityData activityData) {
    // Shows the manifest card first, even if the module has no manifest and the method returns on
    // the next check.
    myLowerPanel.setVisible(true);
    myLowerPanelCardLayout.first(myLowerPanel);
    XmlFile newManifestFile = ManifestUtils.getAndroidManifestPsi(activityData.getModule());
    if (newManifestFile == null) {
      return;
    }
    // If the editor has been disposed, we need to re-create it.
    if (myEditor == null || myEditor.isDisposed()) {
      EditorFactory editorFactory = EditorFactory.getInstance();
      myEditor =
        editorFactory.createEditor(editorFactory.createDocument(""), myProject, XmlFileType.INSTANCE, true);
      // Gutter, margin and caret are turned off so the editor reads as a plain preview.
      myEditor.getSettings().setLineNumbersShown(false);
      myEditor.getSettings().setLineMarkerAreaShown(false);
      myEditor.getSettings().setRightMarginShown(false);
      myEditor.getSettings().setLineCursorWidth(0);
      // Adds the editor to the center of the BorderLayout panel; this happens only when a new
      // editor is created.
      myManifestJPanel.add(myEditor.getComponent(), "Center");
    }
    // Text is copied only when a different manifest is shown; showDeepLinksFromManifest sets the
    // field to null to force a reload.
    if (myManifestPsiFile == null || !myManifestPsiFile.equals(newManifestFile)) {
      // Load the text of the newly shown manifest into the editor.
      myManifestPsiFile = newManifestFile;
      // Setting the document text needs the write lock, released by finish below.
      AccessToken writeToken = ApplicationManager.getApplication().acquireWriteActionLock(getClass());

      myEditor.getDocument().setText(myManifestPsiFile.getText());
      // Lays out the panel again so the newly added editor component appears.
      myManifestJPanel.validate();

      writeToken.finish();
    }

    // Locate and high-light the intent-filter the selected row represents.
    if (activityData.getIntentFilterTag() != null) {
      setXmlTagSelected(activityData.getIntentFilterTag());
    }
  }

  /**
   * Select the XmlTag and scroll the editor to show the tag.
   */
  private void setXmlTagSelected(@NotNull XmlTag xmlTag) {
    // Selection and scrolling use the tag's offsets within its file, which match the editor only
    // because the editor holds that file's full text.
    int startOffset = xmlTag.getTextOffset();
    myEditor.getSelectionModel().setSelection(startOffset, startOffset + xmlTag.getTextLength());

    // Scrolls the document to show the Manifest file with the URL mapping centered.
    myEditor.getScrollingModel().scrollTo(myEditor.offsetToLogicalPosition(startOffset), ScrollType.CENTER_UP);
  }

  private void deselectAllRows() {
    // Only clears when there are rows; with zero rows the interval would end at -1.
    if (myJTable.getRowCount() > 0) {
      myJTable.getSelectionModel().removeSelectionInterval(0, myJTable.getRowCount() - 1);
    }
    // With nothing selected the instruction card is shown.
    myLowerPanelCardLayout.last(myLowerPanel);
  }

  /**
   * Open dialog to edit an existing mapping.
   */
  private void openEditDialog() {
    // getSelectedRow returns -1 when nothing is selected, which the overload treats as a no-op;
    // with several rows it returns the first selected one.
    openEditDialog(myJTable.getSelectedRow());
  }

  /**
   * Open dialog to edit an existing mapping. selectedRow is -1 when no row is selected,
   * in which case nothing is opened.
   */
  private void openEditDialog(int selectedRow) {
    // Negative rows come from clicks below the table or keyboard events with more than one
    // selected row.
    if (selectedRow < 0) {
      return;
    }
    AddUrlDialog dialog = new AddUrlDialog(this.myProject, this);
    // Fills the dialog from the row's DeepLink and passes its index along with it.
    dialog.setValue(myTableModel.getRowAt(selectedRow), selectedRow);
    dialog.show();
    // Recorded as an edit-dialog event, unlike the add paths that go through showAndTrack.
    AppLinksAnalyticsProvider
      .trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_APP_LINK_EDIT_DIALOG, AppLinksAssistantEvent.EventState.OPENED,
                  myProject);
  }

  /**
   * Open dialog to add a new url to activity mapping.
   */
  private void openAddUrlDialog() {
    AddUrlDialog dialog = new AddUrlDialog(myProject, this);
    showAndTrack(dialog);
  }

  /**
   * Shared by the toolbar add button and the popup's add-from-this-URL item; both are recorded as
   * the add-dialog event.
   */
  private void showAndTrack(@NotNull DialogWrapper dialog) {
    dialog.show();
    AppLinksAnalyticsProvider
      .trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_APP_LINK_ADD_DIALOG, AppLinksAssistantEvent.EventState.OPENED,
                  myProject);
  }

  /**
   * Create the tool bar buttons and action listener.
   */
  private void createToolbarButtons() {
    // Up/down buttons are disabled, leaving add, remove and edit.
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(myJTable).disableUpDownActions();
    decorator.setToolbarPosition(ActionToolbarPosition.BOTTOM); // Show the add/delete buttons at the bottom
    // Each toolbar button calls the same method as its keyboard or mouse counterpart, so behaviour
    // stays in one place.
    decorator.setRemoveAction(button -> deleteSelectedUrl());
    decorator.setAddAction(button -> openAddUrlDialog());
    decorator.setEditAction(button -> openEditDialog());
    myToolbarPanel.add(decorator.createPanel());
  }

  /**
   * Remove selected url (url, path, activity).
   */
  public void deleteSelectedUrl() {
    // Deleting intent filter tags changes the manifest PSI, so the loop runs inside a write
    // command action.
    new WriteCommandAction<PsiClass>(myProject) {
      @Override
      protected void run(@NotNull Result<PsiClass> result) throws Throwable {
        // Captured once before any row is removed; deselectAllRows inside the loop does not change
        // this array.
        int[] selectedRows = getTable().getSelectedRows();
        // Walks from the highest index down so removing a row never shifts the rows still to be
        // removed; for selected rows 1 and 3, row 3 goes first and row 1 still points at the same
        // entry.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
          // The intent filter must go first because removeIntentFilter reads the row's data from
          // the model, which removeRowFromTable then drops.
          removeIntentFilter(selectedRows[i]);
          removeRowFromTable(selectedRows[i]);
        }
      }
    }.execute();
    // Recorded as completed after the command action returns, whatever it removed.
    AppLinksAnalyticsProvider.trackEvent(AppLinksAssistantEvent.EventSource.URL_MAPPING_APP_LINK_DELETE_BUTTON,
                                         AppLinksAssistantEvent.EventState.COMPLETED, myProject);
  }

  /**
   * Remove the intent filter from Android Manifest file.
   */
  private void removeIntentFilter(int selectedRow) {
    // Reads the row's activity data, whose tag and module locate the intent filter and manifest.
    ActivityData activityData = myTableModel.getRowAt(selectedRow).getActivityData();
    // Rows without an intent filter tag leave the manifest unchanged but still refresh the
    // preview.
    if (activityData.getIntentFilterTag() != null) {
      activityData.getIntentFilterTag().delete();
    }
    // Reformats the manifest and refreshes the preview after each single deletion.
    updateAndroidManifestPreview(activityData.getModule());
  }

  /**
   * Remove a row from JTable.
   */
  private void removeRowFromTable(int selectedRow) {
    // Removes from the backing DeepLinks and fires a single-row delete event.
    myTableModel.removeRow(selectedRow);
    // Clears the selection and shows the instruction card after every removal.
    deselectAllRows();
  }

  /**
   * Get the table model of the data.
   */
  @NotNull
  public DeepLinksTableModel getTableModel() {
    return myTableModel;
  }

  /**
   * Reload the deep links from the manifests of all modules and restore the previous row selection.
   */
  public void showDeepLinksFromManifest() {
    // myShowOrder may have changed in selectNotify, so the column count is reset; the renderers
    // and widths are reapplied right after because the new columns lack them.
    myTableModel.setColumnCount(myShowOrder ? COLUMN_NAMES_WITH_ORDER.length : COLUMN_NAMES.length);
    setRendererAndColumnWidth();

    // Saved before clear, which empties the table and its selection.
    int[] selectedRows = myJTable.getSelectedRows();
    myTableModel.clear();

    // One fresh DeepLinks collects the links of every module before it replaces the model's data.
    DeepLinks deepLinks = new DeepLinks();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      DeepLinkUtils.loadDeepLinks(module, deepLinks, this);
    }
    // Replaces the model data and fires a full data change, so the preview listener runs again.
    myTableModel.setDeepLinksData(deepLinks);
    // Forces the next preview to copy the manifest text again even if it is the same file.
    myManifestPsiFile = null;

    // Re-select the rows that were selected prior to the refresh.
    for (int selectedRow : selectedRows) {
      // Indices past the new row count are dropped; if row 5 was selected and only 3 rows load,
      // nothing is reselected for it.
      if (selectedRow >= 0 && selectedRow < myJTable.getRowCount()) {
        myJTable.addRowSelectionInterval(selectedRow, selectedRow);
      }
    }

    // Refresh the preview manifest.
    handleTableSelection();
  }

  /**
   * Asks the user once for permission unless in unit test mode, already answered yes, or the
   * window is selected. Returns false only when the stored answer is NO; otherwise it appends one
   * DeepLink per URL and path pair to the caller's deepLinkList, each with a new intent filter
   * built under activityTag, and returns true. For example 2 URLs and 3 paths add 6 entries.
   */
  public boolean refactorIntentFilters(@NotNull Order order,
                                       @NotNull ActivityData activityData,
                                       @NotNull XmlTag activityTag,
                                       @NotNull List<FullUrl> urlList,
                                       @NotNull Set<PathData> pathDataSet,
                                       @NotNull List<DeepLinks.DeepLink> deepLinkList) {

    // Ask the user whether studio may re-factor the intent-filters in the AndroidManifest.
    if (!ApplicationManager.getApplication().isUnitTestMode() && myRefactorAnswer != Messages.YES && !myIsSelected) {
      // A YES answer sticks and later calls skip the dialog; any other stored value, including NO,
      // leads to asking again next time.
      myRefactorAnswer = Messages.showYesNoDialog(UrlAssistantBundle.message("manifest.need.refactor"),
                                                  UrlAssistantBundle.message("manifest.need.refactor.title"), null);
    }

    // If user don't allow studio to re-factor the intent-filters, return directly.
    if (myRefactorAnswer == Messages.NO) {
      return false;
    }
    // Creating intent filters changes the manifest PSI, so it runs inside a write command action.
    new WriteCommandAction<PsiClass>(myProject) {
      @Override
      protected void run(@NotNull Result<PsiClass> result) throws Throwable {
        // Builds the cross product of URLs and paths, mutating the caller's list in place.
        urlList.forEach(fullUrl ->
                          pathDataSet.forEach(pathData -> deepLinkList.add(
                            new DeepLinks.DeepLink(order, new ActivityData(activityData.getModule(),
                                                                           activityData.getActivityName(),
                                                                           UrlAssistUtils
                                                                             .createDeepLinkIntentFilter(order, activityTag, fullUrl,
                                                                                                         pathData),
                                                                           null),
                                                   fullUrl, pathData)))
        );
      }
    }.execute();
    // True also when the prompt was skipped and the answer was never asked.
    return true;
  }

  // IMPLEMENT UrlAssistantWindowBase

  @Override
  public void selectNotify() {
    // Reloads only on the first select after a deselect, so repeated notifications do not rebuild
    // the table.
    if (!myIsSelected) {
      // Recomputed before the reload so the column count matches the current project.
      myShowOrder = Order.isSupportedFor(myProject);
      showDeepLinksFromManifest();
      myIsSelected = true;
    }
  }

  @Override
  public void deselectNotify() {
    // Lets the next selectNotify reload the table.
    myIsSelected = false;
  }

  @Override
  @NotNull
  public JComponent asPanel() {
    return this;
  }

  @Override
  public void dispose() {
    // The table is cleared and the manifest panel emptied only when an editor was created.
    if (myEditor != null) {
      // Editors made by EditorFactory are released through it.
      EditorFactory.getInstance().releaseEditor(myEditor);
      myTableModel.clear();
      myManifestJPanel.removeAll();
    }
  }

  /**
   * Build the panel layout.
   */
  private void $$$setupUI$$$() {
    // Builds the whole component tree; the constructor then adjusts texts and colours. Each
    // GridConstraints gives row, column, row span, column span, anchor, fill, horizontal and
    // vertical size policy, and minimum, preferred and maximum size.
    myRootPanel = new JPanel();
    myRootPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myRootPanel.setFocusCycleRoot(false);
    myRootPanel.setFocusable(true);
    myRootPanel.setMinimumSize(new Dimension(900, 870));
    myRootPanel.setAutoscrolls(false);
    myRootPanel.setBackground(new Color(-1513240));
    myRootPanel.setRequestFocusEnabled(true);
    myRootPanel.setPreferredSize(new Dimension(900, 870));
    myRootPanel.setFocusTraversalPolicyProvider(false);

    myContentPanel = new JPanel();
    // Five rows: the upper panel, a spacer, the preview title, a spacer and the lower card panel.
    myContentPanel.setLayout(new GridLayoutManager(5, 1, new Insets(20, 30, 0, 30), -1, -1, false, false));
    myContentPanel.setFocusCycleRoot(true);
    myContentPanel.setFocusable(true);
    myContentPanel.setFocusTraversalPolicyProvider(true);
    myRootPanel.add(myContentPanel, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 3, null, null, null));

    myUpperPanel = new JPanel();
    // Fifteen rows and three columns: icon and titles, description, separator, mapping title,
    // toolbar with table, check title, URL field, result pane and the test URL panel, with spacers
    // in between.
    myUpperPanel.setLayout(new GridLayoutManager(15, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myUpperPanel.setFocusable(true);
    myContentPanel.add(myUpperPanel, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 3, null, null, null));

    JBLabel mappingTitleLabel = new JBLabel();
    Font mappingTitleFont = mappingTitleLabel.getFont();
    if (mappingTitleFont != null) {
      mappingTitleLabel.setFont(new Font(mappingTitleFont.getName(), mappingTitleFont.getStyle(), 14));
    }
    mappingTitleLabel.setFocusable(false);
    mappingTitleLabel.setText("URL Mapping");
    myUpperPanel.add(mappingTitleLabel, new GridConstraints(7, 0, 1, 3, 8, 0, 1, 0, null, null, null));

    myToolbarPanel = new JPanel();
    myToolbarPanel.setLayout(new BorderLayout(0, 0));
    myToolbarPanel.setFocusable(false);
    myToolbarPanel.setBackground(new Color(-1513240));
    // The toolbar panel holds the decorated table; its minimum height is 150 and its preferred
    // height 230.
    myUpperPanel.add(myToolbarPanel,
                     new GridConstraints(9, 0, 1, 3, 0, 3, 7, 0, new Dimension(-1, 150), new Dimension(-1, 230), null));

    myPanelDescriptionLabel = new JTextPane();
    myPanelDescriptionLabel.setFont(UIManager.getFont("Label.font"));
    // An empty HTML skeleton; the constructor replaces it with the bundle text.
    myPanelDescriptionLabel.setText("<html>\n  <head>\n    \n  </head>\n  <body>\n  </body>\n</html>\n");
    myPanelDescriptionLabel.setFocusCycleRoot(false);
    myPanelDescriptionLabel.setEditable(false);
    myPanelDescriptionLabel.setBackground(new Color(-1513240));
    myPanelDescriptionLabel.setFocusable(false);
    myPanelDescriptionLabel.setContentType("text/html");
    myPanelDescriptionLabel.putClientProperty("html.disable", Boolean.TRUE);
    myPanelDescriptionLabel.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.FALSE);
    myPanelDescriptionLabel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    myUpperPanel.add(myPanelDescriptionLabel, new GridConstraints(3, 0, 1, 3, 0, 1, 1, 0, null, null, null));

    JBLabel checkMappingTitleLabel = new JBLabel();
    Font checkMappingTitleFont = checkMappingTitleLabel.getFont();
    if (checkMappingTitleFont != null) {
      checkMappingTitleLabel.setFont(new Font(checkMappingTitleFont.getName(), checkMappingTitleFont.getStyle(), 14));
    }
    checkMappingTitleLabel.setFocusable(false);
    checkMappingTitleLabel.setText("Check URL Mapping");
    myUpperPanel.add(checkMappingTitleLabel, new GridConstraints(11, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    myTestUrlTextField = new JBTextField();
    myTestUrlTextField.setToolTipText("Please input your URL here including the scheme");
    // The URL field has a minimum width of 200 pixels and spans all three columns.
    myUpperPanel.add(myTestUrlTextField, new GridConstraints(12, 0, 1, 3, 0, 1, 7, 3, new Dimension(200, -1), null, null));

    myCheckMappingResultTextPane = new JTextPane();
    myCheckMappingResultTextPane.setFont(UIManager.getFont("Label.font"));
    myCheckMappingResultTextPane.setAlignmentX(0.5F);
    myCheckMappingResultTextPane.setMargin(new Insets(0, 0, 0, 0));
    myCheckMappingResultTextPane.setFocusCycleRoot(false);
    myCheckMappingResultTextPane.setAlignmentY(0.0F);
    myCheckMappingResultTextPane.setEditable(false);
    myCheckMappingResultTextPane.setBackground(new Color(-1513240));
    myCheckMappingResultTextPane.setFocusable(false);
    // HTML content lets the result message carry the hyperlink that the listener reacts to.
    myCheckMappingResultTextPane.setContentType("text/html");
    myCheckMappingResultTextPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    myUpperPanel.add(myCheckMappingResultTextPane,
                     new GridConstraints(13, 0, 1, 3, 0, 3, 6, 1, new Dimension(-1, 15), null, null));

    myUpperPanel.add(new Spacer(),
                     new GridConstraints(6, 0, 1, 3, 0, 3, 1, 6, null, new Dimension(-1, 15), new Dimension(-1, 15)));
    myUpperPanel.add(new Spacer(),
                     new GridConstraints(10, 0, 1, 3, 0, 3, 1, 0, null, new Dimension(-1, 15), new Dimension(-1, 15)));

    JBLabel stepIconLabel = new JBLabel();
    stepIconLabel.setIconTextGap(6);
    stepIconLabel.setIcon(new ImageIcon(getClass().getResource("/url_assistant/step_one.png")));
    stepIconLabel.setFocusable(false);
    // The step icon spans the two title rows in the first column.
    myUpperPanel.add(stepIconLabel, new GridConstraints(0, 0, 2, 1, 0, 0, 0, 0, null, null, null));
    myUpperPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));

    mySmallTitleLabel = new JBLabel();
    mySmallTitleLabel.setAlignmentX(1.0F);
    mySmallTitleLabel.setAlignmentY(0.0F);
    mySmallTitleLabel.setVerticalTextPosition(3);
    mySmallTitleLabel.setForeground(new Color(-11513776));
    mySmallTitleLabel.setVerticalAlignment(3);
    Font smallTitleFont = mySmallTitleLabel.getFont();
    if (smallTitleFont != null) {
      mySmallTitleLabel.setFont(new Font(smallTitleFont.getName(), smallTitleFont.getStyle(), 12));
    }
    mySmallTitleLabel.setFocusable(false);
    mySmallTitleLabel.setText("Android App Links Support");
    myUpperPanel.add(mySmallTitleLabel, new GridConstraints(0, 1, 1, 1, 10, 0, 0, 0, null, null, null));

    JBLabel mainTitleLabel = new JBLabel();
    mainTitleLabel.setAlignmentY(0.0F);
    mainTitleLabel.setVerticalTextPosition(1);
    mainTitleLabel.setVerticalAlignment(1);
    Font mainTitleFont = mainTitleLabel.getFont();
    if (mainTitleFont != null) {
      mainTitleLabel.setFont(new Font(mainTitleFont.getName(), mainTitleFont.getStyle(), 22));
    }
    mainTitleLabel.setFocusable(false);
    mainTitleLabel.setText("URL-to-Activity mappings");
    myUpperPanel.add(mainTitleLabel, new GridConstraints(1, 1, 1, 1, 9, 0, 0, 0, null, null, null));

    JSeparator separator = new JSeparator();
    Font separatorFont = separator.getFont();
    if (separatorFont != null) {
      separator.setFont(new Font(separatorFont.getName(), Font.BOLD, separatorFont.getSize()));
    }
    myUpperPanel.add(separator, new GridConstraints(5, 0, 1, 3, 0, 1, 6, 0, null, null, null));
    myUpperPanel.add(new Spacer(),
                     new GridConstraints(4, 2, 1, 1, 0, 2, 1, 0, new Dimension(-1, 15), new Dimension(-1, 15), null));
    myUpperPanel.add(new Spacer(),
                     new GridConstraints(2, 0, 1, 3, 0, 2, 1, 0, new Dimension(-1, 10), new Dimension(-1, 10), null));
    myUpperPanel.add(new Spacer(), new GridConstraints(8, 0, 1, 3, 0, 2, 1, 0, null, new Dimension(-1, 2), null));

    myTestUrlPanel = new JPanel();
    // Two-card panel switched by name between the notice label and the add button.
    myTestUrlPanel.setLayout(new CardLayout(0, 0));
    // Hidden until a URL check finds a matching activity.
    myTestUrlPanel.setVisible(false);
    myUpperPanel.add(myTestUrlPanel, new GridConstraints(14, 0, 1, 3, 9, 0, 3, 1, null, null, null));

    myTestUrlAddedLabel = new JBLabel();
    myTestUrlAddedLabel.setForeground(new Color(-11513776));
    myTestUrlAddedLabel.setFocusable(false);
    myTestUrlAddedLabel.setText("The URL was already added as a test URL.");
    // Added first, so the label card is the one CardLayout shows until told otherwise.
    myTestUrlPanel.add(myTestUrlAddedLabel, "labelCard");

    myAddAsTestUrlButton = new JButton();
    myAddAsTestUrlButton.setPreferredSize(new Dimension(30, 31));
    myAddAsTestUrlButton.setMaximumSize(new Dimension(30, 31));
    myAddAsTestUrlButton.setMinimumSize(new Dimension(30, 31));
    myAddAsTestUrlButton.setText("Add as a test URL");
    myAddAsTestUrlButton.setVisible(false);
    // Second card; the add button's next() call moves from this card to the label card.
    myTestUrlPanel.add(myAddAsTestUrlButton, "buttonCard");

    myPreviewTitleLabel = new JBLabel();
    Font previewTitleFont = myPreviewTitleLabel.getFont();
    if (previewTitleFont != null) {
      myPreviewTitleLabel.setFont(new Font(previewTitleFont.getName(), previewTitleFont.getStyle(), 14));
    }
    myPreviewTitleLabel.setFocusable(false);
    myPreviewTitleLabel.setText("");
    myContentPanel.add(myPreviewTitleLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    myLowerPanel = new JPanel();
    // The lower panel's CardLayout, whose first and last cards the rest of the class picks with
    // first() and last().
    myLowerPanel.setLayout(new CardLayout(0, 0));
    myContentPanel.add(myLowerPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 7, null, null, null));

    // First card: the manifest preview and the button that opens the manifest.
    JPanel manifestCard = new JPanel();
    manifestCard.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // First card: the manifest preview area and the open-manifest button.
    myLowerPanel.add(manifestCard, "Card1");

    myManifestJPanel = new JPanel();
    myManifestJPanel.setLayout(new BorderLayout(0, 0));
    myManifestJPanel.setFocusable(false);
    myManifestJPanel.setToolTipText("This is the preview of the AndroidManifest file");
    // The preview editor is added to this panel's center later; its minimum and preferred height
    // is 230.
    manifestCard.add(myManifestJPanel,
                     new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, new Dimension(-1, 230), new Dimension(-1, 230), null));

    myOpenAndroidManifestButton = new JButton();
    myOpenAndroidManifestButton.setDoubleBuffered(true);
    myOpenAndroidManifestButton.setText("Open AndroidManfest.xml");
    manifestCard.add(myOpenAndroidManifestButton, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    // Second card: the preview instruction.
    JPanel instructionCard = new JPanel();
    instructionCard.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    instructionCard.setFocusable(false);
    // Last card: shown when zero or several rows are selected.
    myLowerPanel.add(instructionCard, "Card2");

    myPreviewInstructionTextPane = new JTextPane();
    myPreviewInstructionTextPane.setFont(UIManager.getFont("Label.font"));
    myPreviewInstructionTextPane.setText("<html>\n  <head>\n    \n  </head>\n  <body>\n  </body>\n</html>\n");
    myPreviewInstructionTextPane.setFocusCycleRoot(false);
    myPreviewInstructionTextPane.setEditable(false);
    myPreviewInstructionTextPane.setFocusable(false);
    myPreviewInstructionTextPane.setContentType("text/html");
    myPreviewInstructionTextPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    instructionCard.add(myPreviewInstructionTextPane, new GridConstraints(0, 0, 1, 1, 1, 1, 7, 0, null, null, null));

    myContentPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 0, null, new Dimension(-1, 5), null));
    myContentPanel.add(new Spacer(),
                       new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, new Dimension(-1, 7), new Dimension(-1, 7)));
    // Tab from the open-manifest button moves to the URL check field.
    myOpenAndroidManifestButton.setNextFocusableComponent(myTestUrlTextField);
  }

  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel the constructor adds to this window.
    return myRootPanel;
  }

  // HELPER INNER CLASS

  /**
   * A customized {@link TableCellRenderer} class for the header of the URL mapping table.
   */
  private static class HeaderRenderer extends JLabel implements TableCellRenderer {
    /**
     * Left indent in pixels applied to every header cell.
     */
    private static final int LEFT_MARGIN = 6;

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col) {
      // value is the column name from the model's header array.
      setText(value.toString());
      EmptyBorder margin = new EmptyBorder(0, LEFT_MARGIN, 0, 0);
      // A null outer border leaves only the empty inner border, giving a left indent with no line.
      setBorder(new CompoundBorder(null, margin)); // Adds a left margin to the header text.
      return this;
    }
  }

  /**
   * Table model class.
   */
  protected static class DeepLinksTableModel extends DefaultTableModel { // TODO: Decide whether this should subclass DefaultTableModel.
    /**
     * Holds all rows; getRowCount and getValueAt read from it rather than from the superclass
     * storage.
     */
    private DeepLinks myDeepLinksData;

    /**
     * Construct a DeepLinksTableModel instance.
     *
     * @param showOrder is true if we want to provide order column.
     */
    public DeepLinksTableModel(boolean showOrder) {
      // Starts with zero rows; the chosen header array sets three or four columns.
      super(showOrder ? COLUMN_NAMES_WITH_ORDER : COLUMN_NAMES, 0);
      // Assigned after the superclass constructor has run, so earlier calls see null.
      myDeepLinksData = new DeepLinks();
    }

    @Override
    public Object getValueAt(int row, int column) {
      // A row index outside the list fails in the list lookup before any column is checked.
      DeepLinks.DeepLink data = myDeepLinksData.getDeepLinkList().get(row);
      switch (column) {
        case COLUMN_URL:
          return data.getUrl();
        case COLUMN_PATH:
          return data.getPath();
        case COLUMN_ACTIVITY:
          return data.getActivityData();
        case COLUMN_ORDER:
          return data.getOrder();
        default:
          // Column 3 in a three-column model reaches COLUMN_ORDER and still returns the link's
          // order; only indices outside 0 to 3 end up here.
          throw new ArrayIndexOutOfBoundsException("column:" + column + "is invalid.");
      }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // The table is read-only; changes go through addRow, updateRow and removeRow instead.
      throw new UnsupportedOperationException();
    }

    @Override
    public int getRowCount() {
      // Covers calls that arrive before the field is assigned, such as from the superclass
      // constructor.
      if (myDeepLinksData == null) {
        return 0;
      }
      return myDeepLinksData.getDeepLinkList().size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    /**
     * Get the row at the index.
     *
     * @param index is the row want to get.
     * @return DeepLink at the row.
     */
    @NotNull
    public DeepLinks.DeepLink getRowAt(int index) {
      // Same lookup as getValueAt but returns the whole DeepLink.
      return myDeepLinksData.getDeepLinkList().get(index);
    }

    /**
     * Insert a row to the table model.
     *
     * @param order:   host path value order.
     * @param fullUrl: the url.
     * @param path:    path value.
     * @param activity: the activity the url maps to.
     * @param mappingStyleHasOrder is true if order is supported.
     * @return index where inserted data store.
     */
    public int addRow(@NotNull Order order, @NotNull FullUrl fullUrl, @NotNull PathData path, @NotNull ActivityData activity,
                      boolean mappingStyleHasOrder) {
      // DeepLinks decides the insert position and returns it, so the whole table is refreshed
      // rather than one row.
      int index = myDeepLinksData.addLink(order, fullUrl, path, activity, mappingStyleHasOrder);
      fireTableDataChanged();
      return index;
    }

    @Override
    public void removeRow(int row) {
      // Removes from the backing list first so listeners notified next see the new row count.
      myDeepLinksData.removeLinkAt(row);
      fireTableRowsDeleted(row, row);
    }

    /**
     * Update a row of the table model.
     *
     * @param order:   host path value order.
     * @param fullUrl: the url.
     * @param path:    path value.
     * @param activity: the activity the url maps to.
     * @param mappingStyleHasOrder is true if order is supported.
     * @param index:   the row to update.
     * @return the index returned by the data model update.
     */
    public int updateRow(@NotNull Order order, @NotNull FullUrl fullUrl, @NotNull PathData path, @NotNull ActivityData activity,
                         boolean mappingStyleHasOrder, int index) {
      // The returned index comes from DeepLinks and may differ from the index passed in.
      int row = myDeepLinksData.updateLink(order, fullUrl, path, activity, mappingStyleHasOrder, index);
      fireTableDataChanged();
      return row;
    }

    /**
     * Set a DeepLinks instance as data model.
     */
    public void setDeepLinksData(@NotNull DeepLinks deepLinks) {
      // Replaces the list instead of copying into it, so later clear calls empty this new
      // instance.
      myDeepLinksData = deepLinks;
      fireTableDataChanged();
    }

    /**
     * Remove all the data stored in model.
     */
    public void clear() {
      // Empties the current DeepLinks in place and notifies the table.
      myDeepLinksData.clear();
      fireTableDataChanged();
    }

    @NotNull
    public ImmutableList<DeepLinks.DeepLink> getDeepLinkData() {
      // Read by the URL check listener to find the activity matching the typed URL.
      return myDeepLinksData.getDeepLinkList();
    }
  }
}
