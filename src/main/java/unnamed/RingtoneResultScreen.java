package unnamed;

public final class RingtoneResultScreen extends MenuPage
{
	public final boolean hasContent()
	{
		TextBoxWidget buyText;
		PageWidgetParser connection;
		// msgHeight is not used after this; the text box height is the net of 59 - 2 + 5 = 62
		// pixels less than the screen.
		int msgHeight = screenHeight - 59;

		connection = BasicCanvas.pageParser;
		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
		finishControl((MatrixWidget)rootView);

		msgHeight += 2;
		msgHeight -= 5;

		/* Add the description of what you created. In fact, this
		 * will have one of two texts depending on whether this
		 * was from My Ringtones or not. If it's from My Ringtones,
		 * it will be rather blunt.
		 */
		boolean myRingtones = "My Ringtones".equals(FrameworkCanvas.navigator.getCurrentName());

		buyText = (TextBoxWidget)addControl("TB", "DOWNLOAD_TEXTBOX", 5, 5,
			screenWidth - 10, msgHeight, rootView, false);

		setTextFonts(buyText, myRingtones?
			("You have already created this ringtone for \"" + getCurrentTrack().title + "\" by " + getCurrentTrack().artist) :
			("Congratulations, you have made a ringtone for \"" + getCurrentTrack().title + "\" by " +
				getCurrentTrack().artist + ".\n\n" +
			"Download the ringtone by clicking \"Get UR Tone\". " +
			"Remember, once you click \"Get UR Tone\", you can't make any more changes."), "normal", "");

		if (myRingtones)
		{
			// One 18-pixel button row plus 5 pixels sits below the border.
			addMenuBorders(rootView, (screenHeight - 18 - 5));
			addBuyButton((screenHeight - 18 - 5) + 2, "Download Ringtone");
		}
		else
		{
			// Three 18-pixel rows (54) sit below the border: re-edit, preview and buy, each 18
			// pixels lower than the one before.
			addMenuBorders(rootView, (screenHeight - 54 - 5));
			addReeditButtons((screenHeight - 54 - 5) + 2);
			finishControl((MatrixWidget)rootView);
			addPreviewButton((screenHeight - 36 - 5) + 2);
			finishControl((MatrixWidget)rootView);
			addBuyButton((screenHeight - 18 - 5) + 2, "Get UR Tone");
		}

		/* Add the page.
		 */
		connection.leaveSection(rootView);

		return(false);
	}

	public final void buildContent()
	{
		Component buyButton;

		if (null != (buyButton = (Component)Widget.getWidgetById("PREVIEW")))
		{
			((ListingPage)Component.agentOf(buyButton, 305))
				.restoreLabel();
		}
	}

	public final void onUpdate()
	{
		PlaybackControl wavControl;

		wavControl = PlaybackControl.getInstance();
		// Leaving the page stops any preview that is playing.
		wavControl.pausePlayback();
	}

	private void addReeditButtons(int y)
	{
		Component buyButton;

		buyButton = addTextItem("REEDIT", 0, y, screenWidth, 18,
			rootView, true, "Go Back & Change", "bigWhiteOnBlack",
			"bigBlackOnWhite");
		((TextAgent)Component.agentOf(buyButton, 301)).setPadding(5);
		((ImageWidget)Component.agentOf(buyButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(buyButton, 201)).setDrawMode(2);
		setTrackFields(buyButton, "Back", "");
	}

	private void addPreviewButton(int y)
	{
		Component buyButton;

		/* Add the preview row; its listing agent holds the
		 * title and the font settings.
		 */
		buyButton = (Component)addControl("AG", "PREVIEW", 0, y, screenWidth, 18,
			rootView, true);
		((ListingPage)Component.agentOf(buyButton, 305)).setTitle("Preview Ringtone");
		((ListingPage)Component.agentOf(buyButton, 305)).setFontName("bigWhiteOnBlack");
		((ListingPage)Component.agentOf(buyButton, 305)).overrideFontName = "bigBlackOnWhite";
		((ListingPage)Component.agentOf(buyButton, 305)).setPadding(5);
		((ListingPage)Component.agentOf(buyButton, 305)).loading = true;

		((ImageWidget)Component.agentOf(buyButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(buyButton, 201)).setDrawMode(2);
	}

	private void addBuyButton(int y, String buttonKey)
	{
		/* Add a text item that loads the ringtone edit URL.
		 */
		long duration;
		String targetUrl;
		Component buyButton = addTextItem("BUY", 0, y, screenWidth, 18,
			rootView, true, buttonKey, "bigWhiteOnBlack", "bigBlackOnWhite");

		((TextAgent)Component.agentOf(buyButton, 301)).setPadding(5);

		((ImageWidget)Component.agentOf(buyButton, 201)).focusImageName = "menu_select";
		((ImageWidget)Component.agentOf(buyButton, 201)).setDrawMode(2);

		// The length sent is the larger of the track duration and the end time, e.g. 30000 and
		// 12000 give 30000.
		duration = (getCurrentTrack().durationMs > getCurrentTrack().endTime?
				getCurrentTrack().durationMs: getCurrentTrack().endTime);

		targetUrl = "/setRingerEdit.php"
				+ "?artist=" + ServerConfig.urlEncode(getCurrentTrack().artist)
				+ "&title=" + ServerConfig.urlEncode(getCurrentTrack().title)
				+ "&start=" + getCurrentTrack().startTime
				+ "&length=" + duration
				+ "&disc=" + ServerConfig.urlEncode(getCurrentTrack().sourceUrl)
				+ "&cut=" + ServerConfig.urlEncode(getCurrentTrack().mediaUrl);

		setTrackFields(buyButton, "LoadURL", targetUrl);
	}

	public RingtoneResultScreen()
	{
		pageName = "Last Chance";
	}
}
