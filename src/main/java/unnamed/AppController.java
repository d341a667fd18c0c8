package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Implementation of controller functionality
 *
 */
public final class AppController implements EventHandler, FocusListener, PlayerListener {
	/** Command to go back to main menu */
	private MenuItem backCommand = null;
	/** Command to cancel dialog */
	private MenuItem cancelCommand = null;
	/** Command to confirm dialog */
	private MenuItem okCommand = null;
	/** Map of string properties */
	private Hashtable strings;
	/** Regular body font */
	private FontBase regularFont;
	/** Bold application font */
	private FontBase boldFont;
	/** Application main form */
	private Root mainForm = null;
	/** Video form */
	private Root videoForm = null;
	/** Progress dialog */
	private Dialog progressDialog = null;
	/** Data cost dialog */
	private Dialog dataCostDialog = null;
	/** Menu items keyed by their buttons */
	private final Hashtable buttonItems = new Hashtable();
	/** MIDlet instance */
	private MIDlet midlet;
	/** Application state */
	private AppState appState;
	/** List of last updated menu items */
	private Vector lastItems = null;
	/** List of new pending menu items */
	private Vector pendingItems = null;
	/** Data cost menu */
	private CheckBox dataCostMenu = null;
	/** Data cost list */
	private CheckBox dataCostList = null;
	/** Progress dialog message */
	private TextArea progressText;
	/** Transparent image used when loading button icons */
	private Image transparentImage;
	/** First bundle of resources */
	private ResourceBundle basicBundle = null;
	/** Second bundle of resources */
	private ResourceBundle generatedBundle = null;
	/** Content panel of the form */
	private Callback mainPanel;
	/** Current selected item command */
	private MenuItem aboutCurrentCommand;
	/** Command for about application */
	private MenuItem aboutMenuCommand;
	/** Command to show data information dialog */
	private MenuItem dataCostCommand;
	/** Currently selected item */
	private LaunchRequest selectedItem;
	/** Application theme */
	private Hashtable theme;
	/** Is this first time we updating the application */
	private boolean firstUpdate = true;
	 /** Information regarding application */
	private AboutInfo aboutInfo;

	/**
	 * Create controller instance.
	 * Main task is to prepare theme and localization resource.
	 */
	public AppController() {
		// Every load below runs inside one try, so a failure at any step leaves the later fields
		// (strings, transparentImage) null and getString would then throw.
		try {
			// load base theme
			basicBundle = ResourceBundle.load("/basic.res");
			theme = basicBundle.getTable("TM_UK");
			Log.info(new StringBuffer().append("Theme TM_UK=").append(theme).toString());

			// detect the language to use
			String lang;
			lang = LocaleInfo.getLanguage();
			// Keeps only the part before the first hyphen, so "en-GB" selects the "en" table.
			int i = lang.indexOf('-');
			if (-1 < i) {
				lang = lang.substring(0, i);
			}

			Log.info(new StringBuffer().append("Selected Language: ").append(lang).toString());

			// generated resources
			generatedBundle = ResourceBundle.load("/generated.res");
			// The localization table is picked by the bare language code computed above.
			strings = generatedBundle.getTable("l10n", lang);
			Log.info(new StringBuffer().append("l10n=").append(strings).toString());

            transparentImage = generatedBundle.getImage("TRANSPARENT");

		} catch (IOException e) {
			// resources that failed to load stay unset
		}
	}

