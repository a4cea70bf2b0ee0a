/*
 * Builds, draws and drives a popup menu, possibly nested, from an Element array. The constructor
 * gathers the child indices of the selected element and their texts, creating a child MenuPanel
 * for each child that is kind3. When the element itself is not kind3, it lists the children of its
 * kind3 children instead. paintMenu draws a window of pageSize items anchored above the bottom
 * bar, with arrow rows when scrolled, and recursively paints the open submenu beside the focused
 * item. The focus and submenuOpen flags pass control between a panel and the child at m_focus:
 * keys and taps go to the child while it holds focus. The theme colours are static and rewritten
 * by every construction, so all panels share them.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends GestureArea {
	private static int bgColor = 0x20377A;
	private static int textColor = 0x9DDEFC;
	private static int selectColor =  0x5C77C4;
	private static int selectTextColor = 0xFFFFFF;
	private static int arrowColor = 0xBBDDFF;
	private static int borderColor = selectColor;
	/**
	 * The maximum number of visible rows; it only ever shrinks, to the item count.
	 */
	private int pageSize = 7;
	private int[] itemIds = null;
	private String labels[] = null;
	private MenuPanel menus[] = null;
	private boolean submenuOpen = false;
	private int len = 0;

	/**
	 * The index into items of the element whose children this panel lists.
	 */
	private int nodeIndex = -1;
	private Element menuItem = null;
	/**
	 * m_focus is the focused label index, and v_first and v_last bound the visible window
	 * inclusively.
	 */
	private int m_focus = 0;
	private int v_first = 0;
	private int v_last = 0;
	private BaseCanvas  mc;
	private int itemHeight;

	private int itemWidth;
	private boolean topArrowPressed = false;
	private boolean bottomArrowPressed = false;

	/**
	 * Whether this panel, rather than its open child, takes keys. Child panels start with it
	 * false.
	 */
	private boolean focus = true;
	private boolean choiceByPosition = false;

	public MenuPanel(BaseCanvas menuc, Element items[], int select) {
		super(0, 0, menuc.getWidth(), Config.getContentHeight()/2);
		mc = menuc;
		nodeIndex = select;
		if (items != null) {
			// A negative select leaves menuItem null, so no labels are built.
			menuItem = items.length > 0 && nodeIndex >= 0 ? items[nodeIndex] : null;

			int ID = nodeIndex;
			if (items == null || items.length == 0) {
				;
			} else {
				if (ID < 0) {
					;
				} else {
					// The first pass only counts entries. A kind3 element contributes one per
					// child. Otherwise each kind3 child contributes its own child count, and other
					// children contribute nothing.
					int size = 0;
					if (menuItem.getCharCount() > 0){
						for (int i = 0; i < menuItem.getCharCount(); i++) {
							if(menuItem.isKind3() || !items[menuItem.chars[i]].isKind3()){
								if (menuItem.isKind3()) {
									size++;
								}
							}else{
								size +=items[menuItem.chars[i]].getCharCount();
							}
						}
					}
				
					// The arrays are sized exactly by that count, and the second pass must add
					// entries in the same cases.
					int[] result = new int[size];
					String[] text = new String[size];
					MenuPanel[] menus = new MenuPanel[size];

					int count = 0;
					if (menuItem.getCharCount() > 0) {
						for (int i = 0; i < menuItem.getCharCount(); i++) {
							if (menuItem.isKind3()) {
								result[count] = menuItem.chars[i];
								text[count] = items[menuItem.chars[i]].text;
								menus[count] = null;

								// Kind3 children get their own panel, built recursively from the
								// same items array, which starts unfocused.
								if (items[menuItem.chars[i]].isKind3()) {
									menus[count] = new MenuPanel(mc, items,
											result[count]);
									menus[count].focus = false;
									count++;
								}else{
									count++;
								}
							} else {
								if(items[menuItem.chars[i]].isKind3()){
									Element cItem = items[menuItem.chars[i]];
									for(int c = 0;c < cItem.getCharCount() ;c++){
										Element tItem = items[cItem.chars[c]];
										result[count] = cItem.chars[c];
										text[count] = tItem.text;
								
										// In the flattened case, only grandchildren that are kind3
										// and have children get a submenu panel.
										if (tItem.getCharCount() > 0 && tItem.isKind3()) {
											menus[count] = new MenuPanel(mc, items,
													result[count]);
											menus[count].focus = false;
										}
										count++;
									}
								}
							}
						}
						itemIds = result;
						setItems(text, null, menus);
						// If the first item has a submenu, it starts shown open.
						if (this.menus != null
								&& this.menus[m_focus] != null) {
							submenuOpen = true;
						}
					}
				}
			}			
			
			if(labels != null){
				len = labels.length;
			}
			if(len < pageSize){
				pageSize = len;
			}
			v_first = 0;
			v_last = pageSize - 1;
		}
		
		bgColor = Config.theme.getMenuBgColor();
		textColor =  Config.theme.getMenuFontColor();
		selectColor =  Config.theme.getMenuBgFocusColor();
		selectTextColor =   Config.theme.getMenuFontFocusColor();
		arrowColor =   Config.theme.getMenuTriangle();
		borderColor =  Config.theme.getMenuBorder();
	}


	/**
	 * Turns position-based choice on; the argument is not read.
	 */
	public final void setChoiceByPosition(boolean noLimit) {
		choiceByPosition = true;
	}

	/**
	 * This returns false while the focused item has a submenu, so getSelectedId delegates to that
	 * submenu instead.
	 */
	public final boolean isChoiceByPosition() {
		if(menus != null && menus[m_focus] != null){
			return false;
		}
		return choiceByPosition;
	}

	public final void setItems(String[] options, int[] images,
			MenuPanel[] menus) {
		if(options != null){
			len = options.length;
		}else{
			len = 0;
		}
		labels = options;
		if(len > 0){
			int[] bConfig = new int[len];
			for ( int count = 0; count < bConfig.length; count++ ) 
			{
				bConfig[count] = textColor;
			}
		}
		
		this.menus = menus;
	     
	     // v_last is reset to the end of a first page of pageSize items.
	     if(len < pageSize){
	        pageSize = len;
	     }
	     
	     v_last = pageSize - 1;
	}

	public final void paint(Graphics g2) {
		paintMenu(g2, g2.getClipX(), g2.getClipY(), g2.getClipWidth(), g2
				.getClipHeight());
	}

	private void paintMenu(final Graphics g, final int x0, final int y0,
			final int maxwidth, final int maxheight) {
		itemHeight = Config.getFont().getHeight();
		Font f = Config.getFont();
		itemWidth = 0;
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
			     int stringWidth = f.stringWidth(labels[i].toString());
				if (stringWidth > itemWidth) {
					itemWidth = stringWidth;
				}
			}
		}
		// Adds 10 pixels of padding on each side; labels are drawn at left+10.
		itemWidth += 10 + 10;
		int oc = g.getColor();
		// h is the panel's bottom edge, just above the bar, or at altBottom in landscape with soft
		// keys.
		int h = Config.getContentHeight()+Config.getBarHeight()-2;
		if(Config.landscape&&Config.hasSoftKeys){
			h = Config.altBottom-2;
		}
		// For example, itemHeight 20, 7 visible rows and h 300 give t = 300-140-4 = 156.
		int t = h -itemHeight*(v_last-v_first+1)-4;
		// A submenu receives y0 as the middle of the parent's focused item. If its top would fall
		// below that, the whole panel moves up by pTop. For example, t 156 and y0 100 give t 100
		// and h 244.
		int pTop = t-y0;
		if(pTop>0 && y0!=0){
			t -= pTop;
		    h -= pTop;
		}
		int ttop = t+2;
		// An up-arrow row is added above the items, while a down-arrow row lifts the items too so
		// the arrow sits at the bottom.
		if(hasScrollUp()){
			t -=itemHeight;
		}
		if(hasScrollDown()){
			t -=itemHeight;
			ttop -=itemHeight;
		}
		
		int left = x0;
	    
	    // The panel is shifted left to keep its right edge 2 pixels inside the screen.
	    if (x0 + itemWidth > Config.screenWidth)
	    {
	      left = Config.screenWidth - itemWidth - 2;
	    }
	    // These bounds are what contains and the pointer handlers test against.
	    this.left = left;
	    this.top = t;
	    this.right = itemWidth + this.left;
	    this.bottom = h;
	    
		g.setColor(bgColor);
		g.fillRect(left, t, itemWidth, h-t);
		g.setColor(borderColor);
		g.drawRect(left, t, itemWidth, h-t);
		
		int c = 0;
		int cy = 0;
		if (hasScrollUp())
		{
			c = left + itemWidth/2;
		    cy = t + itemHeight/4;
		    // The arrow row is highlighted between a press on it and the release.
		    if(topArrowPressed){
		    	g.setColor(selectColor);
		    	g.fillRect(left+2, t, itemWidth-3, itemHeight);
		    }
		    g.setColor(arrowColor);
			NumberUtil.drawHorizontalArrow(g,true,c, cy, 6);
		}
		
		if (hasScrollDown())
		{
			c = left + itemWidth/2;
		    cy = h - itemHeight/4;
		    if(bottomArrowPressed){
		    	g.setColor(selectColor);
		    	g.fillRect(left+2, h-itemHeight, itemWidth-3, itemHeight);
		    }
		    g.setColor(arrowColor);
		    NumberUtil.drawHorizontalArrow(g,false,c, cy, 6);
		}
		
		int sy = 0;
		int sm = -1;
		for (int cur = v_first; cur <= v_last; cur++) {
			// Records the focused item's y so the open submenu can be placed beside it.
			if (cur == m_focus) {
				if (submenuOpen) {
					sm = m_focus;
					sy = ttop;
				}
			}

			if (cur == m_focus && focus) {
					g.setColor(selectColor);
					g.fillRect(left + 2, ttop, itemWidth - 3, itemHeight);
					g.setColor(selectTextColor);
					g.drawString(labels[cur], left+10, ttop,Graphics.LEFT | Graphics.TOP);

			} else {
				g.setColor(textColor);
				g.drawString(labels[cur], left+10,ttop,Graphics.LEFT | Graphics.TOP);
			}

			MenuPanel mDesc = null;
			if (menus != null) {
				mDesc = menus[cur];
			}

			// Items with a submenu get a side arrow at the right edge.
			if (mDesc != null) {
				g.setColor(arrowColor);
				NumberUtil.drawVerticalArrow(g,false,left+itemWidth-2, ttop+itemHeight/2,5);
			}
			ttop = ttop + itemHeight;
		}

		// open submenu is painted next to the focused item
		if (submenuOpen && sm == m_focus && menus[m_focus] != null) {
			HexinMidlet.GetUI();
			menus[m_focus].paintMenu(g, left + itemWidth, sy + itemHeight/2,
					maxwidth, maxheight);
		}
		g.setColor(oc);
	}

	private boolean hasScrollUp() {
		return (v_first > 0) ? true : false;
	}

	private boolean hasScrollDown() {
		return (v_last < labels.length - 1) ? true : false;
	}

	/**
	 * Handles a key for this panel or forwards it to the focused child. The menu is always
	 * repainted, and the return value says whether the key was consumed.
	 */
	public final boolean handleKey(int key) {
		boolean keyProcessed = false;
		if (Config.keyBack == key || Config.keyBackAlt == key) {
			// Back closes the submenu and returns focus here, then passes the key down so deeper
			// levels close as well.
			if (menus != null && menus[m_focus] != null) {
				submenuOpen = false;
				menus[m_focus].focus = false;
				focus = true;
				keyProcessed = menus[m_focus].handleKey(key);
			} else {
				focus = true;
				keyProcessed = true;
			}
		} else if (Config.keySelect == key || Config.keySelect2 == key) {
			// On an item with a submenu, the first Select opens it, moves focus into it and resets
			// its window. A later Select is forwarded when the child holds focus, or otherwise
			// moves focus into the child. On a leaf item, Select drops this panel's focus.
			if (menus != null && menus[m_focus] != null) {
				if (!submenuOpen) {
					submenuOpen = true;
					focus = false;
					menus[m_focus].focus = true;
					menus[m_focus].reset();
				} else {
					if (!focus) { // 子菜单 (及其下一级) 在用
						keyProcessed = menus[m_focus].handleKey(key);
					} else {
						focus = false;
						menus[m_focus].focus = true;
					}
				}
			} else {
				submenuOpen = false;
				focus = false;
				keyProcessed = true;
			}
		} else  if (Config.keyUp == key) {
			if (menus != null && menus[m_focus] != null && submenuOpen
					&& !focus) {
				menus[m_focus].handleKey(key);
			} else {
				// Moving above v_first slides the window up one row. Moving up from item 0 wraps
				// to the last item: for example, len 10 and pageSize 7 give v_first 3 and v_last
				// 9.
				if (m_focus > 0) {
					m_focus--;

					if (m_focus < v_first) {
						v_first--;
						v_last--;
					}
				} else if (m_focus == 0) {
					m_focus = len - 1;
					v_last = len - 1;
					v_first = (v_last>=pageSize)?(v_last-pageSize+1):0;
				}
			}
	        // After a move, an item with a submenu is shown open but unfocused, so the submenu
	        // acts as a preview.
	        if (menus != null) {
	        	if(menus[m_focus] != null){
	        		submenuOpen = true;
	        		if(focus){
	        			menus[m_focus].focus = false;
	        		}
	        	}
	        }
	        keyProcessed = true;
		} else if (Config.keyDown == key) {
			if (menus != null && menus[m_focus] != null && submenuOpen
					&& !focus) {
				menus[m_focus].handleKey(key);
			} else {
				// Moving past v_last slides the window down. Moving down from the last item wraps
				// to item 0 and the first page.
				if (m_focus < len - 1) {
					m_focus++;

					if (m_focus > v_last) {
						v_last++;
						v_first++;
					}
				} else if (m_focus == len - 1) {
					m_focus = 0;
					v_first = 0;
					v_last = pageSize - 1;
				}
			}
	        if (menus != null) {
	        	if(menus[m_focus] != null){
	        		submenuOpen = true;
	        		if(focus){
	        			menus[m_focus].focus = false;
	        		}
	        	}
	        }
	        keyProcessed = true;
		} else if (Config.keyLeft == key) {
			if (submenuOpen) {
				submenuOpen = false;
				if (menus != null && menus[m_focus] != null) {
					menus[m_focus].focus = false;
				}
				focus = true;
			}
			keyProcessed = true;
		} else if (Config.keyRight == key) {
			if (menus != null && menus[m_focus] != null) {
				submenuOpen = true;
				menus[m_focus].focus = true;
				focus = false;
			}
			keyProcessed = true;
		}
		HexinMidlet.GetUI().repaint();
		return keyProcessed;
	}

	/**
	 * Counts the open child's area as inside, recursively, so taps on nested submenus reach this
	 * panel.
	 */
	public final boolean contains(final int x, final int y) {
		boolean insideMe = super.contains(x, y);
		if ( !insideMe && submenuOpen == true) {
			if (menus != null && menus[m_focus] != null) {
				return menus[m_focus].contains(x, y);
			}
		}
		return insideMe;
	}

	/**
	 * Moves the window a page at a time while keeping its size at pageSize. For example, with len
	 * 10 and pageSize 7, going forward from v_last 6 gives 3 to 9, and going back gives 0 to 6.
	 * m_focus is not moved.
	 */
	private void scrollPage(boolean previous) {
		if (previous) {
			v_first = v_first >= pageSize ? v_first - pageSize
					: 0;
			v_last = v_first + (pageSize - 1);
		} else {
			v_last = v_last + pageSize >= len ? len - 1
					: v_last + pageSize;
			v_first = v_last - (pageSize - 1);
		}
	}


	public final boolean onRelease(int x, int y) {
		
		topArrowPressed = false;
		bottomArrowPressed = false;
		boolean process = false;
		// A tap outside this panel goes to the open child, and this panel takes focus back first.
		if(!super.contains(x,y)) {
			if (menus != null && submenuOpen == true) {
				if(menus[m_focus] != null){
					focus = true;
					process = menus[m_focus].onRelease(x, y);
				}
			}
		}else{
			// With an up arrow, row 0 is the arrow, rows 1 to pageSize are items and pageSize+1 is
			// the down arrow. Without an up arrow, the down arrow is row pageSize.
			int clickedPointer = (y-this.top-2)/itemHeight ;
			
			if(clickedPointer == 0 && hasScrollUp()){
				scrollPage(true);
			}else if(( clickedPointer == pageSize+1 && hasScrollUp() && hasScrollDown())
					|| (clickedPointer == pageSize && !hasScrollUp() && hasScrollDown())){
				scrollPage(false);
			}else{
		         
		         if(this.hasScrollUp()){
		         	clickedPointer --;
		         } 

		         // For example, with an up arrow and v_first 3, tapping row 2 focuses item 4. Taps
		         // past the last item clamp to v_last.
		         m_focus = Math.min(clickedPointer+v_first, v_last);

		         // An item with a submenu opens it, while a leaf item sends Select to the canvas.
		         if (menus != null && menus[m_focus] != null) {
		 				if(!submenuOpen){
		 					handleKey(Config.keySelect);
		 					focus = false;
		 				}
		 		} else {
		 			mc.keyPressed(Config.keySelect);
		 		}
			}
			process = true;
		}

		return process;
	}

	/**
	 * A press only arms the arrow highlight or moves focus, opening a submenu at once. Paging and
	 * leaf actions wait for onRelease.
	 */
	public final boolean onPress(int x, int y) {
		boolean process = false;
		if(!super.contains(x,y)) {
			if (menus != null && submenuOpen==true) {
				if(menus[m_focus] != null){
					focus = false;
					process = menus[m_focus].onPress(x, y);
				}
			}
		}else{
			int clickedPointer = (y-this.top-2)/itemHeight ;
			
			if(clickedPointer == 0 && hasScrollUp()){
				topArrowPressed = true;
			}else if(( clickedPointer == pageSize + 1 && hasScrollUp() && hasScrollDown())
					|| (clickedPointer  == pageSize && !hasScrollUp() && hasScrollDown())){
				bottomArrowPressed = true;
			}else{
		         if(this.hasScrollUp()){
		         	clickedPointer --;
		         }
		         m_focus = Math.min(clickedPointer+v_first, v_last);
		         if (menus != null) {
		  			if (menus[m_focus] != null && !submenuOpen) {
		  					focus = false;
		  					handleKey(Config.keySelect);
		  			}
		         }
			}
			process = true;
		}
		return process;
	}

	/**
	 * Returns m_focus in position mode. Otherwise it delegates to an open submenu, or returns the
	 * focused entry's index into the items array.
	 */
	public final int getSelectedId() {
		if(isChoiceByPosition()){
			return m_focus;
	   }
	   if ( menus != null && submenuOpen==true)
	   {
	     return menus[m_focus].getSelectedId();
	   }
	   return itemIds[m_focus];
	}
	
	public final int getCursor(){
		return m_focus;
	}
	
	public final void reset(){
		 v_first = 0;
	     v_last = pageSize - 1;
	     m_focus = 0;
	}
}
