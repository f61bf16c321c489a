/*
 * List item that paints the current track: it copies the part of BasicCanvas.instance.buffer
 * behind it as a background, draws the cover art over an offset shadow and writes title, artist
 * and album in shadowed text to the right of the cover. Track data is fetched from
 * MenuPage.getCurrentTrack() on each paint; attributes and keys are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackMetaAgent extends ListItem
{
    /**
     * Cached background slice, refreshed only while Widget.forceRedraw is set and the item
     * overlaps the buffer.
     */
    public Image backgroundCopy;

    /**
     * An agent of type 304.
     */
    public TrackMetaAgent()
    {
        super("");
        typeId = 304;
        enabled = true;
    }
    
    public final void setAttribute(String name, String value)
    {
    }
    
    public final void paint(Graphics canvas, int left, int top, int w, int h, boolean selected)
    {
        try
        {
            Image background;
            // copy the visible part of the background image behind this item
            if (Widget.forceRedraw && (background = BasicCanvas.instance.buffer) != null
                    && left + w >= 0 && left < background.getWidth() && top + h >= 0
                    && top < background.getHeight())
            {
                // Clips the copy region to the image; e.g. left -10 copies w - 10 pixels from x 0,
                // drawn at x 0. The result is cached and drawn even when the next copy is skipped.
                backgroundCopy = Image.createImage(background, left < 0 ? 0 : left, top < 0 ? 0 : top,
                        Math.min(left + w, background.getWidth()) - (left < 0 ? 0 : left),
                        Math.min(top + h, background.getHeight()) - (top < 0 ? 0 : top), 0);
            }
            // Drawn at the clipped origin, so it lines up with the place it was copied from.
            if (backgroundCopy != null)
                canvas.drawImage(backgroundCopy, left < 0 ? 0 : left, top < 0 ? 0 : top, 20);
        }
        catch (Exception e)
        {
            ErrorLog.logError("TrackMetaAgent.paint", e);
        }
        TrackDataObj track;
        // Without a current track only the background is painted.
        if ((track = MenuPage.getCurrentTrack()) == null)
            return;
        Image cover = track.getCoverArt();
        String title = track.title;
        String artist = track.artist;
        String album = track.album;
        try
        {
            if (cover != null)
            {
                int pixelCount;
                // The shadow array matches the cover's pixel count and is drawn with alpha
                // processing 4 pixels right and down of the cover, which then covers most of it.
                int[] shadow = new int[pixelCount = cover.getWidth() * cover.getHeight()];
                // half transparent black drop shadow
                for (int p = 0; p < pixelCount; p++)
                    shadow[p] = Integer.MIN_VALUE;
                canvas.drawRGB(shadow, 0, cover.getWidth(), left + 16, top + 16, cover.getWidth(), cover.getHeight(), true);
                canvas.drawImage(cover, left + 12, top + 12, 20);
            }
        }
        catch (Exception e)
        {
            ErrorLog.logError("TrackMetaAgent.paint() unable to paint cover art. ", e);
        }
        // Text starts at x 84, not offset by left, and each line is truncated to w - 84 pixels.
        int textWidth = w - 84;
        // Four fonts are created on every paint.
        SystemFont whiteText = new SystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 16777215);
        SystemFont blackText = new SystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0);
        SystemFont whiteBoldText = new SystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, 16777215);
        SystemFont blackBoldText = new SystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, 0);
        try
        {
            // black shadow one pixel offset, then the white text on top
            blackBoldText.drawString(canvas, blackBoldText.truncateText(title, textWidth), 85, 1 + top + 12 + blackText.getHeight() * 0, 20);
            // Title at top + 12, artist and album at top + 17 plus one and two line heights; with
            // a 14-pixel font they land 12, 31 and 45 below top.
            blackText.drawString(canvas, blackText.truncateText(artist, textWidth), 85, 1 + top + 17 + blackText.getHeight() * 1, 20);
            blackText.drawString(canvas, blackText.truncateText(album, textWidth), 85, 1 + top + 17 + blackText.getHeight() * 2, 20);
            whiteBoldText.drawString(canvas, whiteBoldText.truncateText(title, textWidth), 84, top + 12 + whiteText.getHeight() * 0, 20);
            whiteText.drawString(canvas, whiteText.truncateText(artist, textWidth), 84, top + 17 + whiteText.getHeight() * 1, 20);
            whiteText.drawString(canvas, whiteText.truncateText(album, textWidth), 84, top + 17 + whiteText.getHeight() * 2, 20);
        }
        catch (Exception e)
        {
            ErrorLog.logError("TrackMetaAgent.paint() unable to paint meta text. ", e);
        }
    }
    
    /**
     * Both key handlers return false for every key.
     */
    public final boolean handleKey(int key)
    {
        return false;
    }
    
    public final boolean handleKeyEvent(int key)
    {
        return false;
    }
}
