package app;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionButton;
import unnamed.HdInfo;
import unnamed.Rect;
import unnamed.TabBar2;
import unnamed.ValueListener;

final class StockScreen extends KlineCanvas implements ValueListener {
   public static boolean[] itemIsElement;
   public static int[] itemIds;
   private boolean popupVisible = false;
   private byte[] hdData = null;
   private TabBar2 tabBar;
   private HdInfo hdInfo;
   private Vector buttons = new Vector();
   private ActionButton zoomInButton;
   private ActionButton zoomOutButton;
   private ActionButton commentButton;
   private ActionButton l2Button;
   private ActionButton infoButton;
   private ActionButton weekButton;
   private static final int BUTTON_GAP;
   private ActionButton rightsButton;
   private boolean selectPending = false;
   private int downX;
   private int downY;
   private InputPanel inputPanel = null;
   public static String[] itemLabels;
   private static int barPressed;
   private static int barSelected;
   private Command optionCommand = null;
   private Command exitCommand = null;
   private int[][] touchPoints = new int[5][2];
   private short touchCount = 0;

   public StockScreen(Display display) {
      super(display);
      this.hdData = Config.loadHdData();
      this.refreshButtons();
   }

   protected final void sizeChanged(int width, int height) {
      super.sizeChanged(width, height);
      this.onShowChanged(false);
   }

   public final void onShowChanged(boolean shown) {
      if(shown) {
         super.onShowChanged(shown);
      }

      this.refreshButtons();
      if(this.inRealtimeRequest && this.inputPanel != null) {
         int panelHeight = Config.showInputTitle?Config.getContentHeight() + Config.fontHeight + 1:Config.getContentHeight();
         this.inputPanel.setBounds(0, 0, Config.screenWidth, panelHeight);
      }

      if(this.popupVisible && this.tabBar != null) {
         this.tabBar.relayout(100, 20, 135, Config.screenWidth - 20);
      }

      this.repaint();
   }

   private void refreshButtons() {
      if(this.buttons != null) {
         for(int index = 0; index < this.buttons.size(); ++index) {
            this.buttons.elementAt(index);
         }

      }
   }

   public final void initScreen(Display display) {
      this.keyMapEnabled = false;
      Config.touchEnabled = true;
      super.initScreen(display);
   }

   private void rebuildMenu() {
      try {
         Element primary = null;
         Element secondary = null;
         boolean confirmOnly = false;
         boolean needBack = true;
         int count = 0;
         if(!this.readOnly) {
            if(this.primaryId >= 0 && this.primaryId < Config.elements.length) {
               primary = Config.elements[this.primaryId];
               count = 0 + primary.chars.length;
            }

            if(this.secondaryId >= 0 && this.secondaryId < Config.elements.length) {
               secondary = Config.elements[this.secondaryId];
               count += secondary.chars.length;
            }

            if(primary != null) {
               for(int index = 0; index < primary.chars.length; ++index) {
                  Element child = Config.elements[primary.chars[index]];
                  if((child.flags & 150929408) == 134348800) {
                     this.listScreen.setActive(false);
                     this.pageFlags |= 128;
                     break;
                  }
               }
            }
         }

         if(secondary == null && primary == null) {
            ++count;
         }

         if(this.inRealtimeRequest || this.inputMode == '\u0001') {
            count = 2;
            confirmOnly = true;
         }

         if(count == 1 && !this.readOnly && !confirmOnly && this.getCurrentItem() != null) {
            if((this.getCurrentItem().flags & 131072) == 131072) {
               if((this.getCurrentItem().flags & 262144) != 262144) {
                  ++count;
                  confirmOnly = true;
               }
            }
         }

         if(!confirmOnly && this.readOnly && this.inputMode != '\u0001') {
            ++count;
            confirmOnly = true;
         }

         itemLabels = new String[count];
         itemIsElement = new boolean[count];
         itemIds = new int[count];
         int index = 0;
         if(this.inputMode != '\u0001' && !this.inRealtimeRequest && !confirmOnly) {
            if(primary != null) {
               needBack = false;

               for(; index < primary.chars.length; ++index) {
                  Element child;
                  if((child = Config.elements[primary.chars[index]]).text != null && child.text.indexOf("\u8bc4\u7ea7\u53c2\u8003") >= 0) {
                     itemLabels[index] = "\u8bc4\u7ea7";
                  } else {
                     itemLabels[index] = child.text;
                  }

                  itemIsElement[index] = true;
                  itemIds[index] = primary.chars[index];
               }
            }

            if(secondary != null) {
               needBack = false;

               for(int childIndex = 0; childIndex < secondary.chars.length; ++childIndex) {
                  Element child = Config.elements[secondary.chars[childIndex]];
                  itemLabels[index] = child.text;
                  itemIsElement[index] = true;
                  itemIds[index] = secondary.chars[childIndex];
                  ++index;
               }
            }
         } else {
            itemLabels[0] = "\u786e\u5b9a";
            itemIsElement[0] = false;
            ++index;
            itemIds[0] = Config.keyFire;
         }

         if(needBack) {
            if(this.getCurrentItem() != null && this.getCurrentIndex() == (char)HexinMidlet.PGID_MAIN && count == 1) {
               itemLabels[index] = "\u9000\u51fa";
            } else {
               itemLabels[index] = "\u8fd4\u56de";
            }

            itemIsElement[index] = false;
            itemIds[index] = Config.keyBack;
         }
      } catch (Exception e) {
         ;
      }

      if(Config.touchEnabled && Config.touchSystemMenu) {
         this.updateCommands();
      }

   }

