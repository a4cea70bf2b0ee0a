/*
 * Shows a titled message on a form with OK and cancel commands. OK restores the previous screen
 * and then calls the onConfirm hook; cancel restores it and exits the midlet. The form and message
 * item are built lazily by their getters.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

 public class MessageForm
        implements CommandListener
{

	private Display display;
    private javax.microedition.lcdui.Form form;
    private Displayable previous;

	private Command cancelCommand;
	private Command okCommand;

    private StringItem messageItem;

    /**
     * Title and message are set through the getters, which create the form and item on first use.
     */
    public MessageForm(Display display, Displayable  previous, String title, String message)
    {
        this.display = display;
    	this.previous = previous;

		getForm().setTitle(title);
		getMessageItem().setText(message);
    }

    public final void showScreen(Alert alert, Displayable d)
    {
        display.setCurrent(d);
    }

    public void commandAction(Command c, Displayable d)
    {
    	// Only events from this instance's form are handled; other displayables are ignored.
    	if (d == form) 
		{
			if (c == okCommand) 
			{
                goBack();
				onConfirm();
			}
			else if (c == cancelCommand) 
			{
                goBack();
				HexinMidlet.GetMidlet().exit();
			}
		}
    }

    public final Form getForm()
    {
        if(form == null)
        {
            form = new Form("", new Item[] {
                getMessageItem()
            });
			// Commands are compared by identity in commandAction, so each one is created once and
			// reused.
			if (okCommand == null)
				okCommand = new Command("确定", Command.OK, 0);
            form.addCommand(okCommand);
			if (cancelCommand == null)
				cancelCommand = new Command("取消", Command.BACK, 0);
            form.addCommand(cancelCommand);

            form.setCommandListener(this);
        }
        return form;
    }

	private StringItem getMessageItem() 
	{
		if (messageItem == null) {
			messageItem = new StringItem(null, null);
		}
		return messageItem;
	}

	private void goBack()
	{
        showScreen(null, previous);
	}

    /**
     * Empty hook that runs after the previous screen is restored; subclasses override it to act on
     * confirmation.
     */
    public void onConfirm()
    {
    }
}
