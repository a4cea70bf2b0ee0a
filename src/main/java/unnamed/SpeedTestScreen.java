/*
 * Lists the enabled servers from AppState.config, measures how long a NetworkSession takes to
 * report back through onProbeResult for each one, and stores the results per network type in the
 * "speed" record store. The constructor loads the stored settings before reloadServers builds four
 * parallel arrays that are kept in one order and sorted by latency. Testing runs startTesting,
 * then startProbe, then onProbeResult, which in loopMode starts the next probe until the list
 * ends. The static currentIndex is shared with advanceServer and the address and port getters.
 * Leaving through saveAndReturn writes the store, replaces the session and calls onFinished.
 */
package unnamed;

import app.AppState;
import app.BaseCanvas;
import app.Config;
import app.HexinMidlet;
import app.MenuPanel;
import app.NetworkSession;
import app.NumberUtil;
import app.PacketBuffer;
import app.PageCanvas;
import app.SessionHolder;
import app.SplashCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class SpeedTestScreen extends BaseCanvas implements
		CommandListener {
	private Display display = null;
	private Displayable parentScreen = null;
	private int pageIndex = 0;
	private int textColor = 0xFFFFFF;
	/**
	 * Maps the lowercased server name plus network type, such as "awifi", to a latency string; it
	 * is filled from the store and updated on save.
	 */
	private Hashtable settings = null;
	private String title = "选择服务器";
	private String serverLabel = "服务器";
	private String performanceLabel = "性能";
	/**
	 * The four arrays always have the same length and index i refers to one server; serverIndexes
	 * holds that server's position in config, which is the numeric suffix of keys such as
	 * "nameaddr" and "tcpaddr".
	 */
	private int[] serverIndexes = null;
	private String[] serverNames = null;
	private boolean[] serverEnabled = null;
	private int[] serverLatency = null;
	/**
	 * Both markers are negative, so a stored latency is measured only when it is positive;
	 * onProbeResult stores any negative result unchanged.
	 */
	private static int UNTESTED = -1;
	public static int UNREACHABLE = -2;
	public static int MODE_NORMAL = 0;
	/**
	 * A probe result equal to MODE_DOUBLE doubles the measured time.
	 */
	public static int MODE_DOUBLE = 1;
	private ScrollBar scrollBar = null;
	private MenuPanel popupMenu = null;
	private boolean menuOpen = false;
	private int selectedServer = 0;
	private int scrollOffset = 0;
	/**
	 * Index of the last row drawn by the previous paint; keyPressed and the scroll clamp in paint
	 * read it, and it is 0 until the list has been painted.
	 */
	private int visibleEnd = 0;
	/**
	 * touchZone is the third of the bottom bar under the pointer (-1 for none); touchState 1 means
	 * a press in that bar is waiting for its release.
	 */
	private int touchZone = -1;
	private int touchState = 0;
	public boolean testing = false;
	/**
	 * Static position of the server being probed or chosen, shared with getServerAddress,
	 * getServerPort and advanceServer.
	 */
	public static int currentIndex = 0;
	/**
	 * When true, a test walks every server from the top, and choosing a server always takes index
	 * 0, which is the fastest measured server after sorting.
	 */
	public static boolean loopMode = true;
	private static long startTime = 0L;

	public SpeedTestScreen(Display display, Displayable parentScreen) {
		this.display = display;
		this.parentScreen = parentScreen;
		settings = new Hashtable();
		// The popup exists only when keys drive the menu; its item 0 confirms and item 1 starts a
		// test, and keyPressed relies on that order.
		if (!Config.touchScreen || Config.touchSystemMenu) {
			popupMenu = new MenuPanel(this, null, 0);
			popupMenu.setItems(new String[] { "确定", "测速" }, null, null);
			popupMenu.reset();
		}
		if (Config.touchSystemMenu) {
			addCommand(new Command("菜单", Command.OK, 1));
			addCommand(new Command("取消", Command.CANCEL, 2));
			setCommandListener(this);
		}
		// Must run before reloadServers, which reads the stored latencies from settings.
		loadSettings();
		reloadServers();
	}

	/**
	 * Any failure to read leaves settings empty, and a parse failure partway through keeps the
	 * entries read so far.
	 */
	private void loadSettings() {
		byte[] data = null;
		try {
			data = PacketBuffer.loadFromStore("speed");
		} catch (Exception e) {
		}
		if (data == null) {
			return;
		}
		int index = 0;
		int length = data.length;
		StringBuffer line = new StringBuffer();
		String lineStr = null;
		try {
			while (index < length) {
				// readLineBytes returns the index after the line, so the loop ends once that index
				// reaches the data length.
				index = NumberUtil.readLineBytes(line, data, index, length);
				if ((lineStr = line.toString()) == null) {
					break;
				}
				if ((lineStr.length() > 0) && (lineStr.charAt(0) == '#')) {
					continue;
				}
				int equalIndex;
				// Skips lines with no '=' and lines starting with '='; the key is lowercased but
				// not trimmed, the value is trimmed, and a later duplicate key overwrites an
				// earlier one.
				if ((equalIndex = lineStr.indexOf('=')) <= 0) {
					continue;
				}
				settings.put(lineStr.substring(0, equalIndex).toLowerCase(),
						lineStr.substring(equalIndex + 1).trim());
			}
		} catch (Exception e) {
		}
	}

	public final void setDisplay(Display display, Displayable parentScreen) {
		this.display = display;
		this.parentScreen = parentScreen;
	}

	/**
	 * The arrays and positions are cleared first, so a missing config or a bad "addcount" leaves
	 * no servers and getServerCount returns 0.
	 */
	public final void reloadServers() {
		scrollOffset = 0;
		selectedServer = 0;
		visibleEnd = 0;
		currentIndex = 0;
		serverIndexes = null;
		serverNames = null;
		serverEnabled = null;
		serverLatency = null;
		if (AppState.config == null) {
			return;
		}
		String countStr = (String) AppState.config.get("addcount");
		int serverCount = 0;
		try {
			serverCount = countStr == null ? 0 : Integer.parseInt(countStr);
		} catch (Exception e) {
		}
		if (serverCount <= 0) {
			return;
		}
		boolean[] enabled = new boolean[serverCount];
		int enabledCount = 0;

		// First pass counts the servers whose "selectenable" value parses to nonzero; an
		// unparsable value counts as disabled. For example, addcount 3 with flags 1, 0, 5 gives
		// serverIndexes {0, 2}.
		for (int i = 0; i < serverCount; ++i) {
			String value;
			if ((value = (String) AppState.config.get("selectenable" + i)) != null) {
				try {
					enabled[i] = Integer.parseInt(value) != 0;
				} catch (Exception e) {
				}
			}
			if (enabled[i]) {
				++enabledCount;
			}
		}

		serverIndexes = new int[enabledCount];
		serverNames = new String[enabledCount];
		serverEnabled = new boolean[enabledCount];
		serverLatency = new int[enabledCount];

		for (int i = 0; i < serverLatency.length; ++i) {
			serverLatency[i] = UNTESTED;
		}

		int index = 0;
		for (int i = 0; i < serverCount; ++i) {
			if (enabled[i]) {
				String value;
				if ((value = (String) AppState.config.get("nameaddr" + i)) != null) {
					serverNames[index] = value;
				} else {
					serverNames[index] = "";
				}
				String enableStr;
				// Read from the same key as the first pass, so each kept entry is flagged true.
				if ((enableStr = (String) AppState.config.get("selectenable" + i)) != null) {
					try {
						serverEnabled[index] = Integer.parseInt(enableStr) != 0;
					} catch (Exception e) {
					}
				}
				serverIndexes[index++] = i;
			}
		}

		String latencyStr = null;

		for (int i = 0; i < serverIndexes.length; ++i) {
			try {
				// A missing or non-numeric stored value makes parseInt throw, which leaves that
				// server UNTESTED.
				latencyStr = (String) settings.get((serverNames[i]
						+ getNetworkType()).toLowerCase());
				serverLatency[i] = Integer.parseInt(latencyStr);
			} catch (Exception e) {
			}
		}

		sortServers();
	}

	/**
	 * Picks the suffix for settings keys, checking WAP first, then HTTP, then network type 0, and
	 * treating anything else as wifi.
	 */
	private static String getNetworkType() {
		if (PageCanvas.isWapConnection()) {
			return "wap";
		} else if (PageCanvas.isHttpConnection()) {
			return "http";
		} else if (Config.getNetType() == 0) {
			return "net";
		} else {
			return "wifi";
		}
	}

	// Orders measured servers by latency, followed by untested and then unreachable ones.
	private void sortServers() {
		if ((serverNames == null) || (serverNames.length <= 1)) {
			return;
		}

		// Compares position i with each later j and swaps all four arrays together; latency1 is
		// refreshed after a swap so the next comparisons use the new occupant. For example, {-1,
		// 300, -2, 120} becomes {120, 300, -1, -2}.
		for (int i = 0; i < serverNames.length - 1; ++i) {
			int latency1 = serverLatency[i];
			for (int j = i + 1; j < serverNames.length; ++j) {
				int latency2 = serverLatency[j];
				boolean shouldSwap = false;

				// The else branch swaps when i holds UNREACHABLE and j does not, or when i holds
				// UNTESTED and j holds a positive latency; two measured values swap only when the
				// larger one comes first.
				if (((latency1 != UNREACHABLE) || (latency2 == UNREACHABLE))
						&& ((latency1 != UNTESTED) || (latency2 <= 0))) {
					if ((latency2 != UNTESTED)
							&& (latency2 != UNREACHABLE)
							&& (latency1 != UNREACHABLE)
							&& (latency1 != UNTESTED)
							&& (latency1 > latency2)) {
						shouldSwap = true;
					}
				} else {
					shouldSwap = true;
				}

				if (shouldSwap != false) {
					swapServers(serverIndexes, i, j);
					swapServers(serverLatency, i, j);
					String tempName = serverNames[i];
					serverNames[i] = serverNames[j];
					serverNames[j] = tempName;
					boolean tempEnabled = serverEnabled[i];
					serverEnabled[i] = serverEnabled[j];
					serverEnabled[j] = tempEnabled;
					latency1 = serverLatency[i];
					continue;
				}
			}
		}
	}

	/**
	 * Used for the int arrays; names and flags are swapped inline because their element types
	 * differ.
	 */
	private static void swapServers(int[] array, int i, int j) {
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}

	public void setTitle(String newTitle) {
		title = newTitle;
	}

	protected void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		// Passing false refits the layout without forwarding to the base onShowChanged.
		onShowChanged(false);
	}

	/**
	 * Always forces the full-screen setting, re-initialises the screen metrics and refits the
	 * scroll bar; only bAll true also calls the base version.
	 */
	public final void onShowChanged(boolean bAll) {
		if (bAll)
			super.onShowChanged(bAll);
		setFullScreenMode(true);

		Config.initScreen(this);
		PageCanvas.resetInputTimer();
		if (scrollBar != null) {
			scrollBar.setBounds(getScrollBarBounds());
		}
		repaint();
	}

	/**
	 * Returns {x, y, width, height} for a strip at the right edge between the title bar and the
	 * bottom bar; for example, width 240 with scrollBarWidth 4 gives x 234 and width 6.
	 */
	private int[] getScrollBarBounds() {
		int barHeight = getHeight() - Config.getBarHeight() - Config.titleBarHeight();
		int[] bounds = new int[4];
		bounds[0] = getWidth() - (Config.scrollBarWidth + 2);
		bounds[1] = Config.titleBarHeight();
		bounds[2] = Config.scrollBarWidth + 2;
		bounds[3] = barHeight;
		return bounds;
	}

	protected void paint(Graphics graphics) {
		if (Config.checkSizeChanged(getWidth(), getHeight()))
			onShowChanged(true);
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		Font font = Config.getFont();
		graphics.setFont(font);
		graphics.setColor(textColor);
		int width = getWidth();
		int contentHeight = getHeight() - Config.getBarHeight() - Config.titleBarHeight();
		int displayEnd = 0;
		int startY = Config.titleBarHeight();
		graphics.drawString(serverLabel, 20, startY, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(performanceLabel, 20 + (width / 2), startY, Graphics.TOP | Graphics.LEFT);
		startY += font.getHeight();

		if (serverNames != null) {
			// One row is taken by the column header; for example, content height 200 with a
			// 20-pixel font gives 10 rows and 9 visible servers.
			int rowCount = contentHeight / font.getHeight();
			int maxVisibleItems = rowCount - 1;
			// After the first paint, when the list overflows, the offset is first pulled back and
			// then pushed forward until the selected row is on screen. With 12 servers, 9 visible
			// and offset 5, the first loop stops at offset 2.
			if (visibleEnd != 0 && maxVisibleItems > 0
					&& serverNames.length > maxVisibleItems) {
				while (serverNames.length <= maxVisibleItems + scrollOffset) {
					scrollOffset--;
				}
				while (scrollOffset + maxVisibleItems <= selectedServer) {
					scrollOffset++;
				}
			}

			// The scroll bar is created once the list overflows; when the list fits, it is dropped
			// and the offset is reset.
			if (serverNames.length > maxVisibleItems) {
				if (scrollBar == null) {
					scrollBar = new ScrollBar(1, getScrollBarBounds(),
							serverNames.length, maxVisibleItems);
					scrollBar.startDrag(1);
				}
			} else {
				scrollBar = null;
				scrollOffset = 0;
			}

			String text = null;
			displayEnd = 0;

			// Draws names from scrollOffset and stops before a row would cross the bottom bar, so
			// displayEnd is the last row drawn, or the list length if every row fitted.
			for (displayEnd = scrollOffset; displayEnd < serverNames.length; displayEnd++) {
				if (selectedServer == displayEnd) {
					graphics.setColor(Config.theme.getListImgFocusColor());
					graphics.fillRoundRect(0, startY, width,
							font.getHeight(), 5, 5);
				}
				graphics.setColor(textColor);
				if ((text = serverNames[displayEnd]) != null) {
					text = NumberUtil.truncateText(text, width / 2, font);
					graphics.drawString(text, 10, startY, Graphics.TOP | Graphics.LEFT);
				}
				startY += font.getHeight();
				if (startY + font.getHeight() > Config.titleBarHeight() + contentHeight) {
					break;
				}
			}

			if (scrollBar != null) {
				scrollBar.update(scrollOffset, serverNames.length,
						displayEnd - scrollOffset + 1);
			}

			// Saved for keyPressed, which uses it to decide when a downward move scrolls.
			visibleEnd = displayEnd;
			int x = 20 + width / 2;
			int y = Config.titleBarHeight() + font.getHeight();

			for (int i = scrollOffset; (i <= visibleEnd)
					&& (i < serverLatency.length); ++i) {
				text = null;
				// The selected row shows the in-progress label during a test; measured values fall
				// into bands below 10000, below 20000 and above, with the number in brackets, so
				// 12500 shows in the middle band.
				if (testing && selectedServer == i) {
					text = "正在测试";
				} else if (serverLatency[i] == UNTESTED) {
					text = "待测";
				} else if (serverLatency[i] == UNREACHABLE) {
					text = "N/A";
				} else if (serverLatency[i] < 10000) {
					text = "良(" + serverLatency[i] + ")";
				} else if (serverLatency[i] < 20000) {
					text = "中(" + serverLatency[i] + ")";
				} else {
					text = "差(" + serverLatency[i] + ")";
				}

				if (text != null) {
					text = NumberUtil.truncateText(text, width / 2 - 20,
							font);
					graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
				}
				y += font.getHeight();
			}

			if (scrollBar != null) {
				scrollBar.paint(graphics);
			}
		}

		graphics.setFont(Config.getFont());
		PageCanvas.drawTitle(graphics, title);
		if (HexinMidlet.isShowMain) {
			PageCanvas.drawMainButton(graphics);
		}
		// The three tabs match the zones 0, 1 and 2 used in pointerReleased; the popup and then
		// the waiting overlay are painted last so they cover the list.
		if (!Config.touchSystemMenu) {
			HexinMidlet.GetUI().drawTabs(graphics,
					new String[] { "确定", "测速", "取消" }, touchZone, touchState);
		}

		if (menuOpen && (popupMenu != null)) {
			popupMenu.paint(graphics);
		}

		if (testing) {
			PageCanvas.waitingText = "正在测速...";
			HexinMidlet.GetUI().drawWaiting(graphics, testing);
		}

	}

	public void keyPressed(int key) {
		if (HexinMidlet.isTestChangeScreen(key))
			return;
		if (Config.isChangeScreenKey(key)) {
			HexinMidlet.GetMidlet().setChangeScreen();
			return;
		}
		// Back first stops a running test, then closes the menu, and otherwise leaves with the
		// first server.
		if ((key == Config.rightSoftKey) || (key == Config.keyBack)) {
			if (testing) {
				stopTesting();
			} else if (menuOpen) {
				menuOpen = false;
			} else {
				useFirstServer();
			}
		} else if (key == Config.leftSoftKey) {
			if (!testing) {
				// On touch screens without the system menu the left soft key chooses the server
				// directly, because no popup was created.
				if (Config.touchScreen && !Config.touchSystemMenu) {
					useSelectedServer();
				} else {
					menuOpen = !menuOpen;
				}
			}
		} else if (!testing) {
			// While the menu is open, fire runs the item under the cursor and other keys move the
			// menu, so the list does not move.
			if (menuOpen && (popupMenu != null)) {
				if (key == Config.keyFire) {
					menuOpen = false;
					if (popupMenu.getCursor() == 1) {
						startTesting();
					} else {
						useSelectedServer();
					}
				} else {
					popupMenu.handleKey(key);
				}
				repaint();
				return;
			}

			if (key == Config.keyDown) {
				// Moving down scrolls one row once the selection passes the last drawn row; moving
				// up scrolls once it goes above scrollOffset.
				if ((serverNames != null) && (selectedServer < serverNames.length - 1)
						&& (selectedServer <= visibleEnd)) {
					selectedServer++;
					if (selectedServer > visibleEnd) {
						scrollOffset++;
					}
				}
			} else if ((key == Config.keyUp) && (serverNames != null)
					&& (selectedServer > 0)) {
				selectedServer--;
				if (selectedServer < scrollOffset) {
					scrollOffset--;
				}
			}
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		if (Config.touchScreen) {
			if (testing) {
				return;
			}
			if (menuOpen && (popupMenu != null)) {
				popupMenu.onPress(x, y);
			} else if ((scrollBar != null) && (scrollBar.contains(x, y))) {
				// Scroll bar regions 1 and 2 act as the up and down keys; those paths return early
				// because keyPressed repaints.
				int region = scrollBar.hitTest(x, y);
				if (region == 1) {
					keyPressed(Config.keyUp);
					return;
				} else if (region == 2) {
					keyPressed(Config.keyDown);
					return;
				}
			} else if ((x > 0) && (x < getWidth()) && (y > getHeight() - Config.getBarHeight())
					&& (y < getHeight())) {
				touchState = 1;
				// Splits the bar into thirds; for example, width 240 and x 170 give zone 2.
				touchZone = x * 3 / getWidth();
			}
		}
		repaint();
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
		if (Config.touchScreen) {
			if (testing) {
				// During a test only a release inside the shared cancel button rectangle has an
				// effect.
				if ((x > PageCanvas.cancelButtonRect[0])
						&& (x < PageCanvas.cancelButtonRect[0] + PageCanvas.cancelButtonRect[2])
						&& (y > PageCanvas.cancelButtonRect[1])
						&& (y < PageCanvas.cancelButtonRect[1] + PageCanvas.cancelButtonRect[3])) {
					stopTesting();
				}
			} else if (menuOpen && (popupMenu != null)) {
				popupMenu.onRelease(x, y);
			} else if ((x > 0) && (x < getWidth()) && (y > getHeight() - Config.getBarHeight())
					&& (y < getHeight())) {
				// An action needs a press that started in the bar; the zone comes from the release
				// position, so 0 chooses the selected server, 1 tests and 2 takes the first
				// server.
				if (touchState == 1) {
					touchZone = x * 3 / getWidth();
					if (touchZone == 0) {
						useSelectedServer();
					} else if (touchZone == 1) {
						startTesting();
					} else if (touchZone == 2) {
						useFirstServer();
					}
				}
			}

			touchState = 0;
			touchZone = -1;
		}
		repaint();
	}

	/**
	 * Moves to the next server, wrapping to 0 after the last one, and points NetworkSession at
	 * that server's address and port.
	 */
	public final void advanceServer() {
		++currentIndex;
		if ((serverLatency != null) && (serverLatency.length <= currentIndex)) {
			currentIndex = 0;
		}
		NetworkSession.setServer(getServerAddress(), getServerPort());
	}

	private void startTesting() {
		if ((serverNames == null) || (serverNames.length <= 0)) {
			return;
		}
		// Loop mode restarts at the top and resets the view so onProbeResult can move the
		// selection along with currentIndex; otherwise only the selected server is probed.
		if (loopMode == true) {
			currentIndex = 0;
			selectedServer = 0;
			scrollOffset = 0;
		} else {
			currentIndex = selectedServer;
		}
		NetworkSession.setRelayMode(true);
		testing = true;
		HexinMidlet.GetUI().setTimer();
		startProbe();
	}

	/**
	 * Any older session is disconnected first so only one probe connects, and startTime is taken
	 * just before connect so the elapsed time includes connecting.
	 */
	private void startProbe() {
		if (SessionHolder.session != null) {
			SessionHolder.session.disconnect();
			SessionHolder.session = null;
		}
		SessionHolder.session = new NetworkSession();
		NetworkSession.setRelayMode(true);
		NetworkSession.setServer(getServerAddress(), getServerPort());
		startTime = System.currentTimeMillis();
		SessionHolder.session.connect();
	}

	public final void onProbeResult(int result) {
		HexinMidlet.Cancel(1);
		if (SessionHolder.session != null) {
			SessionHolder.session.disconnect();
		}

		if ((serverLatency != null) && (currentIndex < serverLatency.length)) {
			// A negative result is stored as it is. Otherwise the elapsed time is clamped to 10 ms
			// when it is not positive and doubled for MODE_DOUBLE, so 4000 ms becomes 8000.
			// Anything above SESSION_LONGTIME becomes UNREACHABLE.
			if (result < 0) {
				serverLatency[currentIndex] = result;
			} else {
				long latency = System.currentTimeMillis() - startTime;
				if (latency <= 0L) {
					latency = 10L;
				}
				if (result == MODE_DOUBLE) {
					latency *= 2L;
				}
				if (latency > HexinMidlet.SESSION_LONGTIME) {
					serverLatency[currentIndex] = UNREACHABLE;
				} else {
					serverLatency[currentIndex] = (int) latency;
				}
			}

			// In loop mode the selection follows the next probe; after the last one the view
			// returns to the top, the list is sorted and the timer is cancelled.
			if ((loopMode == true) && (currentIndex < serverLatency.length - 1)) {
				++currentIndex;
				scrollOffset++;
				selectedServer++;
				startProbe();
			} else {
				if (loopMode == true) {
					currentIndex = 0;
					scrollOffset = 0;
					selectedServer = 0;
				}
				sortServers();
				testing = false;
				HexinMidlet.GetUI().cancelTimer();
			}
		} else {
			testing = false;
			HexinMidlet.GetUI().cancelTimer();
		}

		repaint();
	}

	/**
	 * Keeps stored entries for the other network types when saving; the current type is skipped
	 * because saveAndReturn already wrote it from the fresh latency, and empty or missing values
	 * are dropped.
	 */
	private void appendSetting(String serverName, String networkType,
			StringBuffer sb) {
		if (getNetworkType().equals(networkType)) {
			return;
		} else {
			String value = null;
			value = (String) settings.get((serverName + networkType).toLowerCase());
			if ((value != null) && (value.equals("") == false)) {
				sb.append(serverName + networkType + "=" + value).append("\r\n");
			}
		}
	}

	public final String getServerName() {
		if ((serverNames != null) && (currentIndex < serverNames.length)) {
			return serverNames[currentIndex];
		} else {
			return "";
		}
	}

	public final int getServerCount() {
		return serverIndexes == null ? 0 : serverIndexes.length;
	}

	/**
	 * Resets an out-of-range currentIndex to 0 as a side effect and looks up the server by its
	 * config position. For example, serverIndexes {0, 2} with currentIndex 1 over TCP reads
	 * "tcpaddr2". It returns null when there are no servers or the key is missing.
	 */
	public final String getServerAddress() {
		if (currentIndex >= getServerCount()) {
			currentIndex = 0;
		}
		String address = null;
		if ((serverIndexes != null) && (currentIndex < serverIndexes.length)) {
			if (PageCanvas.isHttpConnection()) {
				address = (String) AppState.config.get("httpaddr"
						+ serverIndexes[currentIndex]);
			} else {
				address = (String) AppState.config.get("tcpaddr"
						+ serverIndexes[currentIndex]);
			}
		}
		return address;
	}

	/**
	 * Uses the same index rule and HTTP or TCP key choice as getServerAddress.
	 */
	public final String getServerPort() {
		if (currentIndex >= getServerCount()) {
			currentIndex = 0;
		}
		String port = null;
		if ((serverIndexes != null) && (currentIndex < serverIndexes.length)) {
			if (PageCanvas.isHttpConnection()) {
				port = (String) AppState.config.get("httpport"
						+ serverIndexes[currentIndex]);
			} else {
				port = (String) AppState.config.get("tcpport"
						+ serverIndexes[currentIndex]);
			}
		}
		return port;
	}

	private void useSelectedServer() {
		if (loopMode == true) {
			currentIndex = 0;
		} else {
			currentIndex = selectedServer;
		}
		saveAndReturn();
	}

	private void useFirstServer() {
		currentIndex = 0;
		saveAndReturn();
	}

	/**
	 * Disconnects the session but keeps it in SessionHolder, and sorts whatever latencies have
	 * been measured so far.
	 */
	private void stopTesting() {
		testing = false;
		if (SessionHolder.session != null) {
			SessionHolder.session.disconnect();
		}
		HexinMidlet.GetUI().cancelTimer();
		sortServers();
	}

	public final void showScreen() {
		display.setCurrent(this);
		NetworkSession.setRelayMode(true);
		if (SessionHolder.session != null) {
			SessionHolder.session.disconnect();
		}
	}

	/**
	 * The display switches back before saving; the settings are written to the store, then relay
	 * mode is turned off and a fresh session replaces the old one before onFinished runs.
	 */
	private void saveAndReturn() {
		display.setCurrent(parentScreen);

		// Store the latencies per server and network type, keeping other network types' entries.
		if ((serverNames != null) && (serverNames.length > 0)) {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < serverNames.length; ++i) {
				// Updating the in-memory settings as well lets a later reloadServers see the new
				// latencies without reloading the store.
				settings.put((serverNames[i] + getNetworkType()).toLowerCase(), ""
						+ serverLatency[i]);
				sb.append(serverNames[i] + getNetworkType() + "=" + serverLatency[i])
						.append("\r\n");

				appendSetting(serverNames[i], "wap", sb);
				appendSetting(serverNames[i], "http", sb);
				appendSetting(serverNames[i], "net", sb);
				appendSetting(serverNames[i], "wifi", sb);
			}

			try {
				char[] chars = sb.toString().toCharArray();
				// Each char is written into two bytes, so the buffer is twice the text length; any
				// failure while saving is ignored.
				byte[] data = new byte[chars.length << 1];
				int offset = 0;

				for (int i = 0; i < chars.length; ++i) {
					PacketBuffer.writeLe(chars[i], data, offset, 2);
					offset += 2;
				}

				PacketBuffer.saveToStore("speed", data, 0, data.length);
			} catch (Exception e) {
			}
		}

		NetworkSession.setRelayMode(false);
		if (SessionHolder.session != null) {
			SessionHolder.session.disconnect();
			SessionHolder.session = null;
		}
		SessionHolder.session = new NetworkSession();
		onFinished();
	}

	/**
	 * Subclass hook, called last by saveAndReturn after the display has switched and the session
	 * has been replaced.
	 */
	public abstract void onFinished();

	/**
	 * Only commands for this screen are handled: OK acts as the left soft key and CANCEL as the
	 * right soft key.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if ((displayable == null) || (!displayable.equals(this))
				|| (cmd == null)) {
			return;
		} else {
			switch (cmd.getCommandType()) {
			case Command.OK:
				keyPressed(Config.leftSoftKey);
				return;
			case Command.CANCEL:
				keyPressed(Config.rightSoftKey);
				break;
			}
		}
	}

	/**
	 * The argument is not used; the mode comes from Config once the main screen is shown, and from
	 * SplashCanvas before that.
	 */
	public void setFullScreenMode(boolean isFull) {
		if (HexinMidlet.isShowMain) {
			super.setFullScreenMode(Config.fullScreen);
		} else {
			super.setFullScreenMode(SplashCanvas.fullScreen);
		}
	}
}
