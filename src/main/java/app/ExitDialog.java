/*
 * Confirmation form whose exit action passes each record store name the device lists to
 * PacketBuffer.deleteStores, then exits the midlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import unnamed.ConfirmForm;

final class ExitDialog extends ConfirmForm {
    ExitDialog(Display display, Displayable parent, String title, String msg) {
        super(display, parent, title, msg);
    }

    @Override
    public final void clearAndExit() {
        try {

            String[] stores;
            // A null listing skips deletion, and any exception is caught, so the exit call below
            // always runs.
            if ((stores = RecordStore.listRecordStores()) != null) {
                for (int i = 0; i < stores.length; i++ ) {
                    PacketBuffer.deleteStores(stores[i]);
                }
            }
        }
        catch (Exception ex) {
        }
        HexinMidlet.GetMidlet().exit();
    }
}