   private boolean handleFormTap(int x, int y) {
      if(y >= 0 && y <= Config.titleBarHeight()) {
         return false;
      } else {
         boolean scrolled;
         if(this.hasScrollBar && this.scrollBar != null) {
            int hit;
            if((hit = this.scrollBar.hitTest(x, y)) == 1) {
               if((this.scrollOffset -= Config.fontHeight) < 0) {
                  this.scrollOffset = 0;
               }

               scrolled = true;
            } else if(hit == 2) {
               if((this.scrollOffset += Config.fontHeight) + Config.getContentHeight() > this.contentHeight) {
                  this.scrollOffset = this.contentHeight - Config.getContentHeight() + 5;
               }

               scrolled = true;
            } else {
               scrolled = false;
            }
         } else {
            scrolled = false;
         }

         if(scrolled) {
            this.repaint();
            return true;
         } else {
            int contentY = y + this.scrollOffset;

            for(int index = 0; index < this.itemCount; ++index) {
               try {
                  if(x < this.itemBounds[index][0] || contentY < this.itemBounds[index][1] || x > this.itemBounds[index][0] + this.itemBounds[index][2] || contentY > this.itemBounds[index][1] + this.itemBounds[index][3]) {
                     continue;
                  }

                  switch(0xf0000000 & this.itemTypes[index]) {
                  case ITEM_COMBO:
                     if(this.selectedIndex != index) {
                        this.focusStamp = this.currentStamp;
                        this.selectedIndex = (byte)index;
                     } else if(x < this.itemBounds[index][0] + this.arrowImage.getWidth() && contentY > this.itemBounds[index][1] && contentY < this.itemBounds[index][1] + this.itemBounds[index][3]) {
                        this.pressKey(Config.keyLeft);
                     } else if(x > this.itemBounds[index][0] + this.itemBounds[index][2] - this.arrowImage.getWidth() && contentY > this.itemBounds[index][1] && contentY < this.itemBounds[index][1] + this.itemBounds[index][3]) {
                        this.pressKey(Config.keyRight);
                     }

                     this.selectedIndex = (byte)index;
                     this.ensureVisible(this.selectedIndex);
                     this.repaint();
                     this.serviceRepaints();
                     break;
                  case ITEM_EDIT:
                     Element item;
                     if(Config.restrictEdit && (item = this.getCurrentItem()) != null && item.id == 100 && index == this.focusIndex) {
                        return false;
                     }

                     if(index < this.itemCount && this.hasBits(this.itemTypes[index], ITEM_ENABLED)) {
                        this.layoutItem(this.itemTypes[index], this.itemTexts[index], this.itemBounds[index][0], this.itemBounds[index][1], this.itemBounds[index][2], this.itemBounds[index][3]);
                        // the editable value sits between the first and second line break
                        int firstBreak = this.itemTexts[index].indexOf(10);
                        int secondBreak = this.itemTexts[index].indexOf(10, firstBreak + 1);
                        this.showInputPanel(this.itemTexts[index].substring(firstBreak + 1, secondBreak), this.itemTypes[index] & 255, false);
                        if(this.hasBits(this.itemTypes[index], ITEM_PASSWORD)) {
                           this.inputPanel.setMode(InputPanel.FLAG_HAND_PWD);
                        } else if(this.hasBits(this.itemTypes[index], 512)) {
                           this.inputPanel.setMode(InputPanel.FLAG_HAND_NUM);
                           this.inputPanel.setTypeSwitchable(false);
                        } else if(this.hasBits(this.itemTypes[index], 256)) {
                           this.inputPanel.setMode(InputPanel.FLAG_HAND_MIX);
                           this.inputPanel.setTypeSwitchable(false);
                        } else {
                           this.inputPanel.setMode(InputPanel.FLAG_HAND_MIX);
                        }

                        this.selectedIndex = (byte)index;
                        this.ensureVisible(this.selectedIndex);
                        this.repaint();
                        this.serviceRepaints();
                        return true;
                     }

                     return false;
                  default:
                     continue;
                  }

                  return true;
               } catch (Exception e) {
                  this.showMessage("\u7cfb\u7edf\u63d0\u793a", "\u5f02\u5e38:" + e.toString());
                  return true;
               }
            }

            return false;
         }
      }
   }

   private TabBar2 loadTabBar(int id) {
      if(this.hdInfo != null && this.hdInfo.hdId == id) {
         return this.tabBar;
      } else {
         try {
            this.hdInfo = HdInfo.parse(this.hdData, id);
         } catch (Exception e) {
            this.hdInfo = null;
            this.tabBar = null;
         }

         if(this.hdInfo != null) {
            this.tabBar = new TabBar2(100, 20, 135, Config.screenWidth - 20);
            this.tabBar.setItems(new String[]{this.hdInfo.leftName, this.hdInfo.midName, this.hdInfo.rightName});
            this.tabBar.setSelected(1);
         }

         return this.tabBar;
      }
   }

