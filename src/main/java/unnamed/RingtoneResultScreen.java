/*
 * Shows the page that comes last before the ringtone made for the current track is fetched. When
 * the navigator's current page is "My Ringtones", it shows a short notice and a single download
 * row. Otherwise it shows a longer message and three rows: go back, preview and "Get UR Tone". The
 * buy row's action loads a setRingerEdit URL built from the current track's fields. buildContent
 * restores the preview row's label if that row exists, and onUpdate pauses playback.
 */
package unnamed;

public final class RingtoneResultScreen extends MenuPage
{
	public final boolean hasContent()
	{
		TextBoxWidget descriptionText;
		PageWidgetParser parser;
		int msgHeight = screenHeight - 59;

		parser = BasicCanvas.pageParser;
		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
		finishControl(rootView);

		// Together this gives screenHeight - 62, so a 320-pixel screen gives 258. The box starts
		// at y 5 and ends at 263, exactly where the go-back row begins.
		msgHeight += 2;
		msgHeight -= 5;

		/* Add the description of what you created. In fact, this
		 * will have one of two texts depending on whether this
		 * was from My Ringtones or not. If it's from My Ringtones,
		 * it will be rather blunt.
		 */
		boolean myRingtones = "My Ringtones".equals(FrameworkCanvas.navigator.getCurrentName());

		descriptionText = (TextBoxWidget)addControl("TB", "DOWNLOAD_TEXTBOX", 5, 5,
			screenWidth - 10, msgHeight, rootView, false);

		setTextFonts(descriptionText, myRingtones?
			("You have already created this ringtone for \"" + getCurrentTrack().title + "\" by " + getCurrentTrack().artist) :
			("Congratulations, you have made a ringtone for \"" + getCurrentTrack().title + "\" by " +
				getCurrentTrack().artist + ".\n\n" +
			"Download the ringtone by clicking \"Get UR Tone\". " +
			"Remember, once you click \"Get UR Tone\", you can't make any more changes."), "normal", "");

		// Rows are 18 pixels high and stacked up from the bottom. With a 320-pixel screen, go back
		// is at 263, preview at 281 and buy at 299, ending at 317. The My Ringtones branch places
		// only the buy row at 299, below borders at 297.
		if (myRingtones)
		{
			addMenuBorders(rootView, (screenHeight - 18 - 5));
			addBuyButton((screenHeight - 18 - 5) + 2, "Download Ringtone");
		}
		else
		{
			addMenuBorders(rootView, (screenHeight - 54 - 5));
			addReeditButton((screenHeight - 54 - 5) + 2);
			finishControl(rootView);
			addPreviewButton((screenHeight - 36 - 5) + 2);
			finishControl(rootView);
			addBuyButton((screenHeight - 18 - 5) + 2, "Get UR Tone");
		}

		/* Add the page.
		 */
		parser.leaveSection(rootView);

		return(false);
	}

	public final void buildContent()
	{
		Component preview;

		// The preview row is added only in the branch not taken from My Ringtones, hence the null
		// check.
		if (null != (preview = (Component)Widget.getWidgetById("PREVIEW")))
		{
			((PreviewAgent)Component.agentOf(preview, 305))
				.restoreLabel();
		}
	}

	public final void onUpdate()
	{
		PlaybackControl.getInstance().pausePlayback();
	}

	private void addReeditButton(int y)
	{
		Component reeditButton;

		reeditButton = addTextItem("REEDIT", 0, y, screenWidth, 18,
			rootView, true, "Go Back & Change", "bigWhiteOnBlack",
			"bigBlackOnWhite");
		((TextAgent)Component.agentOf(reeditButton, 301)).setPadding(5);
		((ImageWidget)Component.agentOf(reeditButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(reeditButton, 201)).setDrawMode(2);
		// Choosing this row runs the Back action with an empty argument.
		setAction(reeditButton, "Back", "");
	}

	private void addPreviewButton(int y)
	{
		Component previewButton;

		/* Add the preview row; its preview agent holds the
		 * title and the font settings.
		 */
		previewButton = (Component)addControl("AG", "PREVIEW", 0, y, screenWidth, 18,
			rootView, true);
		((PreviewAgent)Component.agentOf(previewButton, 305)).setTitle("Preview Ringtone");
		((PreviewAgent)Component.agentOf(previewButton, 305)).setFontName("bigWhiteOnBlack");
		((PreviewAgent)Component.agentOf(previewButton, 305)).focusFontName = "bigBlackOnWhite";
		((PreviewAgent)Component.agentOf(previewButton, 305)).setPadding(5);
		((PreviewAgent)Component.agentOf(previewButton, 305)).loaded = true;

		((ImageWidget)Component.agentOf(previewButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(previewButton, 201)).setDrawMode(2);
	}

	/**
	 * Adds the bottom row, whose label is passed in, and sets its action to load the edit URL
	 * built from the current track.
	 */
	private void addBuyButton(int y, String label)
	{
		/* Add a text item that loads the ringtone edit URL.
		 */
		long duration;
		String targetUrl;
		Component buyButton = addTextItem("BUY", 0, y, screenWidth, 18,
			rootView, true, label, "bigWhiteOnBlack", "bigBlackOnWhite");

		((TextAgent)Component.agentOf(buyButton, 301)).setPadding(5);

		((ImageWidget)Component.agentOf(buyButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(buyButton, 201)).setDrawMode(2);

		// The length sent is the larger of the track duration and its window length, e.g. 30000 and
		// 12000 give 30000.
		duration = (getCurrentTrack().durationMs > getCurrentTrack().length?
				getCurrentTrack().durationMs: getCurrentTrack().length);

		// Artist, title, disc and cut are free text and are URL-encoded. Start and length are
		// numbers and are appended as they are.
		targetUrl = "/setRingerEdit.php"
				+ "?artist=" + ServerConfig.urlEncode(getCurrentTrack().artist)
				+ "&title=" + ServerConfig.urlEncode(getCurrentTrack().title)
				+ "&start=" + getCurrentTrack().startTime
				+ "&length=" + duration
				+ "&disc=" + ServerConfig.urlEncode(getCurrentTrack().disc)
				+ "&cut=" + ServerConfig.urlEncode(getCurrentTrack().cut);

		setAction(buyButton, "LoadURL", targetUrl);
	}

	public RingtoneResultScreen()
	{
		// This name is what the navigator reports while this page is current.
		pageName = "Last Chance";
	}
}
