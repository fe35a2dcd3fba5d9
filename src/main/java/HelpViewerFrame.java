/*
 * A top-level AWT help-browser window that loads documents through a DocumentManager, shows them
 * in a DisplayPanel inside a scroll pane, and keeps its menu items and toolbar buttons enabled
 * only while their action can run. Menu and button actions arrive through an ActionHandler, and
 * load progress arrives as CommandEvent codes in dispatch. dispatch drives the load path: a URL
 * request calls loadUrl, a loaded document goes through openTopic into displayTopic, and a failure
 * shows an error dialog. Preferences and the list of open windows are static, so all frames share
 * them; a change in the properties dialog is broadcast so that every window rebuilds itself.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Enumeration;

public class HelpViewerFrame extends Frame implements EventSink
{

	/**
	 * The toolbar, scroll pane and status bar are all recreated by buildLayout; references held
	 * elsewhere go stale after a preferences change.
	 */
	public WrappingPanel    toolBar;
	public ScrollPane       scrollPane;
	public LabelPanel       statusBar;

	public CommandButton    contentsButton;
	public CommandButton    indexButton;
	public CommandButton    backButton;
	public CommandButton    reloadButton;
	public CommandButton    historyButton;
	public CommandButton    printButton;
	public CommandButton    helpButton;

	public MenuItem         fromFileItem;
	public MenuItem         fromUrlItem;
	public MenuItem         backItem;
	public MenuItem         reloadItem;
	public MenuItem         printItem;
	public MenuItem         propertiesItem;
	public MenuItem         exitItem;

	public MenuItem         newWindowItem;
	public MenuItem         historyItem;
	public MenuItem         refreshItem;

	public MenuItem         helpOnHelpItem;
	public MenuItem         aboutItem;
	public MenuItem         systemInfoItem;

	public Image            bookIcon;
	public Image            printerIcon;

	/**
	 * Replaced by resetWindow, which also discards its history unless the caller copies it first,
	 * as dispatch code 7 does.
	 */
	public DocumentManager  navigator;
	/**
	 * The document on display, or null before the first load. It is kept across resetWindow, so a
	 * rebuilt window can reload it.
	 */
	public Document         currentTopic;
	/**
	 * The URL recorded for history: the document's base URL, or the anchor resolved as "#anchor",
	 * and null for documents that have no base URL.
	 */
	public URL              currentUrl;

	/**
	 * Set to null by buildLayout and replaced by displayTopic whenever the topic changes rather
	 * than scrolling inside the same document.
	 */
	public volatile DisplayPanel     topicView;

	/**
	 * Shared by every frame. The static block and the proxy setters write into it, so this
	 * initializer must stay above the static block in the source.
	 */
	public static Preferences preferences = new Preferences();

	public URL contentsUrl;
	public URL indexUrl;
	public URL helpUrl;

	/**
	 * Every live frame registers here in the constructor and is removed in dispose; showProperties
	 * broadcasts code 7 through it.
	 */
	public static MulticastVector windows = new MulticastVector();

	/**
	 * Runs once when the class loads and copies the proxy system properties into preferences and
	 * ProxySettings. A bad port number or a denied property read is logged, and any settings after
	 * the failing one are skipped.
	 */
	static
	{
		try
		{
			String host = System.getProperty("proxyHost");
			if (host != null)
				setProxyHost(host);

			String port = System.getProperty("proxyPort");
			if (port != null)
				setProxyPort(Integer.parseInt(port));

			String proxyset = System.getProperty("proxySet");
			// Boolean(String) gives true only for "true" in any letter case, so a value such as
			// "yes" turns the proxy off.
			if (proxyset != null)
				setProxyEnabled(new Boolean(proxyset).booleanValue());
		}
		catch (SecurityException | NumberFormatException x)
		{
			ChipController.printError(x);
		}
	}

	/**
	 * When the frame itself gains focus, the focus is moved on to the Help button so keyboard
	 * input lands on a component.
	 */
	public final void processFocusEvent(FocusEvent evt)
	{
		super.processFocusEvent(evt);
		if (evt.getSource() == this && evt.getID() == FocusEvent.FOCUS_GAINED)
			helpButton.requestFocus();
	}

	/**
	 * Loads an image through the navigator and blocks on a MediaTracker until it is complete. It
	 * returns null if the tracker reports an error, if the wait is interrupted, or if loading
	 * throws; that last case is logged.
	 */
	private final Image loadImage(String path)
	{
		Image res = null;

		try
		{
			res = navigator.loadImage(path);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(res, 0);
			try
			{
				tracker.waitForID(0);
				if (tracker.isErrorID(0))
					res = null;
			}
			catch (InterruptedException x)
			{
				res = null;
			}
		}
		catch (Exception x)
		{
			ChipController.printError(x);
		}
		return res;
	}

	/**
	 * Returns "N/A" only when the property read throws. A property that is missing comes back as
	 * null and is shown as the text "null".
	 */
	private final String getSystemProperty(String name)
	{
		String res = "N/A";
		try
		{
			res = System.getProperty(name);
		}
		catch (Exception x)
		{
		}
		return res;
	}

	/**
	 * Builds an HTML message dialog with the frame's icon, validates it before setting the text,
	 * and then shows it.
	 */
	public final void showMessage(String title, String text)
	{
		HtmlMessageDialog dlg = new HtmlMessageDialog(this, title, true);

		Image icon = getIconImage();
		if (icon != null)
			dlg.setIconImage(icon);
		dlg.validate();
		dlg.showMessage(text);
		dlg.setVisible(true);
	}

	/**
	 * Handles CommandEvents by their numeric code and ignores any other object and any unknown
	 * code.
	 */
	public final void dispatch(Object e)
	{
		if (e instanceof CommandEvent)
		{
			CommandEvent evt = (CommandEvent) e;
			switch (evt.code)
			{
				// Puts the normal cursor back and disables printing and properties while a load is
				// under way.
				case 1:
				{
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					printButton.setEnabled(false);
					printItem.setEnabled(false);
					propertiesItem.setEnabled(false);
				}
				break;

				// Re-enables print only when a topic exists, clears the status texts, and
				// refreshes the view so it shows the finished render.
				case 2:
				{
					printButton.setEnabled(currentTopic != null);
					printItem.setEnabled(currentTopic != null);
					propertiesItem.setEnabled(true);

					statusBar.setWestText("");
					statusBar.setInnerCenterText("Document: done");
					statusBar.setOuterCenterText("");

					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

					if (topicView != null)
						topicView.refresh();
				}
				break;

				// Code 3 carries a URL string. A mailto URL is answered with a dialog and never
				// loaded. If the URL cannot be resolved, the exception is swallowed and loadUrl is
				// still tried with the raw text.
				case 3:
				{
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					try
					{
						ChipController.debugLog("Checking for mailto: URL...");
						if (navigator.resolveUrl(evt.getText()).getProtocol().equals("mailto"))
						{
							showMessage("Unsupported service",
										"<html><body bgcolor=white background=\"/com/ibm/jhelper/resource/images/" +
										"leaves.gif\">" +
										"<center>" +
										"<img src=\"/com/ibm/jhelper/resource/images/Error.gif\">" +
										"<br><h2>Unsupported service:</h2>" +
										"Mail client session<br>is not supported<br>" +
										"in <font color=blue><i><b>Limited Edition</b></i></font>" +
										"</center>" +
										"</body></html>");

							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							// Returns at once, so the wait cursor set above is reset here and
							// loadUrl is skipped.
							return;
						}
					}
					catch (Exception x)
					{
					}
					loadUrl(evt.getText(), true);
				}
				break;

				case 4:
				{
					statusBar.setInnerCenterText(evt.getText());
				}
				break;

				case 5:
				{
					statusBar.setWestText(evt.getText());
				}
				break;

				case 6:
				{
					statusBar.setOuterCenterText(evt.getText());
				}
				break;

				// The history list is copied before resetWindow, because resetWindow creates a new
				// DocumentManager with its own empty list. The copy's capacity comes from the
				// possibly changed historySize. The list is then installed in the new manager, the
				// image cache is cleared, and the current topic is reloaded into the rebuilt
				// layout.
				case 7:
				{
					BoundedVector newDocumentList = new BoundedVector(preferences.historySize);
					Enumeration it = navigator.getDocuments().elements();
					while (it.hasMoreElements())
						newDocumentList.addBounded(it.nextElement());

					resetWindow();

					navigator.setDocuments(newDocumentList);

					DocumentManager.resetImageCache();
					if (currentTopic != null)
						reloadCurrentTopic();

					historyButton.setEnabled(navigator.getDocuments().size() > 0);
					historyItem.setEnabled(navigator.getDocuments().size() > 0);
				}
				break;

				// Code 8 reports a finished load. Its source may be a DocumentLoader, a
				// DocumentRequest or a Document, and from it the document and the history flag are
				// taken. A plain Document always pushes history, and any other source type yields
				// a null document.
				case 8:
				{
					Object source = evt.getSource();
					Document loadedDoc = null;

					if (source instanceof DocumentLoader)
					{
						loadedDoc = ((DocumentLoader) source).getRequest().getContent();
					}
					else if (source instanceof DocumentRequest)
					{
						loadedDoc = ((DocumentRequest) source).getContent();
					}
					else if (source instanceof Document)
					{
						loadedDoc = (Document) source;
					}

					String anchor = evt.getText();
					if (navigator.setDocumentSource(loadedDoc))
					{
						if (source instanceof DocumentLoader)
						{
							openTopic(loadedDoc, ((DocumentLoader) source).getRequest().pushesHistory(), anchor);
						}
						else if (source instanceof DocumentRequest)
						{
							openTopic(loadedDoc, ((DocumentRequest) source).pushesHistory(), anchor);
						}
						else
						{
							openTopic(loadedDoc, true, anchor);
						}
						// The break sits inside the if, so a rejected document falls through into
						// code 9.
						break;
					}
				}
				// a loaded document that was not accepted is reported like a failed load

				case 9:
				{
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					statusBar.setWestText("");
					statusBar.setInnerCenterText("");
					statusBar.setOuterCenterText("");

					printButton.setEnabled(currentTopic != null);
					printItem.setEnabled(currentTopic != null);

					showMessage("Error !",
								"<html><body bgcolor=white background=\"/com/ibm/jhelper/resource/images/" +
								"leaves.gif\">" +
								"<center>" +
								"<img src=\"/com/ibm/jhelper/resource/images/Error.gif\">" +
								"<br>Document<br>" + evt.getText() + "<br>couldn\'t be loaded." +
								"</center>" +
								"Possible reasons:" +
								"<OL>" +
								"<LI>Document doesn\'t exist</LI>" +
								"<LI>URL of document is malformed</LI>" +
								"<LI>You are not authorized to read this document</LI>" +
								"<LI>Connection via firewall failed - proxy server propeties are set incorrectly</LI>" +
								"<LI>Document format is not HTML, ASCII text or image</LI>" +
								"</UL>" +
								"</body></html>");

					historyButton.setEnabled(navigator.getDocuments().size() > 0);
					historyItem.setEnabled(navigator.getDocuments().size() > 0);

					helpOnHelpItem.setEnabled(helpUrl != null);
					helpButton.setEnabled(helpUrl != null);
				}
				break;

				default:
			}
		}
	}

	/**
	 * Disables back and reload while the previous URL is popped and loaded. The pop passes false
	 * to loadUrl so that URL is not pushed straight back onto history. Afterwards the controls are
	 * re-enabled from the navigator's state.
	 */
	public final void goBack()
	{
		backItem.setEnabled(false);
		backButton.setEnabled(false);
		reloadItem.setEnabled(false);
		reloadButton.setEnabled(false);

		URL currDocUrl = navigator.popHistory();
		if (currDocUrl != null)
		{
			loadUrl(currDocUrl.toExternalForm(), false);
		}
		reloadButton.setEnabled(currentTopic != null);
		reloadItem.setEnabled(currentTopic != null);
		backButton.setEnabled(navigator.hasHistory());
		backItem.setEnabled(navigator.hasHistory());
	}

	/**
	 * Revalidates and repaints the frame and the topic view; the menu item stays disabled for the
	 * duration.
	 */
	public final void refreshScreen()
	{
		refreshItem.setEnabled(false);
		validate();
		repaint();
		if (topicView != null)
			topicView.repaint();
		refreshItem.setEnabled(true);
	}

	/**
	 * Does nothing without a topic, and nothing if the platform print dialog is cancelled, because
	 * getPrintJob then returns null. Otherwise it opens a preview frame for the job with the
	 * current topic.
	 */
	public final void printTopic()
	{
		if (currentTopic == null) return;
		PrintJob pjob = getToolkit().getPrintJob(this, "Print...", null);
		if (pjob == null) return;

		printItem.setEnabled(false);
		printButton.setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The printer icon is loaded on first use and cached. A failed load leaves it null, so the
		// next print tries again.
		if (printerIcon == null)
		{
			try
			{
				printerIcon = loadImage("/com/ibm/jhelper/resource/images/printer.gif");
			}
			catch (Exception x)
			{
				ChipController.printError(x);
				printerIcon = null;
			}
		}

		PrintPreviewFrame preview = new PrintPreviewFrame(pjob);
		if (printerIcon != null)
			preview.setIconImage(printerIcon);
		preview.setVisible(true);
		preview.startPreview(currentTopic);

		printItem.setEnabled(currentTopic != null);
		printButton.setEnabled(currentTopic != null);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		requestFocus();
		transferFocus();
	}

	/**
	 * Memory figures are bytes divided by 1024 with integer division; for example, 1,049,000 bytes
	 * shows as 1024 Kb.
	 */
	public final void showSystemInformation()
	{
		showMessage("System Information",
					"<html>" +
					"<body bgcolor=white background=\"/com/ibm/jhelper/resource/images/leaves.gif\">" +
					"<b>Java version:</b><pre><tt>        " + getSystemProperty("java.version") + "</tt></pre>" +
					"<b>Java vendor:</b>" +
					"<pre><tt>        " + getSystemProperty("java.vendor") + "</tt></pre>" +
					"<b>Java vendor url:</b>" +
					"<pre><tt>        " + getSystemProperty("java.vendor.url") + "</tt></pre>" +
					"<b>Java installation directory:</b>" +
					"<pre><tt>        " + getSystemProperty("java.home") + "</tt></pre>" +
					"<b>Java classpath:</b>" +
					"<pre><tt>        " + getSystemProperty("java.class.path") + "</tt></pre>" +
					"<b>Operating system:</b>" +
					"<pre><tt>        " + getSystemProperty("os.name") + "</tt></pre>" +
					"<b>Operation system version:</b>" +
					"<pre><tt>        " + getSystemProperty("os.version") + "</tt></pre>" +
					"<b>File separator:</b>" +
					"<pre><tt>        " + getSystemProperty("file.separator") + "</tt></pre>" +
					"<b>Path separator:</b>" +
					"<pre><tt>        " + getSystemProperty("path.separator") + "</tt></pre>" +
					"<b>User's account name:</b>" +
					"<pre><tt>        " + getSystemProperty("user.name") + "</tt></pre>" +
					"<b>User's home directory:</b>" +
					"<pre><tt>        " + getSystemProperty("user.home") + "</tt></pre>" +
					"<b>User's current working directory:</b>" +
					"<pre><tt>        " + getSystemProperty("user.dir") + "</tt></pre>" +
					"<b>Total ammount of memory in Java VM:</b>" +
					"<pre><tt>        " + Runtime.getRuntime().totalMemory() / 1024 + " Kb</tt></pre>" +
					"<b>Free memory in the system:</b>" +
					"<pre><tt>        " + Runtime.getRuntime().freeMemory() / 1024 + " Kb</tt></pre>" +
					"</body></html>");
	}

	public final void showAbout()
	{
		showMessage("About JHelper",
					"<html><body bgcolor=white background=\"/com/ibm/jhelper/resource/images/leaves.gif\"><center>" +
					"<img src=\"/com/ibm/jhelper/resource/images/JHelper.gif\"><br>" +
					"<b>Version 1.1.9</b><br>" +
					"<font color=blue><i>Limited edition</i></font>" +
					"<hr>Copyright &copy 1998 Example Company" +
					"</center></body></html>");
	}

	/**
	 * The dialog edits a copy of the shared preferences, so cancelling leaves the live settings
	 * unchanged. Because getSettings is read as soon as setVisible returns, a non-null result is
	 * taken as accepted. Accepted settings replace the static preferences, the proxy is applied,
	 * and code 7 is sent to every open window so each one rebuilds.
	 */
	public final void showProperties()
	{
		propertiesItem.setEnabled(false);
		try
		{
			PreferencesDialog prefs = new PreferencesDialog(this, "Properties", true);
			prefs.setSettings(new Preferences(preferences));
			prefs.setVisible(true);

			if (prefs.getSettings() != null)
			{
				preferences = prefs.getSettings();

				setProxyEnabled(preferences.proxySettings.useProxy);
				if (preferences.proxySettings.useProxy)
				{
					if (preferences.proxySettings.proxyHost != null)
						setProxyHost(preferences.proxySettings.proxyHost);
					// A negative port is skipped and leaves the earlier proxy port in place.
					if (preferences.proxySettings.proxyPort >= 0)
						setProxyPort(preferences.proxySettings.proxyPort);
				}

				windows.dispatch(new CommandEvent(this, 7, null));
			}

			prefs.dispose();
		}
		catch (Exception x)
		{
			ChipController.printError(x);
		}
		propertiesItem.setEnabled(true);

		requestFocus();
		transferFocus();
	}

	/**
	 * Opening controls stay disabled while the dialog is up. The list is cloned so the entries
	 * shown cannot change under the dialog. The entries keep the list order, because index i is
	 * filled from element i in whichever direction the loop runs.
	 */
	public final void showHistory()
	{
		historyItem.setEnabled(false);
		fromUrlItem.setEnabled(false);
		fromFileItem.setEnabled(false);
		historyButton.setEnabled(false);

		ListDialog historyDialog = new ListDialog(this, "History window", true);
		BoundedVector history = (BoundedVector) navigator.getDocuments().clone();

		String[] entries = new String[history.size()];
		for (int i = history.size() - 1; i >= 0; i--)
			entries[i] = ((UrlContextKey) history.elementAt(i)).getUrl().toExternalForm();

		historyDialog.addItems(entries);
		historyDialog.setSize(320, 200);
		historyDialog.setResizable(true);
		historyDialog.setVisible(true);

		String newUrl = historyDialog.getText();
		if (newUrl != null)
			navigator.fireEvent(new CommandEvent(this, 3, newUrl));

		fromFileItem.setEnabled(true);
		fromUrlItem.setEnabled(true);
		historyItem.setEnabled(navigator.getDocuments().size() > 0);
		historyButton.setEnabled(navigator.getDocuments().size() > 0);

		requestFocus();
		transferFocus();
	}

	/**
	 * A null result from the input dialog means nothing was entered, and then no load is
	 * requested.
	 */
	public final void openFromUrl()
	{
		fromUrlItem.setEnabled(false);
		fromFileItem.setEnabled(false);

		InputDialog idialog = new InputDialog(this, "Open from URL...", true);
		idialog.setMessage("Choose URL to load document from:");
		idialog.setVisible(true);
		String newUrl = idialog.getEnteredText();

		if (newUrl != null)
			navigator.fireEvent(new CommandEvent(this, 3, newUrl));

		fromUrlItem.setEnabled(true);
		fromFileItem.setEnabled(true);
		requestFocus();
		transferFocus();
	}

	/**
	 * Disables every navigation control while the file dialog is open, then restores each one from
	 * the current topic, history and view.
	 */
	public final void openFromFile()
	{
		fromFileItem.setEnabled(false);
		fromUrlItem.setEnabled(false);
		printItem.setEnabled(false);
		refreshItem.setEnabled(false);
		reloadItem.setEnabled(false);
		historyItem.setEnabled(false);
		backItem.setEnabled(false);
		historyButton.setEnabled(false);
		reloadButton.setEnabled(false);
		backButton.setEnabled(false);

		FileDialog fdialog = new FileDialog(this, "", FileDialog.LOAD);
		fdialog.setFile("*.html;*.htm;*.txt;*.gif;*.jpg");
		fdialog.setTitle("Choose file to load");
		fdialog.setVisible(true);

		// A cancelled dialog leaves the directory or file null. A chosen file is turned into a
		// file: URI string and requested with code 3.
		if (fdialog.getDirectory() != null && fdialog.getFile() != null)
			navigator.fireEvent(new CommandEvent(this,
												 3,
												 new java.io.File(fdialog.getDirectory(), fdialog.getFile()).toURI().toString()));

		backButton.setEnabled(navigator.hasHistory());
		reloadButton.setEnabled(currentTopic != null);
		historyButton.setEnabled(navigator.getDocuments().size() > 0);
		historyItem.setEnabled(navigator.getDocuments().size() > 0);
		reloadItem.setEnabled(currentTopic != null);
		backItem.setEnabled(navigator.hasHistory());
		refreshItem.setEnabled(topicView != null);
		printItem.setEnabled(currentTopic != null);
		fromUrlItem.setEnabled(true);
		fromFileItem.setEnabled(true);

		requestFocus();
		transferFocus();
	}

	/**
	 * The proxy setters write both the shared preferences and the static ProxySettings so the two
	 * stay in agreement.
	 */
	public static void setProxyPort(int port)
	{
		preferences.proxySettings.proxyPort = port;
		ProxySettings.port = port;
	}

	public static void setProxyHost(String host)
	{
		preferences.proxySettings.proxyHost = host;
		ProxySettings.setProxyHost(host);
	}

	public static void setProxyEnabled(boolean enabled)
	{
		preferences.proxySettings.useProxy = enabled;
		ProxySettings.enabled = enabled;
	}

	/**
	 * Leaves the broadcast list first, so later preference changes do not reach a disposed frame.
	 */
	public final void dispose()
	{
		windows.removeElement(this);
		super.dispose();
	}

	/**
	 * Stops any render in progress before hiding; calls while the window is already hidden are
	 * ignored.
	 */
	public final void hide()
	{
		if (isShowing())
		{
			if (topicView != null)
				topicView.getRenderState().stopRendering();
			super.hide();
		}
	}

	/**
	 * Centres the frame each time it is shown. For example, a 640x450 frame on a 1280x1024 screen
	 * is placed at (320, 287).
	 */
	public final void show()
	{
		if (!isShowing())
		{
			Dimension mySize = getSize();
			Dimension screenSize = getToolkit().getScreenSize();
			setLocation((screenSize.width - mySize.width) / 2,
						(screenSize.height - mySize.height) / 2);
			super.show();
		}
	}

	/**
	 * Sends both directions through the overridden show and hide so the centring and the
	 * stop-rendering steps always apply.
	 */
	public final void setVisible(boolean make)
	{
		if (make)
			show();
		else
			hide();
	}

	/**
	 * A topic with a base URL is fetched again through a new DocumentRequest. A topic without one
	 * is shown again from memory through loadTopic. In both cases history is not pushed.
	 */
	public final synchronized void reloadCurrentTopic()
	{
		reloadItem.setEnabled(false);
		reloadButton.setEnabled(false);
		if (currentTopic != null)
		{
			if (currentTopic.getBaseUrl() != null)
			{
				navigator.startLoader(new DocumentRequest(currentTopic.getBaseUrl(), null, false));
			}
			else
			{
				loadTopic(currentTopic, false);
			}
		}
		reloadItem.setEnabled(currentTopic != null);
		reloadButton.setEnabled(currentTopic != null);
	}

	/**
	 * Reapplies the proxy settings from preferences before every fetch, then shows "Fetching" in
	 * the status bar and passes the URL to the navigator.
	 */
	public final void loadUrl(String url, boolean doPushHistory)
	{
		setProxyEnabled(preferences.proxySettings.useProxy);
		if (preferences.proxySettings.useProxy)
		{
			if (preferences.proxySettings.proxyHost != null)
				setProxyHost(preferences.proxySettings.proxyHost);
			if (preferences.proxySettings.proxyPort >= 0)
				setProxyPort(preferences.proxySettings.proxyPort);
		}

		statusBar.setWestText("");
		statusBar.setInnerCenterText("Fetching " + url + "...");
		statusBar.setOuterCenterText("");

		navigator.loadDocument(url, doPushHistory);
	}

	/**
	 * Documents without a base URL go straight to displayTopic with no anchor. There currentUrl
	 * becomes null, so the document is neither pushed nor added to history.
	 */
	public final void loadTopic(Document topic, boolean doPushHistory)
	{
		if (topic.getBaseUrl() == null)
		{
			displayTopic(topic, null, false, true);
		}
		else
		{
			loadUrl(topic.getBaseUrl().toExternalForm(), doPushHistory);
		}
	}

	public final void showHelpOnHelp()
	{
		if (helpUrl != null)
			loadUrl(helpUrl.toExternalForm(), true);
	}

	/**
	 * Resolves the URL through the navigator, so it must be called after resetWindow. Without a
	 * navigator the help URL becomes null and both help controls stay disabled.
	 */
	public final void setHelpUrl(String url)
	{
		helpButton.setEnabled(false);
		helpOnHelpItem.setEnabled(false);
		helpUrl = (navigator != null) ? navigator.resolveUrl(url) : null;
		helpOnHelpItem.setEnabled(helpUrl != null);
		helpButton.setEnabled(helpUrl != null);
	}

	public final void showIndex()
	{
		if (indexUrl != null)
			loadUrl(indexUrl.toExternalForm(), true);
	}

	public final void setIndexUrl(String url)
	{
		indexUrl = (navigator != null) ? navigator.resolveUrl(url) : null;
		ChipController.debugLog("Index topic = " + indexUrl);
		indexButton.setEnabled(indexUrl != null);
	}

	public final void showContents()
	{
		if (contentsUrl != null)
			loadUrl(contentsUrl.toExternalForm(), true);
	}

	public final void setContentsUrl(String url)
	{
		contentsButton.setEnabled(false);
		contentsUrl = (navigator != null) ? navigator.resolveUrl(url) : null;
		ChipController.debugLog("Contents topic = " + contentsUrl);
		contentsButton.setEnabled(contentsUrl != null);
	}

	/**
	 * Shows a document. If it is the same file as the current topic, an anchor is given and a view
	 * exists, the existing view is scrolled instead of being rebuilt. Otherwise any unfinished
	 * render is stopped and a new DisplayPanel replaces the old one in the scroll pane. In both
	 * cases the previous URL may be pushed, the current topic and URL are updated, and the
	 * controls are refreshed.
	 */
	public final void displayTopic(Document doc, String anchor, boolean doPushHistory, boolean doAddToHistory)
	{
		boolean sameDocSwitch = false;
		String topicName = doc.getTitle();

		statusBar.setInnerCenterText("Loading " + topicName + "...");

		URL newDocUrl = doc.getBaseUrl();

		// URL.sameFile ignores the fragment, so two anchors in one page count as the same
		// document.
		if (currentTopic != null &&
			currentTopic.getBaseUrl() != null &&
			newDocUrl != null &&
			currentTopic.getBaseUrl().sameFile(newDocUrl) &&
			anchor != null &&
			topicView != null)
		{
			sameDocSwitch = true;

			topicView.refresh();

			Point loc = topicView.findAnchor(anchor);
			ChipController.debugLog("=== Scrolling to " + anchor + ":" + loc + " ===");
			if (loc != null)
			{
				topicView.scrollTo(loc.x, loc.y);
				helpButton.requestFocus();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			else
			{
				ChipController.debugLog("Failed to scroll");
				// When the anchor is not laid out yet, it is handed to the render state. If
				// rendering has already finished, the anchor cannot appear, so the view is rebuilt
				// instead.
				topicView.getRenderState().setUrl(anchor);
				helpButton.requestFocus();
				if (topicView.getRenderState().isFinished())
					sameDocSwitch = false;
			}
		}

		if (!sameDocSwitch &&
			topicView != null &&
			topicView.getRenderState() != null &&
			!topicView.getRenderState().isFinished())
			topicView.getRenderState().stopRendering();

		// The previous URL is pushed before currentTopic and currentUrl are overwritten; moving
		// this step lower would push the new URL instead.
		if (currentTopic != null && doPushHistory && currentUrl != null)
			navigator.pushHistory(currentUrl);

		currentTopic = doc;

		ChipController.debugLog("Determining current URL...");

		// With an anchor, the URL is "#anchor" resolved by the navigator rather than the
		// document's own base URL.
		currentUrl = (anchor != null) ? navigator.resolveUrl("#" + anchor) :
			currentTopic.getBaseUrl();

		if (doAddToHistory)
		{
			if (currentUrl != null)
				navigator.addDocument(currentTopic, currentUrl);
		}

		if (sameDocSwitch)
		{
			// In the same-document case a finished render is reported as code 2 so the status bar
			// and print controls update.
			if (topicView.getRenderState().isFinished())
				navigator.fireEvent(new CommandEvent(this, 2, null));
		}
		else
		{
			if (topicView != null)
				scrollPane.remove(topicView);
			topicView = new DisplayPanel(currentTopic, navigator);
			topicView.getRenderState().setUrl(anchor);
			scrollPane.setBackground(topicView.getBackground());
			scrollPane.add(topicView);
			topicView.invalidate();
		}

		setTitle(topicName);

		reloadButton.setEnabled(currentTopic != null);
		reloadItem.setEnabled(currentTopic != null);
		refreshItem.setEnabled(topicView != null);
		if (currentTopic != null)
		{
			contentsButton.setEnabled(contentsUrl != null);
			indexButton.setEnabled(indexUrl != null);
			backButton.setEnabled(navigator.hasHistory());
			backItem.setEnabled(navigator.hasHistory());
			historyButton.setEnabled(navigator.getDocuments().size() > 0);
			helpButton.setEnabled(helpUrl != null);
		}

		// topicView is never null here: the same-document path requires it, and the other path has
		// just created it.
		topicView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		if (!sameDocSwitch)
		{
			helpButton.requestFocus();
			validate();
		}
	}

	/**
	 * A null document skips the display and only brings the history and reload controls into line
	 * with the current state.
	 */
	public final void openTopic(Document document, boolean doPushHistory, String anchor)
	{
		if (document != null)
		{
			displayTopic(document, anchor, doPushHistory, true);
			String caption = document.getTitle();

			setTitle(caption);
			if (caption != null)
				statusBar.setOuterCenterText("");
		}

		historyButton.setEnabled(navigator.getDocuments().size() > 0);
		historyItem.setEnabled(navigator.getDocuments().size() > 0);
		reloadButton.setEnabled(currentTopic != null);
		reloadItem.setEnabled(currentTopic != null);
	}

	/**
	 * Rebuilds the menus, toolbar, scroll pane and status bar from scratch, keeping the frame's
	 * size. The old view's render is stopped before its components are removed. topicView is
	 * cleared, so the next display creates a new panel even though currentTopic is kept. The
	 * navigator must already be set, because the final enabling reads its history.
	 */
	public final void buildLayout()
	{
		Dimension mySize = getSize();

		if (topicView != null)
		{
			topicView.getRenderState().stopRendering();
			removeAll();
		}
		else
			removeAll();

		topicView = null;

		setFont(new Font("Helvetica", Font.PLAIN, 11));

		ActionHandler actionHandler = new ActionHandler(this);

		MenuBar menuBar = new MenuBar();
		Menu fileMenu = new Menu("File");

		Menu openMenu = new Menu("Open...");
		fromFileItem = new MenuItem("From file...", new MenuShortcut(KeyEvent.VK_O));
		fromFileItem.setActionCommand("From file...");
		fromFileItem.addActionListener(actionHandler);
		openMenu.add(fromFileItem);

		// The second argument makes the shortcut need Shift, which keeps it apart from the
		// From-file shortcut on the same key.
		fromUrlItem = new MenuItem("From URL...", new MenuShortcut(KeyEvent.VK_O, true));
		fromUrlItem.setActionCommand("From URL...");
		fromUrlItem.addActionListener(actionHandler);
		openMenu.add(fromUrlItem);
		fileMenu.add(openMenu);

		backItem = new MenuItem("Back", new MenuShortcut(KeyEvent.VK_B));
		backItem.setActionCommand("Back");
		backItem.addActionListener(actionHandler);
		backItem.setEnabled(false);
		fileMenu.add(backItem);

		reloadItem = new MenuItem("Reload", new MenuShortcut(KeyEvent.VK_R));
		reloadItem.setActionCommand("Reload");
		reloadItem.addActionListener(actionHandler);
		reloadItem.setEnabled(false);
		fileMenu.add(reloadItem);

		fileMenu.addSeparator();
		printItem = new MenuItem("Print...", new MenuShortcut(KeyEvent.VK_P));
		printItem.setActionCommand("Print...");
		printItem.addActionListener(actionHandler);
		printItem.setEnabled(false);
		fileMenu.add(printItem);

		fileMenu.addSeparator();

		propertiesItem = new MenuItem("Properties...");
		propertiesItem.setActionCommand("Properties...");
		propertiesItem.addActionListener(actionHandler);
		fileMenu.add(propertiesItem);

		fileMenu.addSeparator();
		exitItem = new MenuItem("Exit/Hide", new MenuShortcut(KeyEvent.VK_Q));
		exitItem.setActionCommand("Exit/Hide");
		exitItem.addActionListener(actionHandler);
		fileMenu.add(exitItem);
		menuBar.add(fileMenu);

		Menu windowMenu = new Menu("Window");
		newWindowItem = new MenuItem("New window", new MenuShortcut(KeyEvent.VK_N));
		newWindowItem.setActionCommand("New window");
		newWindowItem.addActionListener(actionHandler);
		windowMenu.add(newWindowItem);
		historyItem = new MenuItem("History...", new MenuShortcut(KeyEvent.VK_H));
		historyItem.setActionCommand("History...");
		historyItem.addActionListener(actionHandler);
		historyItem.setEnabled(false);
		windowMenu.add(historyItem);
		refreshItem = new MenuItem("Refresh screen", new MenuShortcut(KeyEvent.VK_F));
		refreshItem.setActionCommand("Refresh screen");
		refreshItem.addActionListener(actionHandler);
		refreshItem.setEnabled(false);
		windowMenu.add(refreshItem);
		menuBar.add(windowMenu);

		Menu helpMenu = new Menu("Help", true);
		helpOnHelpItem = new MenuItem("Help on help");
		helpOnHelpItem.setActionCommand("Help on help");
		helpOnHelpItem.addActionListener(actionHandler);
		helpMenu.add(helpOnHelpItem);
		aboutItem = new MenuItem("About...");
		aboutItem.setActionCommand("About...");
		aboutItem.addActionListener(actionHandler);
		helpMenu.add(aboutItem);
		helpMenu.addSeparator();
		systemInfoItem = new MenuItem("System information...");
		systemInfoItem.setActionCommand("System information...");
		systemInfoItem.addActionListener(actionHandler);
		helpMenu.add(systemInfoItem);
		menuBar.add(helpMenu);
		menuBar.setHelpMenu(helpMenu);

		setMenuBar(menuBar);
		setForeground(preferences.colorSettings.foregroundColor);
		setBackground(preferences.colorSettings.backgroundColor);

		scrollPane = new ScrollPane();
		scrollPane.setSize(getSize());
		scrollPane.getVAdjustable().setUnitIncrement(16);
		scrollPane.getHAdjustable().setUnitIncrement(16);
		add("Center", scrollPane);

		toolBar = new WrappingPanel();
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolBar.setBackground(preferences.colorSettings.toolbarColor);

		contentsButton = new CommandButton("Contents");
		contentsButton.addMouseListener(new TipWindow(contentsButton, "Load \"Contents\" topic"));
		contentsButton.addActionListener(actionHandler);
		toolBar.add(contentsButton);

		indexButton = new CommandButton("Index");
		indexButton.addMouseListener(new TipWindow(indexButton, "Load \"Index\" topic"));
		indexButton.addActionListener(actionHandler);
		toolBar.add(indexButton);

		backButton = new CommandButton("Back");
		backButton.addMouseListener(new TipWindow(backButton, "Load previous topic"));
		backButton.addActionListener(actionHandler);

		toolBar.add(backButton);
		reloadButton = new CommandButton("Reload");
		reloadButton.addMouseListener(new TipWindow(reloadButton, "Reload current topic"));
		reloadButton.addActionListener(actionHandler);
		reloadButton.setEnabled(false);
		toolBar.add(reloadButton);

		historyButton = new CommandButton("History...");
		historyButton.addMouseListener(new TipWindow(historyButton, "Navigate documents history"));
		historyButton.addActionListener(actionHandler);
		historyButton.setEnabled(false);
		toolBar.add(historyButton);

		printButton = new CommandButton("Print");
		printButton.addMouseListener(new TipWindow(printButton, "Print current topic"));
		printButton.addActionListener(actionHandler);
		printButton.setEnabled(false);
		toolBar.add(printButton);

		helpButton = new CommandButton("Help");
		helpButton.addMouseListener(new TipWindow(helpButton, "Help on help"));
		helpButton.addActionListener(actionHandler);
		toolBar.add(helpButton);
		add("North", toolBar);

		statusBar = new LabelPanel();
		statusBar.setBackground(preferences.colorSettings.toolbarColor);

		statusBar.setForeground(Color.black);
		add("South", statusBar);

		contentsButton.setEnabled(contentsUrl != null);
		indexButton.setEnabled(indexUrl != null);
		backButton.setEnabled(navigator.hasHistory());
		historyButton.setEnabled(navigator.getDocuments().size() > 0);
		helpButton.setEnabled(helpUrl != null);

		// Components are added at the frame's current size, and the size saved at the start is
		// then restored.
		invalidate();
		setSize(mySize);

		transferFocus();
	}

	/**
	 * A new navigator must come before buildLayout, which reads its history to enable the buttons.
	 */
	public final void resetWindow()
	{
		navigator = new DocumentManager(this);
		buildLayout();
		doLayout();
	}

	/**
	 * The frame joins the window list before resetWindow so it receives broadcasts. setHelpUrl and
	 * the icon load both go through the navigator, so both must come after resetWindow.
	 */
	public HelpViewerFrame()
	{
		super();
		setLayout(new BorderLayout());
		setSize(new Dimension(640, 450));

		addWindowListener(new WindowCloser(this));
		addComponentListener(new ResizeListener(this));

		windows.addElement(this);

		resetWindow();
		setHelpUrl("/com/ibm/jhelper/resource/help/help.html");

		if (bookIcon == null)
		{
			try
			{
				bookIcon = loadImage("/com/ibm/jhelper/resource/images/book_opened.gif");
			}
			catch (Exception x)
			{
				ChipController.printError(x);
				bookIcon = null;
			}
		}
		if (bookIcon != null)
			setIconImage(bookIcon);

		setTitle("No document - JHelper");
	}

}