   protected final void pointerDragged(int x, int y) {
      if(this.inRealtimeRequest && this.inputPanel != null) {
         this.inputPanel.onDrag(x, y);
      } else if(!this.hasBits(this.pageFlags, 8) && !this.inGrailPopup) {
         if(!HexinMidlet.GetMidlet().isShowGrail && !HexinMidlet.GetMidlet().isShowLandmine) {
            if(this.landmineMode && this.landminePanel != null) {
               if(this.landminePanel.contains(x, y)) {
                  this.landminePanel.onDrag(x, y);
               }

            } else if(HexinMidlet.receiveExemplarData && this.exemplarArea != null) {
               if(this.exemplarArea.contains(x, y)) {
                  this.exemplarArea.onDrag(x, y);
               }

            } else if(this.textPopupOpen && this.textPopup != null) {
               if(this.textPopup.contains(x, y)) {
                  this.textPopup.onDrag(x, y);
               }

            } else {
               if(!this.readOnly && y < Config.screenHeight - (Config.barHeight + 1) && y > Config.fontHeight + 1) {
                  if(this.touchCount >= 5) {
                     this.resetTouch();
                  }

                  boolean full = this.touchCount == 4;
                  this.touchPoints[this.touchCount][0] = x;
                  this.touchPoints[this.touchCount][1] = y;
                  ++this.touchCount;
                  if(full) {
                     // direction of the swipe from the first to the fifth sample: 1 right, 2 left, 4 down, 8 up
                     int direction = -1;
                     int dx = this.touchPoints[4][0] - this.touchPoints[0][0];
                     int dy = this.touchPoints[4][1] - this.touchPoints[0][1];
                     int swipe;
                     if(dx * dx + dy * dy >= 10) {
                        if(dx > Math.abs(dy) && dx > 0) {
                           direction = 1;
                        } else if(Math.abs(dx) > Math.abs(dy) && dx < 0) {
                           direction = 2;
                        } else if(dy > Math.abs(dx) && dy > 0) {
                           direction = 4;
                        } else if(Math.abs(dy) > Math.abs(dx) && dy < 0) {
                           direction = 8;
                        }

                        swipe = direction;
                     } else {
                        swipe = 0;
                     }

                     int step = 0;
                     boolean horizontal = false;
                     switch(swipe) {
                     case 1:
                        horizontal = true;
                        ++step;
                        break;
                     case 2:
                        horizontal = true;
                        --step;
                        break;
                     }

                     if(horizontal && this.getCurrentItem() != null && this.loadTabBar(this.getCurrentItem().id) != null) {
                        if(this.popupVisible) {
                           this.tabBar.setSelected(step + this.tabBar.selected());
                        } else {
                           this.popupVisible = true;
                        }

                        this.repaint();
                     }
                  }
               }

               switch(this.pageMode) {
               case 0:
                  if(((ListSelectorScreen)this.listScreen).onDrag(x, y)) {
                     return;
                  }
                  break;
               case 2:
                  if(((TextView)this.scrollScreen).onDrag(x, y)) {
                     return;
                  }
                  break;
               case 4:
                  return;
               }

            }
         } else if(HexinMidlet.GetMidlet().grailInfoBox.contains(x, y)) {
            HexinMidlet.GetMidlet().grailInfoBox.onDrag(x, y);
         }
      }
   }

   protected final void pointerPressed(int x, int y) {
      this.pageFlags &= -3;
      this.pageFlags |= 1;
      this.downX = x;
      this.downY = y;
      if(HexinMidlet.receiveExemplarData) {
         ;
      } else {
         this.resetTouch();
         if(this.inRealtimeRequest) {
            this.inputPanel.onPress(x, y);
            if(!Config.touchEnabled || !Config.touchSystemMenu) {
               this.handleBarPress(x, y);
            }

         } else if(this.hasBits(this.pageFlags, 8)) {
            ;
         } else if(HexinMidlet.hasGrailInfo && x > this.bodyBounds[0] && x < this.bodyBounds[0] + 20 && y > 0 & y < Config.titleBarHeight()) {
            this.keyPressed(Config.keyGrail);
         } else if(!HexinMidlet.GetMidlet().isShowLandmine && !HexinMidlet.GetMidlet().isShowGrail) {
            if(this.landmineMode) {
               int hit;
               if(this.landminePanel != null && (this.landminePanel.hitClose(x, y) || (hit = this.landminePanel.hitButton(x, y)) == 1 || hit == 2)) {
                  this.keyPressed(Config.keyBack);
               }

               this.landminePanel.onPress(x, y);
            } else if(this.textPopupOpen && this.textPopup != null && this.textPopup.contains(x, y)) {
               this.textPopup.onPress(x, y);
            } else if(this.inGrailPopup) {
               if(this.popupMenu.contains(x, y)) {
                  this.popupMenu.onPress(x, y);
               } else {
                  this.inGrailPopup = false;
               }

               if(Config.touchEnabled && Config.touchSystemMenu) {
                  this.updateCommands();
               }

               this.repaint();
            } else if(Config.touchEnabled && Config.touchSystemMenu || !this.handleBarPress(x, y)) {
               if(this.buttons != null) {
                  for(int index = 0; index < this.buttons.size(); ++index) {
                     ActionButton button;
                     if((button = (ActionButton)this.buttons.elementAt(index)) != null && button.isEnabled() && button.contains(x, y)) {
                        button.onPress(x, y);
                        this.repaint(button.left, button.top, button.width(), button.height());
                        return;
                     }
                  }
               }

               switch(this.pageMode) {
               case 0:
                  if(((ListSelectorScreen)this.listScreen).onPress(x, y)) {
                     return;
                  }
                  break;
               case 2:
                  if(((TextView)this.scrollScreen).onPress(x, y)) {
                     return;
                  }
                  break;
               case 4:
                  this.handleFormTap(x, y);
                  return;
               }

            }
         } else {
            if(HexinMidlet.GetMidlet().grailInfoBox.hitClose(x, y)) {
               this.keyPressed(Config.keyBack);
               this.downX = -1000; // the box took this tap: its release is no tap on the page under the box
            }

            int hit;
            if((hit = HexinMidlet.GetMidlet().grailInfoBox.hitButton(x, y)) == 0) {
               HexinMidlet.GetMidlet().grailInfoBox.onPress(x, y);
            } else if(hit == 1) {
               if(HexinMidlet.GetMidlet().isShowLandmine) {
                  if(HexinMidlet.currentLandmineItem != 1) {
                     --HexinMidlet.currentLandmineItem;
                     this.selectLandmine(HexinMidlet.currentLandmineItem);
                  }
               } else if(HexinMidlet.GetMidlet().isShowGrail && HexinMidlet.currentGrailItem != 1) {
                  --HexinMidlet.currentGrailItem;
                  this.selectGrail();
               }
            } else if(hit == 2) {
               if(HexinMidlet.GetMidlet().isShowLandmine) {
                  if(HexinMidlet.currentLandmineItem != HexinMidlet.landmineItemCount) {
                     ++HexinMidlet.currentLandmineItem;
                     this.selectLandmine(HexinMidlet.currentLandmineItem);
                  }
               } else if(HexinMidlet.GetMidlet().isShowGrail && HexinMidlet.currentGrailItem != HexinMidlet.itemCount) {
                  ++HexinMidlet.currentGrailItem;
                  this.selectGrail();
               }
            }

            HexinMidlet.GetMidlet().grailInfoBox.onPress(x, y);
         }
      }
   }

