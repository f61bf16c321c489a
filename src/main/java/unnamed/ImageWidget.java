package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A simple, single image display item
 *
 */
public final class ImageWidget extends ListItem {
	public String imageName;
	public String focusImageName;
	public int drawMode;
	public boolean highlighted;

	/**
	 * Instantiates a new image widget.
	 *
	 * @param title the item title
	 */
	public ImageWidget(String title) {
		super(title);
		this.drawMode = 1;
		this.highlighted = false;
		this.typeId = 201;
		this.enabled = true;
	}
	
	/**
	 * Sets the attribute.
	 *
	 * @param attribute the attribute
	 * @param value the value
	 */
	public final void setAttribute(String attribute, String value) {
		if(attribute.equals("IID")) {
			this.imageName = value;			
			return;
		}
		if(attribute.equals("FIID")) {
			this.focusImageName = value;			
			return;
		}
		if(attribute.equals("IMMD")) {
			this.setDrawMode(Integer.parseInt(value));			
		}
	}
	
	/**
	 * Set the image draw mode.
	 *
	 * @param mode the image draw mode
	 */  
	public final void setDrawMode(int mode) {
		// A repaint is only requested when the mode actually changes.
		if(mode != this.drawMode) {
			// Draw mode changed - the page needs repainting
			BasicCanvas.pageParser.markDirty(false);	
		}
		 
		this.drawMode = mode;
	}

	public final void paint(Graphics g, int listX, int listY, int width, int height, boolean focus) {
		Image image = null;
				
		if(focus==true && null !=this.focusImageName) {
			image = Widget.getImageById(this.focusImageName);
		} else if(null != this.imageName) {
			image = Widget.getImageById(this.imageName);
		}
		
		// Abort if no image is present
		if (null == image) {
			return;
		}
		
		int c = 0;
		int r = 0;
		
		switch(this.drawMode) {
		case 1:
			// Draw once at the item's position
			g.drawImage(image, listX, listY, Graphics.TOP|Graphics.LEFT);
			return;
		case 2:
			{
				// Tile the image over the item's area
				int imgWidth = image.getWidth();
				int imgHeight = image.getHeight();
				// The image is tiled from the item's top-left in steps of its own size; the last
				// tiles may extend past the item's area and are clipped by the graphics.
				for(r = listY; r < (listY + height); r+=imgHeight) {
					for(c = listX; c < (listX + width); c+=imgWidth) {
						g.drawImage(image, c, r, Graphics.TOP|Graphics.LEFT);
					}
				}
				return;
			}
		case 3:
			return;
		case 4:
			// Draw the part of the image that fits the item's area; a smaller image is drawn whole
			g.drawRegion(image, 0, 0, Math.min(width, image.getWidth()), Math.min(height, image.getHeight()), Sprite.TRANS_NONE, listX, listY, Graphics.TOP|Graphics.LEFT);
			break;
		default:
			break;
		}
	}	

	public final boolean handleKey(int key) {
		return false;
	}	

	public final boolean handleKeyEvent(int key) {
		return false;
	}

	public final void setSelected(boolean selected) {
		// Only a change in highlight marks the page dirty, so repeated calls cause no redraw.
		if(selected != this.highlighted) {
			// Highlight changed - the page needs repainting
			BasicCanvas.pageParser.markDirty(true);	
			this.highlighted = selected; 
		}
	}
	
}