	/**
     * React to form command.
     * @param evt Command event
     */
	final public void handleEvent(CommandEvent evt) {

		MenuItem cmd = evt.getCommand();
		Object obj = evt.getSource();
		LaunchRequest item;


		// Commands take priority; only command-less events are treated as button or list
		// selections.
		if (null != cmd) {
			switch (cmd.getId()) {
				case 900: // finish
					appState.exit();
					break;
				case 10: // back
					// The video form is created on first back press only so isShowing can be
					// asked; nothing else shows it here.
					if (null == videoForm)
					{
						videoForm = new Root("Video");
						videoForm.setEventHandler(this);
					}

					// Back from video returns to the menu, back from the menu clears the display;
					// otherwise nothing happens.
					if (videoForm.isShowing()) {
						updateMain();
					} else
					if (getMainForm().isShowing()) {
						clearDisplay();
					}
					break;
				case 50: // data cost
					// Selecting the data cost menu switches the notice and shows the new setting.
					getDataCostMenu().setSelected(appState.toggleDataCostInfo());
					break;
				case 30: // about current item
					if (null != selectedItem) {
						String description = selectedItem.getDescription();

						// Items with a null or empty description get no about message.
						if (null != description && 0 < description.length()) {
							showMessage(description, 0, 2);
						}
					}
					break;
				case 40: // about application
					// Falls back to the localized menu label when the about text is null;
					// aboutInfo itself must be set beforehand.
					String about = aboutInfo.getText();
					if (null == about) {
						about = getString("CMD_ABOUT_MENU");
					}
					showMessage(about, 0, 2);
					break;
			}
			return;
		} else {
			// Buttons map to menu items only after updateMain has filled buttonItems.
			item = (LaunchRequest) buttonItems.get(obj);
			if (null != item) {
				// handle menu item selection
				ItemOpenTask openTask = new ItemOpenTask(this, item);
				// Opening runs on its own task so the event handler returns at once.
				openTask.start();
				return;
			} else if (obj == dataCostList) {
				// handle data info menu
				getDataCostMenu().setSelected(appState.toggleDataCostInfo());
				return;
			} else {
				System.out.println(new StringBuffer().append("actionPerformed ").append(obj).toString());
			}
		}
	}

	/**
	 * Handle focus is shifted to component.
	 * @param cmp component that gained focus
	 */
	final public void onFocusGained(Widget cmp) {
		// Focus on anything that is not a menu button sets selectedItem to null.
		selectedItem = (LaunchRequest) buttonItems.get(cmp);
        if (null != selectedItem) {
            getMainForm().setTitle((selectedItem).getLabel());

			MenuItem cmd = aboutCurrentCommand;
			String currentLabel = null;
			String currentDescription = null;

            if (null != selectedItem) {
               currentLabel = selectedItem.getLabel();
               currentDescription = selectedItem.getDescription();
            }

			// selected item add command
			if (null != selectedItem && (null == cmd || !cmd.getLabel().endsWith(currentLabel))) {
				if (null != currentDescription && 0 < currentDescription.length()) {
					// Id 30 routes back to the about-current case in handleEvent.
					cmd = new MenuItem(new StringBuffer().append(getString("CMD_ABOUT_CURRENT")).append(" ").append(currentLabel).toString(), 30);
				} else {
					// Without a link the item gets no about command, and the cached one is
					// dropped.
					cmd = null;
				}
				aboutCurrentCommand = cmd;
			}

			if (null != cmd) {
				getMainForm().addCommand(cmd);
			}
		}
	}

	/**
	 * Handle current selected component lost focus.
	 * @param cmp component that lost focus
	 */
	final public void onFocusLost(Widget cmp) {
		// Only menu buttons clear the selection; selectedItem stays set when no about command
		// exists.
		if (null != buttonItems.get(cmp) && null != aboutCurrentCommand) { // remove additional command
			getMainForm().removeCommand(aboutCurrentCommand);
			selectedItem = null;
		}

	}

	/**
	 * Helper to get resources strings.
	 * Look up a string from a resource identifier. If there is no string with
	 * the given identifier, string's identifier is returned.
	 * If given a null identifier, string "NullResource" is returned.
	 * @param id string resource identifier.
	 * @return a string.
	 */
    private String getString(String id) {
        if (id == null) {
            return "NullResource";
        }

		// Throws if the constructor failed before strings was loaded.
		String value = (String) strings.get(id);
        if (value == null) {
            return id;
        }

		return value;
    }

	/**
	 * Command go to main menu.
	 * @return back command
	 */
	final protected MenuItem getBackCommand() {
		if (null == backCommand) {
			backCommand = new MenuItem(getString("CMD_BACK"), 10);
		}
		return backCommand;
	}

	/**
	 * Get panel for contents.
	 */
	private Callback getMainPanel() {
		// getMainForm creates mainPanel as a side effect.
		if (null == mainPanel) {
			getMainForm();
		}

		return mainPanel;
	}