   protected final void pointerReleased(int x, int y) {
      this.resetTouch();
      if(x > 0 && x < 10 && y > 0 && y < 10 && this.getCurrentItem().id == 17) {
         this.showMessage("\u4fe1\u606f\u63d0\u793a", Config.getInfoText());
      } else if(HexinMidlet.receiveExemplarData) {
         if(this.exemplarArea != null && y > this.exemplarArea.top && y < this.exemplarArea.top + (Config.touchEnabled?Config.barHeight:Config.smallBarHeight) && x > this.exemplarArea.left && x < this.exemplarArea.right) {
            if(x < this.exemplarArea.right - (this.exemplarArea.right - this.exemplarArea.left) / 2) {
               super.keyPressed(Config.keyUp);
            } else {
               super.keyPressed(Config.keyDown);
            }
         }

      } else if(this.inRealtimeRequest && this.inputPanel != null) {
         this.inputPanel.onRelease(x, y);
         if(!Config.touchEnabled || !Config.touchSystemMenu) {
            this.handleBarRelease(x, y);
         }

      } else if(!HexinMidlet.GetMidlet().isShowLandmine && !HexinMidlet.GetMidlet().isShowGrail) {
         if(this.landmineMode && this.landminePanel != null && this.landminePanel.contains(x, y)) {
            this.landminePanel.onRelease(x, y);
         } else if(this.textPopupOpen && this.textPopup != null) {
            int hit;
            if(this.textPopup.hitClose(x, y) || (hit = this.textPopup.hitButton(x, y)) == 1 || hit == 2) {
               this.keyPressed(Config.keyBack);
            }

            this.textPopup.onRelease(x, y);
         } else if(this.hasBits(this.pageFlags, 8)) {
            if(x > this.toastBounds[0] && y > this.toastBounds[1] && x < this.toastBounds[0] + this.toastBounds[2] && y < this.toastBounds[1] + this.toastBounds[3]) {
               this.handleKey(Config.keyDown);
               this.repaint();
            }

         } else if(this.inGrailPopup) {
            if(this.popupMenu.contains(x, y)) {
               this.popupMenu.onRelease(x, y);
            } else {
               this.inGrailPopup = false;
            }

            if(Config.touchEnabled && Config.touchSystemMenu) {
               this.updateCommands();
            }

            this.repaint();
         } else if(Config.touchEnabled && Config.touchSystemMenu || !this.handleBarRelease(x, y)) {
            if(this.popupVisible) {
               this.popupVisible = false;
               int target = -1;
               switch(this.tabBar.selected()) {
               case 0:
                  target = Config.pageIndexOf(this.hdInfo.leftId);
                  break;
               case 2:
                  target = Config.pageIndexOf(this.hdInfo.rightId);
                  break;
               }

               if(target > 0) {
                  this.useCommands = true;
                  this.handleKeyCommand((char)target, true);
               }

               this.repaint();
            } else {
               // only a tap that moved at most 10 pixels since the press counts
               int dx = this.downX - x;
               int dy = this.downY - y;
               if(dx * dx + dy * dy <= 100) {
                  if(this.buttons != null) {
                     for(int index = 0; index < this.buttons.size(); ++index) {
                        ActionButton button;
                        if((button = (ActionButton)this.buttons.elementAt(index)) != null && button.isEnabled() && button.contains(x, y)) {
                           button.onRelease(x, y);
                           this.repaint();
                           return;
                        }
                     }
                  }

                  if(!HexinMidlet.GetMidlet().isShowLandmine && !HexinMidlet.GetMidlet().isShowGrail) {
                     if(!this.landmineMode) {
                        switch(this.pageMode) {
                        case 0:
                           if(((ListSelectorScreen)this.listScreen).onRelease(x, y)) {
                              return;
                           }
                           break;
                        case 1:
                           if(this.dragMode) {
                              if(y > this.rowBounds[0] && y < this.rowBounds[1]) {
                                 if(this.crosshairOn && x > this.boxLeft && x < this.boxLeft + this.boxWidth && y > this.boxTop && y < this.boxTop + this.boxHeight) {
                                    this.crosshairOn = false;
                                 } else {
                                    this.crosshairOn = true;
                                    IndicatorChart.cursorIndex = this.indexAtX(x);
                                 }

                                 this.tapPending = false;
                              } else if(y > this.rowBounds[2] && y < this.rowBounds[3]) {
                                 if(this.pageType == 0 && this.sectionId != 19) {
                                    this.cycleTech();
                                 }
                              } else {
                                 this.crosshairOn = false;
                                 this.tapPending = true;
                              }
                           } else if(y > this.rowBounds[0] && y < this.rowBounds[1]) {
                              if(this.crosshairOn && x > this.boxLeft && x < this.boxLeft + this.boxWidth && y > this.boxTop && y < this.boxTop + this.boxHeight) {
                                 this.crosshairOn = false;
                              } else {
                                 this.crosshairOn = true;
                                 IndicatorChart.cursorIndex = this.indexAtX(x);
                              }

                              this.tapPending = false;
                           } else if(y > this.rowBounds[2] && y < this.rowBounds[3]) {
                              if(this.pageType == 0 && this.sectionId != 19) {
                                 this.cycleTech();
                              } else if(this.pageType == 131072) {
                                 this.cycleTech();
                              } else {
                                 this.crosshairOn = true;
                                 this.tapPending = false;
                                 IndicatorChart.cursorIndex = this.indexAtX(x);
                              }
                           } else {
                              this.crosshairOn = false;
                              this.tapPending = true;
                           }

                           if(y > this.rowBounds[0] - 10 && y < this.rowBounds[0] + 10) {
                              long[] marks;
                              if((marks = this.stockData.landmineDates) == null || marks.length == 0) {
                                 return;
                              }

                              if(this.mainChart.chartType != 14 && this.mainChart.chartType != 15) {
                                 if(this.mainChart.chartType == 13) {
                                    long target;
                                    long best = target = this.stockData.records[IndicatorChart.cursorIndex][1];
                                    int nearest = 0;

                                    for(int index = 0; index < marks.length; ++index) {
                                       long distance = Math.abs(target - marks[index]);
                                       if(best > distance) {
                                          best = distance;
                                          nearest = index;
                                       }
                                    }

                                    HexinMidlet.currentLandmineItem = nearest + 1;
                                    this.selectLandmine(HexinMidlet.currentLandmineItem);
                                 }
                              } else {
                                 long target;
                                 long best = target = this.stockData.records[IndicatorChart.cursorIndex][1];
                                 int nearest = 0;

                                 for(int index = 0; index < marks.length; ++index) {
                                    long distance = Math.abs(target - marks[index]);
                                    if(best > distance) {
                                       best = distance;
                                       nearest = index;
                                    }
                                 }

                                 HexinMidlet.currentLandmineItem = nearest + 1;
                                 this.selectLandmine(HexinMidlet.currentLandmineItem);
                              }
                           }

                           this.repaint();
                           return;
                        case 2:
                           if(((TextView)this.scrollScreen).onRelease(x, y)) {
                              return;
                           }
                           break;
                        case 4:
                           return;
                        }
                     }

                  }
               }
            }
         }
      } else {
         HexinMidlet.GetMidlet().grailInfoBox.onRelease(x, y);
      }
   }

