package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageWidgetParser extends MatrixWidget {
	private static PageWidgetParser instance;
	
	public boolean pendingFocus;
	private Hashtable localIds;
	private Hashtable bodyIds;
	private Widget headerWidget;
	private Widget footerWidget;
	private Widget nextWidget;
	
	/**
	 * Instantiates a new page widget.
	 */
	public PageWidgetParser(String host) {
		instance = this;
		this.pendingFocus = false;	
	}	
	
	/**
	 * Apply an attribute to the widget.
	 * 
	 * @param self The widget to update.
	 * @param attribute the attribute name
	 * @param value the attribute value
	 * @return true, if the attribute was recognised
	 */
	public final boolean applyAttribute(Widget self, String attribute, StringSlice value) {
		int nameStart = 0;	
		int partStart = 0;
		if (attribute.equals("FRM")) {
			value.equals("T");
		} else if (attribute.equals("V")) {
			// Configure visibility based on parameter
			self.setVisible(value.equals("T"));
		} else if (attribute.equals("FRMC")) {
			// Numeric values are decimal unless they contain "0x", in which case the digits after
			// it are read as hexadecimal; negative results are ignored.
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setWidth(partStart);
			}
		} else if (attribute.equals("FRMCS")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setMaxWidth(partStart);
			}
		} else if (attribute.equals("FRMCH")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setHeight(partStart);
			}
		} else if (attribute.equals("GRAD")) {
			self.setOrientation(value.asString());
		} else if (attribute.equals("FRMBDC")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setMaxHeight(partStart);
			}
		} else if (attribute.equals("FRMOC")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.touch(partStart);
			}
		} else if (attribute.equals("SDT")) {
			ToggleGroup.enabled2 = true;
		} else if (attribute.equals("F")) {
			((ToggleItem)self).selected = !value.equals("F");
		} else if (attribute.equals("CRAD")) {
			self.border = Integer.parseInt(value.asString());
		} else if (attribute.equals("J")) {
			self.addAlignment(Integer.parseInt(value.asString()));
		} else if (attribute.equals("PAD")) {
			self.pad = Integer.parseInt(value.asString());
		} else if (attribute.equals("LINESPACE")) {
			// Line spacing
			self.spacing = Integer.parseInt(value.asString());
		} else if (attribute.equals("BC")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setBottomPad(partStart);
			}
		} else if (attribute.equals("BCS")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setTextColor(partStart);
			}
		} else if (attribute.equals("BCBD")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setBgColor(partStart);
			}
		} else if (attribute.equals("GBC")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setLeftPad(partStart);
			}
		} else if (attribute.equals("GBCS")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setTopPad(partStart);
			}
		} else if (attribute.equals("GBCBD")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setRightPad(partStart);
			}
		} else if (attribute.equals("FGC")) {
			if ((nameStart = value.indexOf("0x")) < 0) {
				partStart = Integer.parseInt(value.asString());
			} else {
				partStart = Integer.parseInt(value.tail(nameStart + 2).asString(), 16);
			}
			if (partStart >= 0) {
				self.setBorderColor(partStart);
			}
		} else if (attribute.equals("N")) {
			value.asString();
		} else if (attribute.equals("DELAY")) {
			self.radius = Integer.parseInt(value.asString());
		} else if (attribute.equals("I")) {
			// Local ID of this item
			registerWidget(value.asString(), self);
		} else if (attribute.equals("IID")) {		
			try {
				self.onCommand(value.asString());
			} catch (Exception ex) {
				ErrorLog.logError("PageWidget.parseWidgetData", ex);
			}
			
			String lookupId = value.asString();  
			
			// Inside a section the image ID is reserved in the section's table, otherwise in the
			// global image table; an existing entry is left as it is.
			if (null != bodyIds) { 
				if (!bodyIds.containsKey(lookupId))
					bodyIds.put(lookupId, "body");
			} else {
				if (!Widget.imagesById.containsKey(lookupId)) {
					Widget.imagesById.put(lookupId, "page");
				}
			}
			
		} else if (attribute.equals("FIID")) {
			value.asString();
			String lookupId = value.asString();  
			
			if (null != bodyIds) { 
				if (!bodyIds.containsKey(lookupId))
					bodyIds.put(lookupId, "body");
			} else {
				if (!Widget.imagesById.containsKey(lookupId)) {
					Widget.imagesById.put(lookupId, "page");
				}
			}			
		} else if (attribute.equals("BDIID")) {
			value.asString();
			String lookupId = value.asString();  
			
			if (null != bodyIds) { 
				if (!bodyIds.containsKey(lookupId))
					bodyIds.put(lookupId, "body");
			} else {
				if (!Widget.imagesById.containsKey(lookupId)) {
					Widget.imagesById.put(lookupId, "page");
				}
			}	
		} else if (attribute.equals("IMMD")) {
			Integer.parseInt(value.asString());
		} else {
			return false;
		}
		return true;
	}	
	
	/**
	 * Registers a widget.
	 * 
	 * @param widgetName The name of the widget to register
	 * @param widget The widget to register
	 */  
	public final void registerWidget(String widgetName, Widget widget) {
		widget.title = widgetName;
		
		// While a section is open, names resolve only within it and never reach the global table.
		if(null != this.localIds) {
			this.localIds.put(widgetName, widget); 
			return;
		}
		Widget.widgetsById.put(widgetName, widget); 
	}		
	
	public final Widget parseWidgets(StringSlice data, Widget self, int pageWidth, int pageHeight) {
		StringSlice rawProp = data.copy();
		int itemWidth = pageWidth;
		int itemHeight = pageHeight;
		Widget lastWidget = null;
		String elementName = null;

		while (null != (elementName = TagScanner.readTagName(rawProp))) {
			// Parse the content within the tag
			StringSlice innerData = TagScanner.readTagBody(rawProp, elementName);
			// Empty bodies are skipped, and any tag that applyAttribute recognises is consumed as
			// an attribute of self rather than created as a child widget.
			if (innerData.isEmpty() == true || true == applyAttribute(self, elementName, innerData)) {
				continue;	
			}
				
			// A row tag is only honoured inside a widget whose depth is not 0, which is treated as
			// a matrix.
			if(elementName.equals("R")) {
				if(self.depth != 0) {
					((MatrixWidget)self).addColumn();
					this.parseWidgets(innerData, self, itemWidth, itemHeight);
				}
				continue;
			} else if(elementName.equals("PFL")) {
				this.pendingFocus = true;
				continue;
			} else if (elementName.equals("S")) {
				// Section size, absolute with an 'x' prefix, otherwise a percentage of the page
				int validPos = -1;
				if((validPos = innerData.indexOf(',')) >= 0) {						
					String xPart = null;
					String yPart = null;
					StringSlice innerProp = innerData.subSlice(0, validPos);
					xPart = innerProp.asString();	
					if (xPart.charAt(0) == 'x') {
						xPart = xPart.substring(1);
						itemWidth = Integer.parseInt(xPart);
					} else {
						// Without the 'x' prefix the number is a percentage: 50 on a 240 wide page
						// gives (50 * 240) / 100 = 120.
						itemWidth = (Integer.parseInt(xPart) * pageWidth) / 100;					
					}
					innerProp = innerData.tail(validPos+1);
					yPart = innerProp.asString(); 
					if (yPart.charAt(0) == 'x') {
						yPart = yPart.substring(1);
						itemHeight = Integer.parseInt(yPart);
					} else {
						itemHeight = (Integer.parseInt(yPart) * pageHeight) / 100;
					}
					// A negative size resets both dimensions to 0 for the remaining siblings and
					// leaves the anchor unchanged.
					if((itemWidth < 0) || (itemHeight < 0)){
						itemWidth = 0;
						itemHeight = 0;
						continue;
					}

					self.setAnchor(itemWidth, itemHeight);
				}
				
				continue;
			} else if (elementName.equals("L")) {
				// Section location, absolute with an 'x' prefix, otherwise a percentage of the page
				int validPos = -1;
				if((validPos = innerData.indexOf(',')) >= 0) {		
					String xPart = null;
					String yPart = null;
					int posX;
					int posY;
					StringSlice innerProp = innerData.subSlice(0, validPos);
					xPart = innerProp.asString();	
					if (xPart.charAt(0) == 'x') {
						xPart = xPart.substring(1);
						posX = Integer.parseInt(xPart);
					} else {
						posX = (Integer.parseInt(xPart) * pageWidth) / 100;
					}
					innerProp = innerData.tail(validPos+1);
					yPart = innerProp.asString(); 
					if (yPart.charAt(0) == 'x') {
						yPart = yPart.substring(1);
						posY = Integer.parseInt(yPart);
					} else {
						posY = (Integer.parseInt(yPart) * pageHeight) / 100;
					}

					self.setPosition(posX, posY);
				}

				continue;				
			}

			if ((lastWidget = WidgetFactory.create(elementName)) != null) {
				
				if(3 == lastWidget.depth) {
					// Depth-3 widgets first have their row content rendered into self at self's
					// offset position.
					TemplateWidget.renderRow(innerData, itemWidth, itemHeight, (MatrixWidget)self, self.x + self.offsetX, self.y + self.offsetY);
				}
				
				lastWidget.setOffset(self.x + self.offsetX, self.y + self.offsetY);

				// Entering before the recursive parse means IDs registered by the children land in
				// the section's tables; leaveSection afterwards reconnects the global tables.
				this.enterSection(self);
				this.parseWidgets(innerData, lastWidget, itemWidth, itemHeight);

				switch(lastWidget.depth) {
				case 0:
					self.addChild(lastWidget);
					break;
				default:
					// Unselected items titled HDID or FTID are held apart and painted by this page
					// instead of being added to self.
					if (((ToggleItem)lastWidget).selected == false) {
						// Header and footer are kept apart and painted by this page
						if((null != lastWidget.title) && (lastWidget.title.equals("HDID"))) {
							this.headerWidget = lastWidget;
							break;
						}
						
						if((null != lastWidget.title) && (lastWidget.title.equals("FTID"))) {
							this.footerWidget = lastWidget;
							break;
						}  
						
						self.addChild(lastWidget);
						break;
					}

					// Selected items are added to self as well; one titled NBID is also kept to be
					// painted after the other children.
					if((null != lastWidget.title) && (lastWidget.title.equals("NBID"))) {
						this.nextWidget = lastWidget;
					}

					switch (self.depth) {
					case 0:
						self.addChild(lastWidget);
						break;
					default:
						((MatrixWidget)self).addChild((MatrixWidget)lastWidget);	
						break;
					}	
					break;
				}		

				this.leaveSection(self);
			}
		}
		return lastWidget;
	}
	
	
	/**
	 * Enters a widget section and connects the local ID table such that the widget's
	 * children are contained entirely within it.
	 * 
	 * @param self the widget section to enter
	 */
	public final void enterSection(Widget self) {
		// Only depth-2 widgets are sections with their own ID tables.
		if (2 == self.depth) {
			this.localIds = ((AgentCache)self).agentsById;
			this.bodyIds = ((AgentCache)self).imagesByName;
		}
	}
	
	/**
	 * Leaves a widget section and disconnects the local ID table such that references
	 * to elements in the section are no longer matched up.
	 * 
	 * @param self the widget section to leave
	 */
	public final void leaveSection(Widget self) {
		if (self.depth == 2) {
			this.localIds = null;
			this.bodyIds = null;
		}
	}	
	
	public final void parseTopLevel(StringSlice data) {
		// Drop empty data
		if (data.isEmpty()) {
			return;
		}
		
		this.parseWidgets(data, this, this.anchorX, this.anchorY);
	}

	public final void parseScopedWidgets(StringSlice data) {
		// Drop empty data
		if (data.isEmpty()) {
			return;
		}

		LayoutRows scopeWidget = (LayoutRows)(Widget.getWidgetById("SCID"));
		if (null != scopeWidget) {
			this.parseWidgets(data, scopeWidget, scopeWidget.anchorX, scopeWidget.anchorY);
		}
	}

	public final void applyProperties(Widget self, StringSlice data) {
		StringSlice rawProp = data.copy();
		StringSlice propValue = null;

		String elementName = null;
		while (null != (elementName = TagScanner.readTagName(rawProp))) {
			// Parse the content within the tag
			propValue = TagScanner.readTagBody(rawProp, elementName);
			if (propValue.isEmpty() == true) {
				continue;
			}
			
			if (elementName.equals("EUR")) {
				propValue.asString();
			} else if (elementName.equals("UUR")) {
				propValue.asString();
			} else if (false == applyAttribute(self, elementName, propValue)) {
				self.setProperty(elementName, propValue.asString());
			}
		}
	}

	/**
	 * Parses a series of 'ITEM' elements. Each item names a widget ('I'), looked up
	 * in the global ID table or else in the body section, and carries the properties
	 * ('DATA') to apply to it.
	 */
	public final void parseItems(StringSlice data) {
		StringSlice rawProp = data.copy();
		StringSlice propValue = null;
		
		Widget bodyImage = null;
		StringSlice rawItemProp = null;

		String elementName = null;
		while (null != (elementName = TagScanner.readTagName(rawProp))) {
			// Parse the content within the tag
			propValue = TagScanner.readTagBody(rawProp, elementName);
			if (propValue.isEmpty() == true) {
				continue;
			}
			
			// Must be 'ITEM' element
			if (false == elementName.equals("ITEM")) {
				continue;
			}

			// Parse item-specific elements
			rawItemProp = propValue.copy();
			while (null != (elementName = TagScanner.readTagName(rawItemProp))) {
				// Parse the content within the tag
				propValue = TagScanner.readTagBody(rawItemProp, elementName);
				
				if (elementName.equals("I")) {
					// Look up the widget by its ID, falling back to the body section
					bodyImage = (Widget)(Widget.widgetsById.get(propValue.asString()));

					if (null == bodyImage) {
						// Widgets not found globally are looked up inside the current body section
						// registered under BDID.
						AgentCache bodyWindow = (AgentCache)(Widget.widgetsById.get("BDID"));            		
						if(null != bodyWindow) {
							bodyImage = (Widget)(bodyWindow.agentsById.get(propValue.asString()));
						}
					}        		
				} else if (elementName.equals("DATA")) {
					// Apply the properties
					if (null != bodyImage) {
						this.applyProperties(bodyImage, propValue);
						bodyImage.markDirty(false);
						continue;
					}
				}
			}   
		}
	}

	/**
	 * Processes a series of 'ITEM' elements, each describing an image stored in a
	 * data buffer.
	 * 
	 * @param rawProp the string containing the item elements
	 * @param imagesOffset the offset of the images within the buffer
	 * @param vectorNumber the buffer index
	 */
	public final void parseImageItems(StringSlice rawProp, int imagesOffset, int vectorNumber) {
		String elementName = null;
		StringSlice propValue = null;
		StringSlice rawPage = rawProp.copy();

		while(null != (elementName = TagScanner.readTagName(rawPage))) {	    
			propValue = TagScanner.readTagBody(rawPage, elementName);
			// Drop empty data
			if (propValue == null || propValue.isEmpty() == true) {
				continue;
			}

			if (elementName.equals("ITEM")) {
				loadImageItem(propValue, imagesOffset, vectorNumber);
			}
		}
	}

	public static void setSection(AgentCache section) {
		if(null == section) {
			return;
		}
		
		LayoutRows scopeWidget = (LayoutRows)(Widget.getWidgetById("SCID"));
		if (null != scopeWidget) {
			scopeWidget.addChild(section);
			// The body entry is replaced so that BDID always names the latest section added.
			Widget.widgetsById.remove("BDID");
			Widget.widgetsById.put("BDID", section);	    
		}
	}

	public static AgentCache takeSection() {
		AgentCache section = null;
		
		LayoutRows scopeWidget = (LayoutRows)(Widget.getWidgetById("SCID"));
		if (null != scopeWidget) {
			// The body entry is dropped only when an item was actually removed from the scope
			// widget.
			section = scopeWidget.removeRowItem();
			if(null != section) {
				Widget.widgetsById.remove("BDID");
			}
		}	
		
		return section;
	}

	public final void updateSection() {
		LayoutRows scopeWidget = (LayoutRows)(Widget.getWidgetById("SCID"));
		if (null != scopeWidget) {
			if(pendingFocus) {
				scopeWidget.focusNext();
				return;
			}
			scopeWidget.moveSelection();
		}
	}

	/**
	 * Loads raw image data described by an 'ITEM' element. The image is created from
	 * the data in the buffer using the given bounds and, if successfully created, is
	 * stored under the item's name. An item without length removes the image.
	 *    
	 * @param data the image meta-data
	 * @param imageOffset the beginning of the image data within the buffer (in bytes)
	 * @param vectorNumber the buffer index
	 */
	private static void loadImageItem(StringSlice data, int imageOffset, int vectorNumber) {  	
		StringSlice rawImage = data.copy();
		
		String elementName = null;
		String imageName = null;
		
		int doffset = 0;
		int dlength = 0;
		
		while (null != (elementName = TagScanner.readTagName(rawImage))) {
			// Parse the sub-element and store the associated properties
			StringSlice propValue = TagScanner.readTagBody(rawImage, elementName); 
			if (propValue != null && false == propValue.equals("")) { 
				if (elementName.equals("I")) {
					imageName = propValue.asString();
				} else if (elementName.equals("IOFF")) {
					doffset = Integer.parseInt(propValue.asString());
				} else if (elementName.equals("ILEN")) {
					dlength = Integer.parseInt(propValue.asString());
				} else if (elementName.equals("IFUP")) {
					propValue.equals("T");
				}
			}    
		}
		
		// Check for image by this name
		if (null != imageName && false == imageName.equals("")) { 
			// A length of zero or less means the content was removed, so the image is removed from
			// whichever table holds it.
			if (dlength > 0) {
				try {
					// Reserved global image names get the decoded image, or lose their entry if
					// decoding yields null; other names are stored in the body section only when
					// one exists.
					if(Widget.imagesById.containsKey(imageName)) {
						// Create and save the image
						Image loadedImage = Image.createImage(DataBuffer.getBuffer(vectorNumber).data, imageOffset + doffset, dlength);
						if(null != loadedImage) {
							Widget.imagesById.put(imageName, loadedImage);
						} else {
							Widget.imagesById.remove(imageName);		    			
						}
					} else {		     		
						AgentCache bodyWindow = (AgentCache)Widget.getWidgetById("BDID");       		
						if(null != bodyWindow) {
							Image loadedImage = Image.createImage(DataBuffer.getBuffer(vectorNumber).data, imageOffset + doffset, dlength);		    		
						
							if(null != loadedImage) {		    		
								bodyWindow.imagesByName.put(imageName, loadedImage);
							} 
						}
					} 		    		
				} catch (Exception ex) {
					ErrorLog.logError("PageWidget.parseImg", ex);
				}
			} else {
				// Removed content - remove image
				if(Widget.imagesById.containsKey(imageName)) {
					Widget.imagesById.remove(imageName);
				} else {		     		
					AgentCache bodyWindow = (AgentCache)Widget.getWidgetById("BDID");       		
					if(null != bodyWindow) {
						if(bodyWindow.imagesByName.containsKey(imageName)) {
							bodyWindow.imagesByName.remove(imageName);
						}
					}
				} 
			}
		}
	}

	public final boolean paint(Graphics g, boolean forceRedraw) {
		// Draw the checked child last so that it lies on top
		boolean bufferudpated = false;
		boolean paintFlag = forceRedraw;
				
		if (this.visible == true) {
			if ((forceRedraw == true) || (this.needsRedraw == true)) {
				paintFlag = true;
				this.onPaint(g);
			}
			
			int c = 0;
			for (c = 0; c < this.children.size(); ++c) {
				bufferudpated |= ((Widget)(this.children.elementAt(c))).paint(g, paintFlag);
			}		

			int r = 0;	
			Vector childCols = null;
			Widget selectedWidget = null;
			MatrixWidget childItem = null;
			// A checked child is held back and painted after the others so that it lies on top;
			// focused children are not painted here.
			for (c = 0; c < this.columnCount; ++c) {
				childCols = (Vector)(this.columns.elementAt(c));
				for (r = 0; r < childCols.size(); ++r) {
					childItem = (MatrixWidget)(childCols.elementAt(r));
					if (childItem.isChecked()) {
						selectedWidget = childItem;
					} else if (childItem.focused == false) {
						// Paint child
						bufferudpated |= childItem.paint(g, paintFlag);
					}
				}
			}
			
			if (null != selectedWidget) {
				bufferudpated |= selectedWidget.paint(g, paintFlag);
			}

			if(null != this.nextWidget) {
				// The next widget is repainted whenever anything below it changed.
				bufferudpated |= this.nextWidget.paint(g, (paintFlag || bufferudpated));
			}
			
			boolean pausePaint;
			// While an alert is shown the header is not forced to repaint.
			if(!BasicCanvas.isAlertShown()) {
				pausePaint = paintFlag;
				
				if(ServerConfig.debugEnabled) {
					pausePaint = pausePaint || ((ToggleItem)(Widget.widgetsById.get("NBID"))).isChecked();
				}
			} else {
				pausePaint = false;
			}
			
			// The footer and header are painted last so that they cover the body.
			if(null != this.footerWidget) {
				bufferudpated |= this.footerWidget.paint(g, paintFlag);
			}
			
			if(null != this.headerWidget) {
				bufferudpated |= this.headerWidget.paint(g, pausePaint);
			}
		}
		
		return bufferudpated;		
	}	
}