	/**
	 * Command cancel dialog.
	 * @return cancel command
	 */
	private MenuItem getCancelCommand() {
		if (null == cancelCommand) {
            cancelCommand = new MenuItem(getString("CMD_CANCEL"), 20);
        }

		return cancelCommand;
	}

	/**
	 * Show data usage menu.
	 * @return data cost command
	 */
	final protected MenuItem getDataCostCommand() {
		if (null == dataCostCommand) {
			dataCostCommand = new MenuItem(getString("CMD_DATA_COST"), 50);
		}

		return dataCostCommand;
	}

	/**
	 * Get the application main menu.
	 */
	private Root getMainForm() {
        if (null == mainForm) {
			// The form is registered with the KeyMapper before layout so later lookups find it.
			mainForm = new MainForm(this, getString("MAIN_TITLE"));
			KeyMapper.getInstance().setForm(mainForm);

			BorderLayout layout;

			layout = new BorderLayout();
			mainForm.setLayout(layout);

            mainPanel = new Callback();
            GridLayout grid;

            // Four rows of three cells; item order values map to these twelve slots in row order.
            grid = new GridLayout(4,3);
			mainPanel.setLayout(grid);
			// Fixed 240x228 preferred size for the grid region.
			mainPanel.setMinSize(new Dimension(240, 228));

			mainForm.addRegion("North", mainPanel);

			// handle buttons
			mainForm.setEventHandler(this);

            mainForm.addCommand(getBackCommand());
            mainForm.addCommand(getDataCostCommand());

			// about application
            if (null == aboutMenuCommand) {
                aboutMenuCommand = new MenuItem(getString("CMD_ABOUT_MENU"), 40);
            }
            mainForm.addCommand(aboutMenuCommand);

            mainForm.setCommandListener(new MenuActions(this));

			mainForm.setScrollable(true);
		}

        return mainForm;
    }

	/**
	 * confirm dialog
	 * @return ok command
	 */
	private MenuItem getOkCommand() {
		if (null == okCommand) {
			okCommand = new MenuItem(getString("CMD_OK"), 60);
		}
		return okCommand;
	}

	/**
	 * Application progress dialog.
	 * @return progress dialog
	 */
	private Dialog getProgressDialog() {

		if (null == progressDialog) {
			progressDialog = new Dialog();
            progressDialog.setLayout(new BorderLayout());

			// The text field is kept in a field so showProgress can change its message on reuse.
			progressText = new TextArea("", 2, 10);
			progressText.disableEditing(true);
			progressText.setFocusable(false);

            progressDialog.addRegion("North", progressText);

            AnimatedImage dot;
			dot = generatedBundle.getIcon("DOT_PROGRESS");

			TextLabel progressIcon;

			progressIcon = new TextLabel(dot);
			// Icon is sized from DOT_PROGRESS in the generated bundle, which must have loaded.
			progressIcon.setAlignment(4);
            progressDialog.addRegion("Center", progressIcon);
		}

        return progressDialog;
    }

	/**
	 * Data cost menu.
	 * @return data cost menu
	 */
	final protected CheckBox getDataCostMenu() {
		if (null == dataCostMenu) {
			dataCostMenu = new CheckBox(getString("CMD_DATA_COST"));
			// appState must be set before the first call, since the menu is seeded from it here.
			dataCostMenu.setSelected(appState.getDataCostInfo());
		}
		return dataCostMenu;
	}

	public final void hideProgress() {
        Log.info(new StringBuffer().append("Hiding progress dialog").toString());
        getProgressDialog().dismiss();
		// Dismissing progress also applies any pending menu items.
		updateMain();
	}

	/**
	 * Clear LWUIT display.
	 */
	final public void clearDisplay() {
		Display display = Display.getDisplay(midlet);
		// Setting a null current displayable sends the MIDlet to the background.
		display.setCurrent(null);
	}

    /**
     * Update player state.
     *
     * @param player
     * @param event
     * @param eventData
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
    }

	/**
	 * Set the MIDlet context to use.
	 * @param context instance of MIDlet
	 */
	public final void setContext(AppContext context) {
		midlet = (MIDlet) context;
	}