   public final void handleKeyCommand(char key, boolean fromMenu) {
      super.handleKeyCommand(key, fromMenu);
      this.rebuildMenu();
   }

   protected final boolean handleBackKey(int key) {
      if(this.inRealtimeRequest) {
         if(key == Config.keyFire) {
            if(this.pageMode == 4) {
               String before = this.inputText.toString();
               this.inputText.setLength(0);
               this.inputRange[0] = 0;
               this.inputRange[1] = 0;
               this.inputText.append(this.inputPanel.getText());
               this.inputRange[1] = this.inputText.length();
               this.commitInput();
               String after;
               if((after = this.inputText.toString()).length() > 0 && !before.equals(after)) {
                  this.selectPending = true;
               }

               if(this.selectPending && this.hasBits(this.itemTypes[this.selectedIndex], ITEM_AUTO_SUBMIT)) {
                  HexinMidlet.SetCtrlTimer(this.selectedIndex);
                  this.selectPending = false;
               }

               HexinMidlet.Cancel(5);
               if(ConfigStore.loaded) {
                  this.saveInputToItem();
               }
            } else {
               String request = "hotkey=" + this.inputPanel.getText() + "\r\n";
               if(this.getCurrentItem() != null && (this.getCurrentItem().depth & 3) == 2) {
                  request = request + "tp=jijin\r\n";
               } else if(this.getCurrentItem() != null && (this.getCurrentItem().depth & 3) == 1) {
                  request = request + "tp=stock\r\n";
               }

               this.showDialog(0x20000 | this.dialogId, request, true);
            }
         }

         this.inRealtimeRequest = false;
         this.rebuildMenu();
         this.repaint();
         this.serviceRepaints();
         return true;
      } else {
         return super.handleBackKey(key);
      }
   }

   public final void afterAction(int action) {
      super.afterAction(action);
      this.rebuildMenu();
   }

