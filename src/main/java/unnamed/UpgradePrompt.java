/*
 * Builds a lazily created upgrade form and handles its two commands: "later" runs the subclass
 * hook, then restores the previous screen, while "upgrade" may exit the MIDlet before passing the
 * download URL to the platform. getForm must run first, since commandAction ignores any other
 * displayable.
 */
package unnamed;

import app.Config;
import app.HexinMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public abstract class UpgradePrompt implements CommandListener {
	 private StringItem messageItem;
	 private StringItem detailItem;
     private Form form;
     private Command upgradeCommand, laterCommand;
     private Displayable returnScreen;
     private Display display;
     private String downloadUrl;
     public abstract void onLater();

	public UpgradePrompt(Display display, Displayable previous, String downloadUrl)  {
        this.display = display;
        this.downloadUrl = downloadUrl;

        this.returnScreen = previous;
    }
    
	/**
	 * The alert argument is ignored; only the next screen is shown.
	 */
	public final void showScreen(Alert a, Displayable next) {
        display.setCurrent(next);
    }
    
	public void commandAction(Command c, Displayable d) {
		if (d != form) {
			return;
		}
        
        if (c == laterCommand) {
            onLater();
            showScreen(null, this.returnScreen);
        } else if (c == this.upgradeCommand) {
        	// Unless Config.updateNoExit is set, exit(true) is called before the platform request
        	// is made.
        	if (!Config.updateNoExit) {
        		HexinMidlet.GetMidlet().exit(true);
        	}
            try {
				HexinMidlet.GetMidlet().platformRequest(this.downloadUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}

		}
    }
    
    public final Form getForm() {
        // Items and commands are created once and reused, so the identity checks in commandAction
        // match on later calls.
        if (form == null) {
            form = new Form("软件升级", new Item[] {
            		messageItem == null ? messageItem = new StringItem("提示:", Config.updateInfo) : messageItem,
            		detailItem == null ? detailItem = new StringItem("", Config.updateInfo2) : detailItem });
            form.addCommand(upgradeCommand == null ? upgradeCommand = new Command("升级", Command.OK, 0) : upgradeCommand);
            form.addCommand(laterCommand == null ? laterCommand = new Command("下次", Command.BACK, 0) : laterCommand);
            form.setCommandListener(this);
        }
        return form;
    }

}