	/**
	 * Set the information dialog information.
	 * @param info
	 */
	public final void setAboutInfo(final AboutInfo info) {
		this.aboutInfo = info;
	}

	/**
	 * Set the application state reference.
	 *
	 * @param state
	 */
	public final void setAppState(AppState state) {
		this.appState = state;
	}

	/**
	 * Request confirmation from user.
	 * @param str key of the question to ask user
	 * @param type not used
	 * @return true when the user confirmed
	 */
	public final boolean confirm(final String str, final int type) {
		String message;

		message = getString(str);

		MenuItem[] commands = {getOkCommand(), getCancelCommand()};

		MenuItem result = null;

		// The data cost question uses its own reusable dialog with a selectable list; all other
		// keys use a plain two-button dialog.
		if ("INFO_DATA_COST".equals(str)) {
			if (null == dataCostDialog) {
				final int white = 0xffffff;


				dataCostDialog = new Dialog();
				dataCostDialog.setType(2);
				dataCostDialog.addCommand(getCancelCommand());
				dataCostDialog.addCommand(getOkCommand());
				dataCostDialog.setLayout(new BorderLayout());



				TextArea text = new TextArea(getString("INFO_DATA_COST"), 2, 10);
				text.getStyle().setAlignment(0);
				text.getStyle().setFgColor(white);
				text.disableEditing(true);
				text.setFocusable(false);

				dataCostDialog.addRegion("North", text);

				dataCostList = new CheckBox(getString("CMD_DATA_COST"));
				dataCostList.getStyle().setPadding(0);
				dataCostList.getStyle().setBgColor(white);
				dataCostList.getStyle().setFont(boldFont);
				dataCostList.addActionListener(this);

				Callback panel = new Callback(new Layout());
				panel.add(dataCostList);
				dataCostDialog.addRegion("Center", panel);

			}

			// Refreshes the list selection each time so reuse of the cached dialog shows current
			// state.
			dataCostList.setSelected(appState.getDataCostInfo());

			int w = getMainForm().getWidth();
			// Quarter of the form width; e.g. a 240 pixel form gives 60.
			int width = w >> 2;

			result = dataCostDialog.showDialog(width, width, 10, 10, false);
			// Any result other than OK, including cancel or dismissal, counts as refusal.
			if (getOkCommand() == result) {
				return true;
			}
			return false;
		}

		result = Dialog.showDialog(null, message, commands, 2, null, 0L);

		if (getOkCommand() == result) {
			return true;
		}
		return false;
	}

	/**
	 * Show message to user.
	 * Show the specified message for the specified length of time.
	 *
	 * @param key the key of the message to be displayed
	 * @param timeout the time to show the alert (in milliseconds)
	 * @param type the message type (0, 1 or 2 for information)
	 */
    public final void showMessage(final String key, final long timeout, final int type) {
		MenuItem[] commands = {getBackCommand()};

		String message;
        message = getString(key);

        // Types other than 0, 1 and 2 show nothing.
        switch (type) {
            case 0:
                Dialog.showDialog(null, message, commands, 3, null, timeout);
                break;

            case 1:
                Dialog.showDialog(null, message, commands, 4, null, timeout);
                break;

			case 2:
				Dialog.showDialog(null, message, commands, 0, null, timeout);
                break;
        }

		return;
    }

	/**
	 * Show progress to user.
	 * @param str progress message key
     *
	 */
	final public void showProgress(final String str) {
        final String s = getString(str);

		final Dialog progress = getProgressDialog();
  		progressText.setText(s);

		progress.show();
        Log.info(new StringBuffer().append("showProgress(").append(str).append(')').toString());
	}

