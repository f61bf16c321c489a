/*
 * Draws an animated sprite by cutting one frame out of a horizontal image strip on each paint and
 * then advancing the frame index, either looping or bouncing back and forth. onCommand picks the
 * strip, and setProperty sets the frame count and the bounce mode; other keys go to the parent.
 * Without a strip image, the widget box is filled with a solid color instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedImageWidget extends MatrixWidget {
    private String backgroundKey;
    public String stripName;
    public int frameCount;
    public int frameIndex;
    public boolean pingPong;
    public boolean reverse;

    public AnimatedImageWidget() {
        this.alignment = 0;
    }

    public final void onCommand(String name) {
        this.stripName = name;
    }

    /**
     * Restarts at the first frame and moves forward, so a bouncing animation begins its upward run
     * again.
     */
    public final void resetAnimation() {
        this.reverse = false;
        this.frameIndex = 0;
    }

    public final void setProperty(String key, String value) {
        if (key.equals("IMMD")) {
            Integer.parseInt(value);
        } else if (key.equals("NUMANIM")) {
            this.frameCount = Integer.parseInt(value);
        } else if (key.equals("BANDFANIM")) {
            this.pingPong = true;
        } else {
            super.setProperty(key, value);
        }

    }

    public final void onPaint(Graphics g) {
        Image image = Widget.getImageById(backgroundKey);
        if (null != image) {
            g.drawImage(image, this.x + this.offsetX, this.y + this.offsetY, 20);
        }

        image = Widget.getImageById(this.stripName);
        int xPos = this.x + this.offsetX;
        int yPos = this.y + this.offsetY;
        if (null == image) {
            // When no strip is loaded, the area is filled with the fillColor value.
            g.setColor(this.fillColor);
            g.fillRect(xPos, yPos, this.anchorX, this.anchorY);
        } else {
            // Frames are equal slices of the strip width: a 120-pixel strip with NUMANIM 4 gives
            // 30-pixel frames, and frameIndex 2 is read from x = 60.
            int frameWidth = image.getWidth() / this.frameCount;
            // An alignment of -1 draws the frame at the box's top-left (anchor 20 is TOP|LEFT).
            // Any other value moves the anchor point to the matching edge or center, inset by pad
            // at the edges, and passes the same flags to drawRegion so the frame sits around that
            // point.
            if (this.alignment != -1) {
                xPos = this.x + this.offsetX;
                yPos = this.y + this.offsetY;
                if (0 < (this.alignment & Graphics.LEFT)) {
                    xPos += this.pad;
                } else if (0 < (this.alignment & Graphics.HCENTER)) {
                    xPos += this.anchorX / 2;
                } else if (0 < (this.alignment & Graphics.RIGHT)) {
                    xPos += this.anchorX - this.pad;
                }

                if (0 < (this.alignment & Graphics.TOP)) {
                    yPos += this.pad;
                } else if (0 < (this.alignment & Graphics.VCENTER)) {
                    yPos += this.anchorY / 2;
                } else if (0 < (this.alignment & Graphics.BOTTOM)) {
                    yPos += this.anchorY - this.pad;
                }

                g.drawRegion(image, this.frameIndex * frameWidth, 0, frameWidth, image.getHeight(), 0, xPos, yPos, this.alignment);
            } else {
                g.drawRegion(image, this.frameIndex * frameWidth, 0, frameWidth, image.getHeight(), 0, xPos, yPos, 20);
            }
        }

        // Bouncing with four frames shows 0,1,2,3,2,1,0,1,... because stepping past either end
        // jumps to the second-from-end frame and flips direction, so the end frames are not
        // repeated.
        if (this.pingPong) {
            if (this.reverse) {
                --this.frameIndex;
            } else {
                ++this.frameIndex;
            }

            if (this.frameIndex >= this.frameCount) {
                this.reverse = true;
                this.frameIndex = this.frameCount - 2;
            } else if (this.frameIndex < 0) {
                this.reverse = false;
                this.frameIndex = 1;
            }
        } else {
            // Looping wraps to frame 0 after the last frame. The frame advances once per paint, so
            // animation speed follows the repaint rate.
            ++this.frameIndex;
            if (this.frameIndex >= this.frameCount) {
                this.frameIndex = 0;
            }
        }

    }
}
