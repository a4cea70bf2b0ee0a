/*
 * Presents the configured servers as an exclusive choice list and saves the one the user confirms.
 * Server data comes from app.Config and the app.AppState.config table. loadServers turns it into
 * parallel arrays of the visible servers and sets ready; until then buildForm shows only a waiting
 * message with Cancel. With waitForList the screen registers with app.FileListCache and defers
 * loading until loadServers is called. On OK the chosen server becomes app.Config.serverIndex, its
 * number is written as connectfirst to the config table and into the stored address list, and the
 * parent screen is shown again.
 */
package unnamed;

import app.PacketBuffer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public abstract class ServerSelectScreen implements CommandListener {

    private Display display;
    private Displayable parent;
    private Form form;
    private Command cancelCommand;
    private Command okCommand;
    private boolean ready;
    private String[] serverNames;
    private int[] serverIndexes;
    /**
     * Lower-cased copy of the address list; commandAction rewrites its connectfirst entry and
     * saves the result.
     */
    private String serverList;
    private boolean[] visibleFlags;
    private boolean[] selectableFlags;
    private int addCount;
    private int selectedServer;
    /**
     * connectfirst as read at load time; commandAction searches the address list for exactly this
     * text in order to replace it.
     */
    private int connectFirst;
    private ChoiceGroup serverChoice;
    private Spacer spacer;
    private StringItem hintItem;
    private StringItem loadingItem;
    private Alert vipAlert;

    public ServerSelectScreen(Display display, Displayable parent) {
        this.display = display;
        this.parent = parent;
        loadServers();
    }

    public ServerSelectScreen(Display display, Displayable parent, boolean waitForList) {
        this.display = display;
        this.parent = parent;
        if (!waitForList) {
            loadServers();
        } else {
            app.FileListCache.getInstance().setListener(this);
        }
    }

    public final void loadServers() {
        serverList = app.Config.getAddressList();
        if (serverList != null) {
            serverList = serverList.toLowerCase();
        }
        if (serverList != null) {
            String tmp = (String) app.AppState.config.get("addcount");
            // A non-numeric addcount or connectfirst throws NumberFormatException out of this
            // method, and ready stays false.
            addCount = tmp == null ? 0 : Integer.parseInt(tmp);
            tmp = (String) app.AppState.config.get("connectfirst");
            selectedServer = tmp == null ? 0 : Integer.parseInt(tmp);
            connectFirst = selectedServer;
            // The server already in use overrides the stored preference, but only when it lies in
            // the range 0 to addCount-1.
            if (app.Config.serverIndex >= 0 && app.Config.serverIndex < addCount) {
                selectedServer = app.Config.serverIndex;
            }
            if (addCount > 0) {
                visibleFlags = new boolean[addCount];
                int visibleCount = 0;
                for (int i = 0; i < addCount; i++) {
                    // A missing or non-numeric visibleN leaves that server hidden, since array
                    // slots start out false.
                    tmp = (String) app.AppState.config.get(new StringBuffer().append("visible").append(i).toString());
					if(tmp!=null){
						try{
							visibleFlags[i] = Integer.parseInt(tmp)!=0;
						}catch(NumberFormatException e){
						
						}
					}
                    if (visibleFlags[i]) {
                        visibleCount++;
                    }
                }
                // The second pass fills the compact arrays. For example, with addCount 3 and
                // visible flags 1,0,1, serverIndexes becomes {0,2}, so list position 1 means
                // server 2. Servers without selectenableN stay unselectable.
                serverIndexes = new int[visibleCount];
                serverNames = new String[visibleCount];
                selectableFlags = new boolean[visibleCount];
                int tmpIdx = 0;
                for (int i = 0; i < addCount; i++) {
                    if (visibleFlags[i]) {
                        tmp = (String) app.AppState.config.get(new StringBuffer().append("nameaddr").append(i).toString());
                        if (tmp != null) {
                            serverNames[tmpIdx] = tmp;
                        } else {
                            serverNames[tmpIdx] = "";
                        }
                        tmp = (String) app.AppState.config.get(new StringBuffer().append("selectenable").append(i).toString());
                        if (tmp != null) {
                            try {
                                selectableFlags[tmpIdx] = Integer.parseInt(tmp)!=0;
                            } catch (NumberFormatException nfe) {
                                selectableFlags[tmpIdx] = false;
                            }
                        }
                        serverIndexes[tmpIdx++] = i;
                    }
                }
            }
            ready = true;
        }
    }

    public final void show() {
        switchTo(null, buildForm());
    }

    private void switchTo(Alert alert, Displayable next) {
        if (alert == null) {
            display.setCurrent(next);
        } else {
            display.setCurrent(alert, next);
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        // Events from forms that buildForm has since replaced no longer equal form and are
        // ignored.
        if (d == form) {
            if (cmd == cancelCommand) {
                returnToParent();
            } else if (cmd == okCommand) {
                // idx is the position in the visible list, translated below into a server number
                // through serverIndexes.
                int idx = buildServerChoice().getSelectedIndex();
                if (idx < 0) {
                    return;
                }
                // An unselectable server shows a modal alert saying it is reserved for VIP users,
                // followed by a freshly built form, and nothing is saved.
                if (!selectableFlags[idx]) {
					if(vipAlert==null){
						vipAlert = new Alert("提示", "该服务器只限VIP用户使用，请选择其他服务器",null,null);
						vipAlert.setTimeout(Alert.FOREVER);
					}
                    switchTo(vipAlert, buildForm());
                    return;
                }
                try {
                    selectedServer = serverIndexes[idx];
                    String newEntry = "connectfirst=" + selectedServer;
                    String oldEntry = "connectfirst=" + connectFirst;
                    // Only a real change calls app.Config.onServerChanged. Choosing the current
                    // server returns to the parent at once, and both paths still go on to persist
                    // the choice.
                    if (selectedServer != app.Config.serverIndex) {
                        app.Config.serverIndex = selectedServer;
                        app.Config.onServerChanged();
                    } else {
                        returnToParent();
                    }
                    app.AppState.config.put("connectfirst", new StringBuffer().append("").append(selectedServer).toString());
                    // replace the old "connectfirst=" entry in the stored address list
                    int lp = serverList.indexOf(oldEntry);
                    // If oldEntry is absent, indexOf gives -1 and substring throws; the catch
                    // below then skips the save and the final returnToParent. For example, with
                    // connectFirst 0 and server 2 chosen, "...connectfirst=0..." becomes
                    // "...connectfirst=2...".
                    String header = serverList.substring(0, lp);
                    String tail = serverList.substring(lp + oldEntry.length(), serverList.length());
					String newaddr = header + newEntry + tail;
					// The rewritten list is encoded as UTF-8 and passed through
					// app.NumberUtil.xorBytes before being stored under "address".
					byte[] data = app.NumberUtil.xorBytes(newaddr.getBytes("UTF-8"));
					PacketBuffer.saveToStore("address", data, 0, data.length);
					
                    returnToParent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("取消", Command.EXIT, 0);
        }
        return cancelCommand;
    }

    private Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("确定", Command.OK, 0);
        }
        return okCommand;
    }

    public final Form buildForm() {
        if (form == null) {
            form = new Form("");
        }
        if (ready) {
            // Clearing the previous form before creating the new one releases the cached items. An
            // MIDP Item may belong to only one Form at a time, and appending it to a second form
            // would throw IllegalStateException.
            form.deleteAll();
            form = new Form(""); // 换一个表单：先显示过"请稍等"的表单再填入时不会得到焦点
            form.setTitle("连接服务器选择");
            form.append(buildServerChoice());
            form.append(getSpacer());
            form.append(getHintItem());
            form.addCommand(getCancelCommand());
            form.addCommand(getOkCommand());

            form.setCommandListener(this);
        } else {
            form.deleteAll();
            form.setTitle("连接服务器选择");
            form.append(getLoadingItem());
            form.addCommand(getCancelCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * The choice group is built once and reused, so the entry the user highlighted survives a
     * rebuild of the form. It preselects the visible entry whose server number equals
     * selectedServer, or the first entry when none does; before loading it is an empty list.
     */
    private ChoiceGroup buildServerChoice() {
        if (serverChoice == null) {
            if (serverNames == null) {
                serverNames = new String[0];
            }
            serverChoice = new ChoiceGroup("服务器选择",
                    Choice.EXCLUSIVE,
                    serverNames,
                    null);
            int selected = 0;
            if (serverIndexes != null) {
                for (int i = 0; i < serverIndexes.length; i++) {
                    if (selectedServer == serverIndexes[i]) {
                        selected = i;
                        break;
                    }
                }
            }
            if (serverIndexes != null && serverIndexes.length > 0) {
                serverChoice.setSelectedIndex(selected, true);
            }

        }
        return serverChoice;
    }

    private void returnToParent() {
        switchTo(null, parent);
    }



    private Spacer getSpacer() {
        if (spacer == null) {
            spacer = new Spacer(16, 1);
        }
        return spacer;
    }

    private StringItem getHintItem() {
        if (hintItem == null) {
            hintItem = new StringItem("提示:", "请在以上列表中选择您的服务器，设置重启生效！");
        }
        return hintItem;
    }

    private StringItem getLoadingItem() {
        if (loadingItem == null) {
            loadingItem = new StringItem(null, "请稍等，正在更新服务器地址列表...");
        }
        return loadingItem;
    }
}
