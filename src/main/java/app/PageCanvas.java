package app;

import javax.microedition.lcdui.CommandListener;

public abstract class PageCanvas extends BaseCanvas implements CommandListener {
}