	/**
	 * Start application.
	 */
	public final void start() {
		// The context must be set before styles and dialogs are created below.
		KeyMapper.setContext(midlet);

		Platform platform = Platform.getInstance();
		platform.setTheme(theme);
		platform.getScreen().setBorder(true);
		Brush style = platform.getStyle("Command");
		// Commands use the regular style at size 8, matching regularFont below.
		style.setFont(FontBase.get(0, 0, 8));
		platform.setStyle("Command", style);

		showProgress("CONFIG_LOADING");

        boldFont = FontBase.get(0, 1, 8);
		regularFont = FontBase.get(0, 0, 8);

		// A non-empty push connection list means the MIDlet was launched by an incoming
		// connection, so it starts in the background.
		final String[] connections = PushRegistry.listConnections(true);
		boolean autoStarted = (null != connections && 0 < connections.length);

        Log.info(new StringBuffer().append("vAutoStarted=").append(autoStarted).toString());
		if (autoStarted) {
			Log.info(new StringBuffer().append("   connection=").append(connections[0]).toString());
			clearDisplay();
		} else {
			// An alarm launch also starts hidden, with no UI shown.
			boolean alarmLaunched = appState.isAlarmLaunched();
			Log.info(new StringBuffer().append("vAlarmLaunched=").append(alarmLaunched).toString());
			if (alarmLaunched) {
				clearDisplay();
			}
		}
	}

	/**
	 * Update user interface to display menu items.
	 */
    final protected void updateMain() {
    	// Without pending items only a flush and layout happen.
    	if (null != pendingItems) {

            Log.info(new StringBuffer().append("LWUIT updateMain(").append(pendingItems.size()).append(" items)").toString());

			Button button;

			LaunchRequest item;

			LaunchRequest selectedItem = null; // get last selected item
			String selectedLabel = null;

            // The previous selection is matched by label, because buttons are rebuilt and old
            // button identities are lost.
            selectedItem = this.selectedItem;
            if (null != selectedItem) {
                selectedLabel = selectedItem.getLabel();
            }


			// and find its button to show as selected
			button = null;
			// Old buttons and their item mappings are discarded together so stale buttons cannot
			// resolve.
			getMainPanel().removeAll();
			buttonItems.clear();

			Widget firstButton = null;
			Widget selectedButton = null;

			int gridPosition = 0;  // count of added buttons

			for (Enumeration e = pendingItems.elements(); e.hasMoreElements();) {
                // The position is 1-based; item orders are assumed ascending.
                gridPosition++;
                
                item = (LaunchRequest) e.nextElement();

                button = new Button();
                button.setAlignment(4);
                button.setTextPosition(4);
                button.addActionListener(this);
                button.addListener(this);
                button.setFocusable(true);

                // add empty labels to keep items at their grid order
                for (; gridPosition < item.getOrder(); gridPosition++) {
                      Log.info(new StringBuffer().append("Adding empty space at grid order ").append(gridPosition).toString());
                      getMainPanel().add(new TextLabel(""));
                }

                if (null == firstButton) { // handle first button for default focus
                    firstButton = button;
                }

                Log.info(new StringBuffer().append("Adding button: ").append(item.getLabel()).toString());

                getMainPanel().add(button);

                buttonItems.put(button, item);

                ImageLoader iconLoader;

                iconLoader = new ImageLoader(getMainPanel(), button, item, transparentImage);
                // The icon loads synchronously on this thread before the next button.
                iconLoader.run();

                // handle selection update
                if (null == selectedButton && null != selectedLabel && selectedLabel.equals(item.getLabel())) {
                    selectedButton = button;
                }

            }

			getMainPanel().layout();

            if (null != selectedButton) { // set previous selection if any
                getMainForm().setFocused(selectedButton);
            } else if (null != firstButton) { // otherwise first button is selected
                getMainForm().setFocused(firstButton);
            }

			// Recorded so setMenuItems can skip identical lists later.
			lastItems = pendingItems;
			pendingItems = null;
    	}

        getMainForm().flush();
   		getMainForm().layout();
    }


	/**
     * Set new list of menu items.
	 *
	 * @param items
	 */
	public final void setMenuItems(final Vector items) {
        Log.info(new StringBuffer().append("LWUIT model update(").append(items.size()).append(" items)").toString());
		// Unchanged lists are ignored; after the first update new items wait for the next
		// updateMain.
		if (!VectorUtil.equals(items, lastItems)) {
			Log.printAt("New menu items are different from old menu items", (byte) 5);

			pendingItems = items;

			// Only the first list is shown immediately; later ones are applied by hideProgress or
			// back from video.
			if (firstUpdate) {
				updateMain();
				firstUpdate = false;
			}
		}

	}
	
}