   public final synchronized void paint(Graphics graphics) {
      Font oldFont = graphics.getFont();
      graphics.setFont(Config.getFont());
      if(this.inRealtimeRequest) {
         if(Config.checkSizeChanged(this.getWidth(), this.getHeight())) {
            this.onShowChanged(true);
         }

         this.inputPanel.draw(graphics);
      } else {
         super.paint(graphics);
         if(!this.textPopupOpen) {
            if(!Config.hideInfoButton) {
               Element item;
               int kind = ((item = this.getCurrentItem()) == null?0:item.depth) & 3;
               boolean isStock = kind == 1;
               boolean isFund = kind == 2;
               if(this.infoButton == null) {
                  this.infoButton = new ActionButton();
                  this.infoButton.setActionId(6);
                  if(this.buttons != null) {
                     this.buttons.addElement(this.infoButton);
                  }
               }

               String label = Config.stockInfoLabel;
               if(isStock) {
                  label = Config.stockInfoLabel;
               } else if(isFund) {
                  label = Config.fundInfoLabel;
               }

               if(label != null) {
                  this.infoButton.setText(label);
                  int right = Config.screenWidth - 5;
                  int width = Config.charWidth * label.length() + 2;
                  int bottom = Config.fontHeight + 1;
                  this.infoButton.setBounds(0, right - width, bottom + 0, right);
               }

               if(!this.readOnly && (isStock || isFund)) {
                  this.infoButton.setEnabled(true);
               } else {
                  this.infoButton.setEnabled(false);
               }

               if(this.infoButton != null) {
                  this.infoButton.paint(graphics);
               }
            }

            int buttonWidth = Config.charWidth + 4;
            int buttonHeight = Config.fontHeight + 1;
            if(this.rightsButton == null) {
               this.rightsButton = new ActionButton();
               this.rightsButton.setText("\u6743");
               this.rightsButton.setActionId(8);
               if(this.buttons != null) {
                  this.buttons.addElement(this.rightsButton);
               }
            }

            int left;
            int top;
            if(this.infoButton != null) {
               left = this.infoButton.left - BUTTON_GAP - Config.charWidth - 1 - 2;
               top = this.infoButton.top;
            } else {
               left = Config.screenWidth - Config.charWidth * 5 - 5 - 2;
               top = 0;
            }

            this.rightsButton.setBounds(top, left, top + buttonHeight, left + buttonWidth);
            if(!this.readOnly && this.pageMode == 1 && this.sectionId != 19 && this.pageType == 0 && this.stockData != null && (this.stockData.indexTableA != null || this.stockData.indexTableB != null)) {
               this.rightsButton.setEnabled(true);
            } else {
               this.rightsButton.setEnabled(false);
            }

            if(this.rightsButton != null) {
               this.rightsButton.paint(graphics);
            }

            if(this.weekButton == null) {
               int initialLeft = Config.screenWidth - Config.charWidth * 7 - 5 - 2;
               this.weekButton = new ActionButton();
               this.weekButton.setText("\u5468");
               this.weekButton.setActionId(7);
               this.weekButton.setBounds(0, initialLeft, 0 + buttonHeight, initialLeft + buttonWidth);
               if(this.buttons != null) {
                  this.buttons.addElement(this.weekButton);
               }
            }

            if(this.rightsButton != null) {
               left = this.rightsButton.left - BUTTON_GAP - Config.charWidth - 1 - 2;
               top = this.rightsButton.top;
            } else {
               left = Config.screenWidth - Config.charWidth * 7 - 5 - 2;
               top = 0;
            }

            this.weekButton.setBounds(top, left, top + buttonHeight, left + buttonWidth);
            if(!this.readOnly && this.pageMode == 1 && this.pageType == 0) {
               if(!HexinMidlet.IS_LEVEL2_SWITCH_ON && this.sectionId == 40 || this.pendingChar == '\uffff') {
                  this.weekButton.setEnabled(false);
               } else {
                  this.weekButton.setEnabled(true);
               }
            } else {
               this.weekButton.setEnabled(false);
            }

            if(this.weekButton != null) {
               this.weekButton.paint(graphics);
            }

            Rect zoomOutRect = new Rect(Config.screenWidth - Config.charWidth - 5, Config.fontHeight + 1, Config.charWidth + 4, Config.fontHeight + 1);
            if(this.zoomOutButton == null) {
               this.zoomOutButton = new ActionButton("-", zoomOutRect, 3);
               if(this.buttons != null) {
                  this.buttons.addElement(this.zoomOutButton);
               }
            }

            this.zoomOutButton.setBounds(zoomOutRect.getY(), zoomOutRect.getX(), zoomOutRect.getY() + zoomOutRect.getHeight(), zoomOutRect.getX() + zoomOutRect.getWidth());
            if(!this.readOnly && this.pageMode == 1 && this.sectionId != 19 && this.pageType == 0) {
               this.zoomOutButton.setEnabled(true);
            } else {
               this.zoomOutButton.setEnabled(false);
            }

            if(this.zoomOutButton != null) {
               this.zoomOutButton.paint(graphics);
            }

            Rect zoomInRect = new Rect(Config.screenWidth - (Config.charWidth << 1) - 4 - 5, Config.fontHeight + 1, Config.charWidth + 4, Config.fontHeight + 1);
            if(this.zoomInButton == null) {
               this.zoomInButton = new ActionButton("+", zoomInRect, 1);
               if(this.buttons != null) {
                  this.buttons.addElement(this.zoomInButton);
               }
            }

            this.zoomInButton.setBounds(zoomInRect.getY(), zoomInRect.getX(), zoomInRect.getY() + zoomInRect.getHeight(), zoomInRect.getX() + zoomInRect.getWidth());
            if(!this.readOnly && this.pageMode == 1 && this.sectionId != 19 && this.pageType == 0) {
               this.zoomInButton.setEnabled(true);
            } else {
               this.zoomInButton.setEnabled(false);
            }

            if(this.zoomInButton != null) {
               this.zoomInButton.paint(graphics);
            }

            int smallHeight = Config.fontHeight;
            left = Config.screenWidth - Config.getFont().stringWidth("L2\u91ca") - 12;
            top = this.rowBounds[1] + 1;
            if(this.l2Button == null) {
               this.l2Button = new ActionButton();
               this.l2Button.setText("L2");
               this.l2Button.setActionId(5);
               this.l2Button.setBounds(top, left, top + smallHeight, left + buttonWidth);
               this.l2Button.setFillColor(Config.l2Color);
               this.l2Button.setBackColor(0);
               this.l2Button.setTextColor(16711680);
               if(this.buttons != null) {
                  this.buttons.addElement(this.l2Button);
               }
            }

            this.l2Button.setBounds(top, left, top + smallHeight, left + buttonWidth);
            if(!this.readOnly && this.pageMode == 1 && HexinMidlet.IS_LEVEL2_SWITCH_ON && (this.getCurrentItem().id == 45 || this.getCurrentItem().id == 47 || this.getCurrentItem().id == 46 || this.getCurrentItem().id == 48)) {
               this.l2Button.setEnabled(true);
            } else {
               this.l2Button.setEnabled(false);
            }

            if(this.l2Button != null) {
               this.l2Button.paint(graphics);
            }

            if(this.commentButton == null) {
               this.commentButton = new ActionButton();
               this.commentButton.setText("\u91ca");
               this.commentButton.setActionId(4);
               this.commentButton.setFillColor(Config.noteColor);
               this.commentButton.setBackColor(Config.noteColor);
               this.commentButton.setTextColor(8388608);
               if(this.buttons != null) {
                  this.buttons.addElement(this.commentButton);
               }
            }

            if(this.l2Button != null) {
               left = this.l2Button.right + 5 - 3;
               top = this.l2Button.top;
            } else {
               left = Config.screenWidth - Config.charWidth - 8;
               top = this.rowBounds[1] + 1;
            }

            this.commentButton.setBounds(top, left, top + smallHeight, left + buttonWidth);
            if(!this.readOnly && (this.pageMode == 1 && this.sectionId != 19 && this.pageType == 0 || this.selectedElement != null && (this.selectedElement.chartType == 50 || this.selectedElement.chartType == 51) && (this.getCurrentItem().id == 45 || this.getCurrentItem().id == 47))) {
               this.commentButton.setEnabled(true);
            } else {
               this.commentButton.setEnabled(false);
            }

            if(this.commentButton != null) {
               this.commentButton.paint(graphics);
            }

            this.layoutDirty = false;
         }
      }

      if(Config.touchEnabled && this.landmineMode) {
         this.landminePanel.draw(graphics);
      }

      if(Config.touchEnabled && HexinMidlet.receiveExemplarData) {
         this.drawExemplar(graphics);
      }

      if(HexinMidlet.GetMidlet().grailInfoBox != null && (HexinMidlet.GetMidlet().isShowGrail || HexinMidlet.GetMidlet().isShowLandmine)) {
         HexinMidlet.GetMidlet().grailInfoBox.draw(graphics);
      }

      if(this.popupVisible) {
         this.tabBar.paint(graphics);
      }

      if(!Config.touchEnabled || !Config.touchSystemMenu) {
         this.drawTabs(graphics, itemLabels, barSelected, barPressed);
      }

      if(this.hasBits(this.pageFlags, 8)) {
         this.drawOverlay(graphics, this.overlayText);
      }

      graphics.setFont(oldFont);
   }

