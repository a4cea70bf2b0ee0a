/*
 * Builds an LCDUI form that lets the user pick a carrier and a connection entry from the profiles
 * in the bundled /apn.xml, then stores the choice in Config. The constructor parses the XML with
 * kXML into a vector of enabled NetworkProfile objects, each holding its enabled DataRecord
 * entries, plus an optional note. getForm lazily builds the form from a carrier popup, an entry
 * choice for the current carrier and the note, and itemStateChanged rebuilds the entry choice
 * whenever the carrier changes. On OK or cancel, commandAction returns to the previous screen and
 * then calls the subclass's applySelection.
 */
package unnamed;

import app.HexinMidlet;
import app.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Listens to its own form for both commands and item changes. The carrier popup's row indexes
 * match the profiles vector because both hold only enabled profiles, in file order.
 */
public abstract class ApnSelectionForm
	implements CommandListener, ItemStateListener
{
    private Display display;
    private Form form;
	/**
	 * Screen restored by finishWith on either command.
	 */
	private Displayable previous;

	private Command cancelCommand;
	private Command okCommand;
	
	/**
	 * Enabled NetworkProfile objects in file order; a carrier choice index is used directly as an
	 * index into this vector.
	 */
	private Vector profiles;

	private StringItem noteItem;
	private String noteTitle;
	private String noteContent;
	private String title;
	private ChoiceGroup carrierChoice;
	private ChoiceGroup entryChoice;

	/**
	 * Carrier index last picked, and the fallback profile getForm shows when the stored carrier
	 * matches none; 0 until the user changes carrier.
	 */
	private int selectedIndex;

	/**
	 * Called after the previous screen is displayed again; save is true only for the OK command.
	 */
	abstract public void applySelection(boolean save);
	
	/**
	 * Maps a stored net-type code to an entry type string and returns the first entry of that
	 * type, or 0 when the code is unknown or nothing matches. For example, code 3 maps to "wap",
	 * so with entries typed net then wap the result is 1, while code 1 gives 0.
	 */
	private static int findEntryIndex(NetworkProfile profile, int net)
	{
		String targetType;
		switch (net) {
		case 0:
			targetType = "net";
			break;
		case 2:
			targetType = "http";
			break;
		case 3:
			targetType = "wap";
			break;
		case 4:
			targetType = "wifi";
			break;
		default:
			targetType = null;
		}

		int index = 0;
		if (targetType != null && profile != null &&
			profile.entries != null) 
		{
			for (int i = 0; i < profile.entries.length; i++) 
			{
				if (targetType.equals(profile.entries[i].type))
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public ApnSelectionForm(Display display, Displayable previous)
	{
		profiles = new Vector();
		noteTitle = "";
		noteContent = "";
		title = "联网方式选择";
		selectedIndex = 0;

        this.display = display;
    	this.previous = previous;
		// Any failure opening the resource leaves reader null, and the form is then built with no
		// profiles.
		InputStreamReader reader = null;
    	try {
			reader = new InputStreamReader(HexinMidlet.GetMidlet().getClass().getResourceAsStream("/apn.xml"), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (reader != null) {
			KXmlParser parser = new KXmlParser();
			try {
				parser.setInput(reader);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Parse errors are only printed, and construction goes on with whatever root the
			// document ended up with.
			Document handler = new Document();
			try
			{
				handler.parse(parser);
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
			} 
			catch (XmlPullParserException e2) 
			{
				e2.printStackTrace();
			}
			parseConfig(handler.getRootElement());
			// Errors while closing are ignored.
			try
			{
				reader.close();
			}
			catch (IOException e3)
			{
			}
		}
	}

    /**
     * Reads the root's optional title, then each "net" child as a profile and each "note" child as
     * the note; other children are skipped. A profile or record is kept only when its enable
     * attribute is exactly "true", so entry indexes match the rows of the entry choice.
     */
    private void parseConfig(Element tree)
    {
    	Element branch = tree;
    	if (branch == null)
    		return;
    	int count, count2;
    	int recordCount;
    	NetworkProfile profile;
    	DataRecord record;
    	Element subnode;
    	String tempString;
    	Element leaf;
    	// Scratch vector reused for each profile's records and emptied after they are copied out.
    	Vector tempv = new Vector();

		if ((tempString = branch.getAttributeValue(null, "title")) != null) 
		{
			title = tempString;
		}

        count = branch.getChildCount();
		if(count>0)
        {
            for(int i = 0; i < count; i++)
            {
            	// getElement gives null for non-element children such as whitespace text, and
            	// those are skipped.
            	leaf = branch.getElement(i);
                if(leaf != null && "net".equals(leaf.getName()))
                {
                	profile = new NetworkProfile(this);
                	tempString = leaf.getAttributeValue(null, "enable");
                    profile.enabled = "true".equals(tempString);
                    if(profile.enabled)
                    {
                    	// Appending "" turns a null attribute value into the text "null".
                    	profile.name = leaf.getAttributeValue(null, "name")+"";
                    	profile.type = leaf.getAttributeValue(null, "type");
                    	profile.proxy = leaf.getAttributeValue(null, "proxy");

                    	// A profile with no children keeps entries null, so no entry choice is
                    	// shown for it.
                    	if ((count2 = leaf.getChildCount()) > 0) 
                    	{
                    		recordCount = 0;
	        			    for(int k = 0; k < count2; k++)
	        			    {
	            			    if(null != (subnode = leaf.getElement(k)))
	            			    {
	                				record = new DataRecord(this);
	                				tempString = subnode.getAttributeValue(null, "enable");
		                		    record.enabled = "true".equals(tempString);
		                		    if(record.enabled)
		                		    {
		                    		    record.name = subnode.getAttributeValue(null, "name")+"";
		                    		    record.type = subnode.getAttributeValue(null, "type");
		                    		    tempv.addElement(record);
		                    		    recordCount++;
		                		    }
	            			    }
	        			    }

		        		    // Sized to the enabled records counted, then filled from the scratch
		        		    // vector.
		        		    profile.entries = new DataRecord[recordCount];
		        		    tempv.copyInto(profile.entries);
		        		    tempv.removeAllElements();
                    	}

                        if(profile.enabled)
        		    	    profiles.addElement(profile);
                    }
                }
                else if(leaf != null && "note".equals(leaf.getName()))
                {
                	// A later note element overwrites an earlier one.
                	noteTitle = leaf.getAttributeValue(null, "title")+"";
                	noteContent = leaf.getAttributeValue(null, "content")+"";
                }            
            }
        }
	}

	/**
	 * Builds the form on first use and makes it current.
	 */
	public final void show()
    {
           showScreen(null, getForm());
    }

    private void showScreen(Alert alert, Displayable d)
    {
        display.setCurrent(d);
    }

    public void commandAction(Command c, Displayable d)
    {
    	// Events from any other displayable are ignored.
    	if (d == form) 
		{
			if (c == cancelCommand) 
			{
				finishWith(false);
			}
			else if (c == okCommand) 
			{
				int net;
				// Net type in effect before the change, put back below when a connection is
				// already active.
				int type = Config.getNetType();

				int carrierIndex;
				// With no carrier selected, as when the list is empty, the form stays open.
				if ((carrierIndex = carrierChoice.getSelectedIndex()) < 0)
					return;
				NetworkProfile profile = 
					(NetworkProfile)profiles.elementAt(carrierIndex);
				
				// Carrier code 0 is stored when the profile type matches none of the three known
				// strings; codes 1, 2 and 3 are the same ones getForm reads back.
				net = 0;
				if ("cmcc".equals(profile.type))
					net = 1;
				else if ("unicom".equals(profile.type))
					net = 3;		
				else if ("telecom".equals(profile.type))
					net = 2;	

				Config.setCarrier(net);

				// Stays -1 when there is no entry choice, so then only the carrier changes.
				int selectedEntryIndex = -1;
				if (entryChoice != null)
					selectedEntryIndex = entryChoice.getSelectedIndex();

				if (profile != null && profile.entries != null && 
					selectedEntryIndex >= 0) 
				{
					// The choice index addresses entries directly because both hold only enabled
					// records in the same order.
					DataRecord record = profile.entries[selectedEntryIndex];
					// A record type outside the four known strings stores -1.
					net = -1;
	            	if("net".equals(record.type))
	  	    		     net = 0;
				    else if("wap".equals(record.type))
						net = 3;
					else if("http".equals(record.type))
						net = 2;
					else if ("wifi".equals(record.type))
						net = 4;
					Config.setNetType(net);
				}

				Config.save();

				// This runs after save, so the saved settings keep the new net type while the
				// in-memory value goes back to the one read above.
				if(HexinMidlet.isConnected)
					Config.setNetType(type);

				finishWith(true);
			}
		}
    }

	// Item state listener events
	public void itemStateChanged(Item item)
	{
		ChoiceGroup choiceGroup;

		// Only changes to the carrier popup are handled.
		if(item == null || !(item instanceof ChoiceGroup))
			return;
		if((choiceGroup = (ChoiceGroup)item) == null ||
		   choiceGroup != getCarrierChoice())
		{
			return;
		}
		selectedIndex = choiceGroup.getSelectedIndex();
		if(selectedIndex >= 0)
		{
			// Rebuilds the whole form so the new carrier's entry choice replaces the old one, or
			// is left out when that carrier has no entries, with the note kept last.
			form.deleteAll();
			form.append(getCarrierChoice());
			if(buildEntryChoice((NetworkProfile)profiles.elementAt(selectedIndex),
				                    true) != null)
			    form.append(entryChoice);
			form.append(getNoteItem());
		}
	}

	/**
	 * Built once; later calls return the same form. Picks the profile whose type matches the
	 * stored carrier code, or else the one at selectedIndex, and preselects its entry from the
	 * stored net type.
	 */
	public final Form getForm()
	{
		if(form == null)
		{
			NetworkProfile currentProfile = null;
			int net = Config.getCarrier();
			String prefer = null;
			switch (net)
			{
			case 1:
				prefer = "cmcc";
				break;
			case 2:
				prefer = "telecom";
				break;
			case 3:
				prefer = "unicom";
				break;
			}

			if(prefer != null)
			{
				Enumeration elements = profiles.elements();
				while (elements.hasMoreElements())
				{
					NetworkProfile profile = 
						(NetworkProfile)elements.nextElement();
					if(!prefer.equals(profile.type))
						continue;
					currentProfile = profile;
					break;
				}
			}
			// Every stored profile is enabled, so this falls back only when no profile matches;
			// with no profiles currentProfile stays null.
			if(currentProfile == null || !currentProfile.enabled)
			{
				if(selectedIndex < profiles.size())
					currentProfile = (NetworkProfile)profiles.elementAt(selectedIndex);
			}

			if (buildEntryChoice(currentProfile, false) != null)
				form = new Form(title, new Item[] {getCarrierChoice(), entryChoice, getNoteItem()});
			else
				form = new Form(title, new Item[] {getCarrierChoice(), getNoteItem()});
			if (cancelCommand == null)
				cancelCommand = new Command("取消", Command.EXIT, 0);
			form.addCommand(cancelCommand);
			if (okCommand == null)
				okCommand = new Command("确定", Command.OK, 0);
			form.addCommand(okCommand);
			form.setCommandListener(this);
			form.setItemStateListener(this);

		    int index;
			// indexOf returns -1 for a null profile, leaving the popup's default selection.
			if((index = profiles.indexOf(currentProfile)) >= 0)
				getCarrierChoice().setSelectedIndex(index, true);
		}
		return form;
	}

	/**
	 * Rebuilds only when no choice exists or force is set. The field is cleared first, so it ends
	 * null, and null is returned, when the profile has no entries; otherwise it is titled with the
	 * profile name and preselects the entry matching Config's net type.
	 */
	private ChoiceGroup buildEntryChoice(NetworkProfile currentProfile, boolean force)
	{
		if (entryChoice == null || force)
		{
			entryChoice = null;
			if (currentProfile != null && currentProfile.entries != null &&
				currentProfile.entries.length > 0)
			{
				DataRecord record;

				//根据简化列表创建 ChoiceGroup 界面
				entryChoice = new ChoiceGroup(currentProfile.name,
					ChoiceGroup.EXCLUSIVE);
				for (int i = 0; i < currentProfile.entries.length; i++)
				{
					record = currentProfile.entries[i];
					if (record.enabled)
						entryChoice.append(record.name, null);
				}
				entryChoice.setSelectedIndex(
					findEntryIndex(currentProfile, Config.getNetType()), true);
			}
		}
		return entryChoice;
    }

	//根据网管列表创建 ChoiceGroup 界面
	private ChoiceGroup getCarrierChoice()
	{
		// Filled once from the loaded profiles; since all are enabled, row i is element i of
		// profiles.
		if (carrierChoice == null)
		{
			carrierChoice = new ChoiceGroup("运营商",
				ChoiceGroup.POPUP);
			NetworkProfile record;

			// 逐个添加 列表 profiles 里的记录
			Enumeration elements = profiles.elements();
			while (elements.hasMoreElements())
			{
				record = (NetworkProfile)elements.nextElement();
				if (record.enabled) 
					carrierChoice.append(record.name, null);
			}
		}
		return carrierChoice;
	}

	private StringItem getNoteItem() 
	{

		// Uses the note text read at construction, which defaults to empty strings.
		if (noteItem == null)
			noteItem = new StringItem(noteTitle, noteContent);
		return noteItem;
    }

	private void finishWith(boolean save)
	{   	
		// The previous screen is shown before applySelection, so any screen that callback makes
		// current replaces it.
		showScreen(null, previous);
		applySelection(save);
    }
}
