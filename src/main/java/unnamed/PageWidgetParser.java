package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageWidgetParser extends MatrixWidget {
	private static PageWidgetParser instance;
	
	public boolean pendingFocus;
	private Hashtable sectionWidgets;
	private Hashtable sectionImages;
	private Widget headerWidget;
	private Widget footerWidget;
	private Widget navBarWidget;
	
	/**
	 * Instantiates a new page widget.
	 */
	public PageWidgetParser(String url) {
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
		int hexPos = 0;	
		int number = 0;
		if (attribute.equals("FRM")) {
			value.equals("T");
		} else if (attribute.equals("V")) {
			// Configure visibility based on parameter
			self.setVisible(value.equals("T"));
		} else if (attribute.equals("FRMC")) {
			// Numeric values are decimal unless they contain "0x", in which case the digits after
			// it are read as hexadecimal; negative results are ignored.
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setFrameColor(number);
			}
		} else if (attribute.equals("FRMCS")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setSelectedFrameColor(number);
			}
		} else if (attribute.equals("FRMCH")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setUnderlineColor(number);
			}
		} else if (attribute.equals("GRAD")) {
			self.setOrientation(value.asString());
		} else if (attribute.equals("FRMBDC")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setActiveFrameColor(number);
			}
		} else if (attribute.equals("FRMOC")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.touch(number);
			}
		} else if (attribute.equals("SDT")) {
			ToggleGroup.optionsRequested = true;
		} else if (attribute.equals("F")) {
			((ToggleItem)self).selected = !value.equals("F");
		} else if (attribute.equals("CRAD")) {
			self.cornerRadius = Integer.parseInt(value.asString());
		} else if (attribute.equals("J")) {
			self.addAlignment(Integer.parseInt(value.asString()));
		} else if (attribute.equals("PAD")) {
			self.pad = Integer.parseInt(value.asString());
		} else if (attribute.equals("LINESPACE")) {
			// Line spacing
			self.spacing = Integer.parseInt(value.asString());
		} else if (attribute.equals("BC")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setFillColor(number);
			}
		} else if (attribute.equals("BCS")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setSelectedFillColor(number);
			}
		} else if (attribute.equals("BCBD")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setActiveFillColor(number);
			}
		} else if (attribute.equals("GBC")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setFillEndColor(number);
			}
		} else if (attribute.equals("GBCS")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setSelectedFillEndColor(number);
			}
		} else if (attribute.equals("GBCBD")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setActiveFillEndColor(number);
			}
		} else if (attribute.equals("FGC")) {
			if ((hexPos = value.indexOf("0x")) < 0) {
				number = Integer.parseInt(value.asString());
			} else {
				number = Integer.parseInt(value.tail(hexPos + 2).asString(), 16);
			}
			if (number >= 0) {
				self.setFgColor(number);
			}
		} else if (attribute.equals("N")) {
			value.asString();
		} else if (attribute.equals("DELAY")) {
			self.delay = Integer.parseInt(value.asString());
		} else if (attribute.equals("I")) {
			// Local ID of this item
			registerWidget(value.asString(), self);
		} else if (attribute.equals("IID")) {		
			try {
				self.onCommand(value.asString());
			} catch (Exception ex) {
				ErrorLog.logError("PageWidget.parseWidgetData", ex);
			}
			
			String imageId = value.asString();  
			
			// Inside a section the image ID is reserved in the section's table, otherwise in the
			// global image table; an existing entry is left as it is.
			if (null != sectionImages) { 
				if (!sectionImages.containsKey(imageId))
					sectionImages.put(imageId, "body");
			} else {
				if (!Widget.imagesById.containsKey(imageId)) {
					Widget.imagesById.put(imageId, "page");
				}
			}
			
		} else if (attribute.equals("FIID")) {
			value.asString();
			String imageId = value.asString();  
			
			if (null != sectionImages) { 
				if (!sectionImages.containsKey(imageId))
					sectionImages.put(imageId, "body");
			} else {
				if (!Widget.imagesById.containsKey(imageId)) {
					Widget.imagesById.put(imageId, "page");
				}
			}			
		} else if (attribute.equals("BDIID")) {
			value.asString();
			String imageId = value.asString();  
			
			if (null != sectionImages) { 
				if (!sectionImages.containsKey(imageId))
					sectionImages.put(imageId, "body");
			} else {
				if (!Widget.imagesById.containsKey(imageId)) {
					Widget.imagesById.put(imageId, "page");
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
		if(null != this.sectionWidgets) {
			this.sectionWidgets.put(widgetName, widget); 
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
				
			// A row tag is only honoured inside a widget whose kind is not 0, which is treated as
			// a matrix.
			if(elementName.equals("R")) {
				if(self.kind != 0) {
					((MatrixWidget)self).addColumn();
					this.parseWidgets(innerData, self, itemWidth, itemHeight);
				}
				continue;
			} else if(elementName.equals("PFL")) {
				this.pendingFocus = true;
				continue;
			} else if (elementName.equals("S")) {
				// Section size, absolute with an 'x' prefix, otherwise a percentage of the page
				int commaPos = -1;
				if((commaPos = innerData.indexOf(',')) >= 0) {						
					String xPart = null;
					String yPart = null;
					StringSlice innerProp = innerData.subSlice(0, commaPos);
					xPart = innerProp.asString();	
					if (xPart.charAt(0) == 'x') {
						xPart = xPart.substring(1);
						itemWidth = Integer.parseInt(xPart);
					} else {
						// Without the 'x' prefix the number is a percentage: 50 on a 240 wide page
						// gives (50 * 240) / 100 = 120.
						itemWidth = (Integer.parseInt(xPart) * pageWidth) / 100;					
					}
					innerProp = innerData.tail(commaPos+1);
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
				int commaPos = -1;
				if((commaPos = innerData.indexOf(',')) >= 0) {		
					String xPart = null;
					String yPart = null;
					int posX;
					int posY;
					StringSlice innerProp = innerData.subSlice(0, commaPos);
					xPart = innerProp.asString();	
					if (xPart.charAt(0) == 'x') {
						xPart = xPart.substring(1);
						posX = Integer.parseInt(xPart);
					} else {
						posX = (Integer.parseInt(xPart) * pageWidth) / 100;
					}
					innerProp = innerData.tail(commaPos+1);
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
				
				if(3 == lastWidget.kind) {
					// Kind-3 widgets first have their row content rendered into self at self's
					// offset position.
					TemplateWidget.renderRow(innerData, itemWidth, itemHeight, (MatrixWidget)self, self.x + self.offsetX, self.y + self.offsetY);
				}
				
				lastWidget.setOffset(self.x + self.offsetX, self.y + self.offsetY);

				// Entering before the recursive parse means IDs registered by the children land in
				// the section's tables; leaveSection afterwards reconnects the global tables.
				this.enterSection(self);
				this.parseWidgets(innerData, lastWidget, itemWidth, itemHeight);

				switch(lastWidget.kind) {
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
						this.navBarWidget = lastWidget;
					}

					switch (self.kind) {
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
	 * Enters a widget section and connects the section's widget and image tables such that the widget's
	 * children are contained entirely within it.
	 * 
	 * @param self the widget section to enter
	 */
	public final void enterSection(Widget self) {
		// Only kind-2 widgets are sections with their own ID tables.
		if (2 == self.kind) {
			this.sectionWidgets = ((AgentCache)self).sectionWidgetsById;
			this.sectionImages = ((AgentCache)self).sectionImagesById;
		}
	}
	
	/**
	 * Leaves a widget section and disconnects the section's widget and image tables such that references
	 * to elements in the section are no longer matched up.
	 * 
	 * @param self the widget section to leave
	 */
	public final void leaveSection(Widget self) {
		if (self.kind == 2) {
			this.sectionWidgets = null;
			this.sectionImages = null;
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
		
		Widget itemWidget = null;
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
					itemWidget = (Widget)(Widget.widgetsById.get(propValue.asString()));

					if (null == itemWidget) {
						// Widgets not found globally are looked up inside the current body section
						// registered under BDID.
						AgentCache bodySection = (AgentCache)(Widget.widgetsById.get("BDID"));            		
						if(null != bodySection) {
							itemWidget = (Widget)(bodySection.sectionWidgetsById.get(propValue.asString()));
						}
					}        		
				} else if (elementName.equals("DATA")) {
					// Apply the properties
					if (null != itemWidget) {
						this.applyProperties(itemWidget, propValue);
						itemWidget.markDirty(false);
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
	 * @param bufferId the buffer index
	 */
	public final void parseImageItems(StringSlice rawProp, int imagesOffset, int bufferId) {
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
				loadImageItem(propValue, imagesOffset, bufferId);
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
	 * @param bufferId the buffer index
	 */
	private static void loadImageItem(StringSlice data, int imageOffset, int bufferId) {  	
		StringSlice rawImage = data.copy();
		
		String elementName = null;
		String imageName = null;
		
		int itemOffset = 0;
		int itemLength = 0;
		
		while (null != (elementName = TagScanner.readTagName(rawImage))) {
			// Parse the sub-element and store the associated properties
			StringSlice propValue = TagScanner.readTagBody(rawImage, elementName); 
			if (propValue != null && false == propValue.equals("")) { 
				if (elementName.equals("I")) {
					imageName = propValue.asString();
				} else if (elementName.equals("IOFF")) {
					itemOffset = Integer.parseInt(propValue.asString());
				} else if (elementName.equals("ILEN")) {
					itemLength = Integer.parseInt(propValue.asString());
				} else if (elementName.equals("IFUP")) {
					propValue.equals("T");
				}
			}    
		}
		
		// Check for image by this name
		if (null != imageName && false == imageName.equals("")) { 
			// A length of zero or less means the content was removed, so the image is removed from
			// whichever table holds it.
			if (itemLength > 0) {
				try {
					// Reserved global image names get the decoded image, or lose their entry if
					// decoding yields null; other names are stored in the body section only when
					// one exists.
					if(Widget.imagesById.containsKey(imageName)) {
						// Create and save the image
						Image loadedImage = Image.createImage(DataBuffer.getBuffer(bufferId).data, imageOffset + itemOffset, itemLength);
						if(null != loadedImage) {
							Widget.imagesById.put(imageName, loadedImage);
						} else {
							Widget.imagesById.remove(imageName);		    			
						}
					} else {		     		
						AgentCache bodySection = (AgentCache)Widget.getWidgetById("BDID");       		
						if(null != bodySection) {
							Image loadedImage = Image.createImage(DataBuffer.getBuffer(bufferId).data, imageOffset + itemOffset, itemLength);		    		
						
							if(null != loadedImage) {		    		
								bodySection.sectionImagesById.put(imageName, loadedImage);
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
					AgentCache bodySection = (AgentCache)Widget.getWidgetById("BDID");       		
					if(null != bodySection) {
						if(bodySection.sectionImagesById.containsKey(imageName)) {
							bodySection.sectionImagesById.remove(imageName);
						}
					}
				} 
			}
		}
	}

	public final boolean paint(Graphics g, boolean forceRedraw) {
		// Draw the checked child last so that it lies on top
		boolean drawn = false;
		boolean paintFlag = forceRedraw;
				
		if (this.visible == true) {
			if ((forceRedraw == true) || (this.needsRedraw == true)) {
				paintFlag = true;
				this.onPaint(g);
			}
			
			int c = 0;
			for (c = 0; c < this.children.size(); ++c) {
				drawn |= ((Widget)(this.children.elementAt(c))).paint(g, paintFlag);
			}		

			int r = 0;	
			Vector childRow = null;
			Widget checkedChild = null;
			MatrixWidget childItem = null;
			// A checked child is held back and painted after the others so that it lies on top;
			// focused children are not painted here.
			for (c = 0; c < this.columnCount; ++c) {
				childRow = (Vector)(this.columns.elementAt(c));
				for (r = 0; r < childRow.size(); ++r) {
					childItem = (MatrixWidget)(childRow.elementAt(r));
					if (childItem.isChecked()) {
						checkedChild = childItem;
					} else if (childItem.focused == false) {
						// Paint child
						drawn |= childItem.paint(g, paintFlag);
					}
				}
			}
			
			if (null != checkedChild) {
				drawn |= checkedChild.paint(g, paintFlag);
			}

			if(null != this.navBarWidget) {
				// The nav bar widget is repainted whenever anything below it changed.
				drawn |= this.navBarWidget.paint(g, (paintFlag || drawn));
			}
			
			boolean repaintHeader;
			// While an alert is shown the header is not forced to repaint.
			if(!BasicCanvas.isAlertShown()) {
				repaintHeader = paintFlag;
				
				if(ServerConfig.debugEnabled) {
					repaintHeader = repaintHeader || ((ToggleItem)(Widget.widgetsById.get("NBID"))).isChecked();
				}
			} else {
				repaintHeader = false;
			}
			
			// The footer and header are painted last so that they cover the body.
			if(null != this.footerWidget) {
				drawn |= this.footerWidget.paint(g, paintFlag);
			}
			
			if(null != this.headerWidget) {
				drawn |= this.headerWidget.paint(g, repaintHeader);
			}
		}
		
		return drawn;		
	}	
}