   public final void onKeyEvent(int action, char key, Element item) {
      super.onKeyEvent(action, key, item);
      this.rebuildMenu();
   }

   private void showInputPanel(String text, int maxLength, boolean withSymbols) {
      int panelHeight = Config.showInputTitle?Config.getContentHeight() + Config.fontHeight + 1:Config.getContentHeight();
      int mode;
      if(withSymbols) {
         mode = InputPanel.FLAG_HAND_SMB;
         InputPanel.symbolsEnabled = true;
      } else {
         mode = InputPanel.FLAG_HAND_MIX;
         InputPanel.symbolsEnabled = false;
      }

      this.inputPanel = new InputPanel(this, 0, 0, Config.screenWidth, panelHeight, mode);
      this.inputPanel.setText(text);
      this.inputPanel.setMaxLength(maxLength);
      this.inRealtimeRequest = true;
      ((StockScreen)HexinMidlet.GetUI()).rebuildMenu();
   }

   private boolean handleBarPress(int x, int y) {
      if(y >= Config.screenHeight - (Config.barHeight + 1) && y <= Config.screenHeight) {
         if(itemLabels == null) {
            this.rebuildMenu();
         }

         if(itemLabels.length <= 0) {
            return true;
         } else {
            if((barSelected = (x - 1) / ((Config.screenWidth - 2) / itemLabels.length)) >= itemLabels.length) {
               return false;
            } else {
               barPressed = 1;
               this.repaint(0, Config.screenHeight - (Config.barHeight + 1), Config.screenWidth, Config.barHeight + 1);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   private boolean handleBarRelease(int x, int y) {
      if(y > Config.screenHeight - (Config.barHeight + 1) && y < Config.screenHeight) {
         if(barPressed == 1) {
            barPressed = 0;
            if(itemLabels == null) {
               this.rebuildMenu();
            }

            if(itemLabels.length <= 0) {
               return true;
            }

            this.handleItemClick(barSelected = (x - 1) / ((Config.screenWidth - 2) / itemLabels.length));
         } else {
            barPressed = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   protected final boolean handleItemClick(int index) {
      if(index >= 0 && index < itemIsElement.length) {
         if(itemIsElement[index]) {
            int id;
            if((id = itemIds[index]) >= 0 && id < Config.elements.length) {
               if(Config.elements[id].id == 9990) {
                  this.inGrailPopup = false;
                  this.keyPressed(Config.keyPageUp);
                  return true;
               }

               if(Config.elements[id].id == 9991) {
                  this.inGrailPopup = false;
                  this.keyPressed(Config.keyPageDown);
                  return true;
               }

               if((!Config.touchEnabled || !Config.touchSystemMenu) && Config.elements[id].getCharCount() > 0) {
                  this.setSelectedItem(id);
                  this.inGrailPopup = true;
                  this.repaint();
                  return true;
               }
            }

            this.useCommands = true;
            Element item;
            if((item = Config.elements[itemIds[index]]) != null && item.id == 4001) {
               this.pageFlags &= -3;
               this.pageFlags |= 1;
               this.inGrailPopup = false;
               if(Config.symbolInput) {
                  this.showInputPanel("", 6, true);
               } else {
                  this.showInputPanel("", 6, false);
               }

               this.repaint();
            } else {
               this.inGrailPopup = false;
               this.handleKeyCommand((char)itemIds[index], true);
            }
         } else {
            this.inGrailPopup = false;
            this.keyPressed(itemIds[index]);
         }

         return true;
      } else {
         return false;
      }
   }

   protected final void updateCommands() {
      if(this.optionCommand != null) {
         this.removeCommand(this.optionCommand);
      }

      if(this.exitCommand != null) {
         this.removeCommand(this.exitCommand);
      }

      String[] labels;
      if((labels = itemLabels) != null && labels.length >= 1) {
         if(labels.length == 1) {
            if(labels[0] != null) {
               this.exitCommand = new Command(labels[0], Command.CANCEL, 2);
               this.addCommand(this.exitCommand);
            }
         } else {
            String backLabel;
            if(labels.length == 2) {
               if(labels[0] != null) {
                  this.optionCommand = new Command(labels[0], Command.OK, 1);
                  this.addCommand(this.optionCommand);
               }

               if(labels[1] != null) {
                  this.exitCommand = new Command(labels[1], Command.CANCEL, 2);
                  this.addCommand(this.exitCommand);
               }
            } else {
               if(this.inGrailPopup) {
                  backLabel = "取消";
               } else {
                  backLabel = "返回";
               }

               this.exitCommand = new Command(backLabel, Command.CANCEL, 2);
               this.optionCommand = new Command("选项", Command.OK, 1);
               this.addCommand(this.exitCommand);
               this.addCommand(this.optionCommand);
            }
         }

         this.setCommandListener(this);
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command != null && displayable != null && itemLabels != null && displayable.equals(this)) {
         switch(command.getCommandType()) {
         case Command.CANCEL:
            if(itemLabels.length > 2) {
               this.keyPressed(Config.keyBack);
            } else if(itemLabels.length == 2) {
               this.handleItemClick(1);
            } else if(itemLabels.length == 1) {
               this.handleItemClick(0);
            }

            this.updateCommands();
            break;
         case Command.OK:
            if(itemLabels.length > 2) {
               if(this.textPopupOpen || this.hasBits(this.pageFlags, 8) || HexinMidlet.receiveExemplarData || HexinMidlet.GetMidlet().isShowLandmine || HexinMidlet.GetMidlet().isShowGrail || this.landmineMode) {
                  return;
               }

               this.inGrailPopup = !this.inGrailPopup;
               if(this.inGrailPopup) {
                  this.popupMenu = new MenuPanel(this, null, 0);
                  this.popupMenu.setChoiceByPosition(true);
                  MenuPanel[] submenus = new MenuPanel[itemIsElement.length];

                  for(int index = 0; index < itemIsElement.length; ++index) {
                     int id;
                     if(itemIsElement[index] && (id = itemIds[index]) >= 0 && id < Config.elements.length && Config.elements[id].id != 9990 && Config.elements[id].id != 9991 && Config.elements[id].getCharCount() > 0) {
                        this.selectedItem = id;
                        if(this.selectedItem > 0 || this.childIds != null) {
                           submenus[index] = new MenuPanel(this, Config.elements, this.selectedItem);
                        }
                     }
                  }

                  this.popupMenu.setItems(itemLabels, null, submenus);
               }

               this.repaint();
            } else if(itemLabels.length == 2) {
               this.handleItemClick(0);
            }

            this.updateCommands();
            return;
         }
      }
   }

   public final void drawTabs(Graphics graphics, String[] labels, int selected, int pressed) {
      if(labels != null) {
         int top = Config.screenHeight - Config.barHeight;
         int width = Config.screenWidth;
         int height = Config.barHeight;
         int count = labels.length;
         int tabWidth = width / count;
         int tabLeft = 0;
         graphics.setColor(0);
         graphics.fillRect(0, top, width, height);

         for(int index = 0; index < count; tabLeft += tabWidth) {
            if(index >= 0 && labels[index] != null && labels[index].length() > 0) {
               graphics.setColor(Config.theme.getButtonBoardColor());
               if(selected == index && pressed != 0) {
                  graphics.setColor(Config.theme.getButtonBoardFocusColor());
               }

               graphics.fillRoundRect(tabLeft, top, tabWidth, height, 8, 8);
               graphics.setColor(Config.theme.getButtonBgColor());
               if(selected == index && pressed != 0) {
                  graphics.setColor(Config.theme.getButtonBgFocusColor());
               }

               graphics.fillRoundRect(tabLeft + 1, top + 1, tabWidth - 2, height - 2, 8, 8);
               graphics.setColor(Config.theme.getButtonFontColor());
               if(selected == index && pressed != 0) {
                  graphics.setColor(Config.theme.getButtonFontFocusColor());
               }

               graphics.drawString(labels[index], tabLeft + tabWidth / 2, top + (height - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
            }

            ++index;
         }

      }
   }

   private void resetTouch() {
      for(int index = 0; index < this.touchPoints.length; ++index) {
         int[] point = this.touchPoints[index];
         this.touchPoints[index][1] = 0;
         point[0] = 0;
      }

      this.touchCount = 0;
   }

   public final ListCtrl createList(int x, int y, int width, int height) {
      return new ListSelectorScreen(0, 0, width, height);
   }

   public final TextArea createTextPanel(int x, int y, int width, int height) {
      return new TextView(0, 0, width, height);
   }

   public final void afterInputAction(int action, char key, String name, String value) {
      super.afterInputAction(action, key, name, value);
      this.rebuildMenu();
      this.repaint();
   }

   public final void onChange(int action) {
      switch(action) {
      case 1:
         this.zoom(true);
         return;
      case 2:
         this.inputPanel.switchType();
         break;
      case 3:
         this.zoom(false);
         return;
      case 4:
         this.landmineMode = true;
         this.loadExplanation(this.sectionId);
         this.repaint();
         return;
      case 5:
         Element item;
         if((item = HexinMidlet.GetUI().getCurrentItem()) != null && item.id == 45 && this.pageType == 131072) {
            ((KlineCanvas)HexinMidlet.GetUI()).switchTech(50);
         }

         if(item != null && item.id == 47 && this.pageType == 131072) {
            ((KlineCanvas)HexinMidlet.GetUI()).switchTech(51);
         }

         if(item != null && item.id == 46 && this.pageType == 0) {
            ((KlineCanvas)HexinMidlet.GetUI()).switchTech(41);
         }

         if(item != null && item.id == 48 && this.pageType == 0) {
            this.showLevel2 = true;
            this.switchByButton = true;
            this.handleKeyCommand(this.targetKey, true);
            return;
         }
         break;
      case 6:
         this.pageFlags &= -3;
         this.pageFlags |= 1;
         if(Config.symbolInput) {
            this.showInputPanel("", 6, true);
            return;
         }

         this.showInputPanel("", 6, false);
         return;
      case 7:
         if(this.pendingChar != '\uffff' && this.sectionId != 19 && this.pageType == 0) {
            this.switchByButton = true;
            this.handleKeyCommand(this.pendingChar, true);
            return;
         }
         break;
      case 8:
         if(this.pageType == 0) {
            int upKey = this.leftAxisFixed?273:272;
            int downKey = this.rightAxisFixed?277:276;
            if(!this.leftAxisFixed && !this.rightAxisFixed) {
               this.sendKeyCode(downKey);
               this.sendKeyCode(upKey);
               return;
            }

            this.sendKeyCode(upKey);
            this.sendKeyCode(downKey);
         }
      }

   }

   static {
      BUTTON_GAP = Config.charWidth / 3;
      barPressed = 0;
      barSelected = -1;
   }
}
