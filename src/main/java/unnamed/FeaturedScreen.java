package unnamed;

public final class FeaturedScreen extends MenuPage
{
	public final boolean hasContent()
	{
		String[] noTracks;
		boolean[] noFlags;

		/* Show the menu file. */
		showMessage("/getPromoPage.php", false);

		/* Set up the page. */
		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
		finishControl(rootView);
		String metaId = "metaAgent";
		addGroup(metaId, 0, 0, screenWidth, 84, rootView, false);

		addMenuBorders(rootView, 84);
		// One shared empty array is passed for the titles, artists, albums and cover art ids.
		noTracks = new String[0];
		noFlags = new boolean[0];
		// The track list starts at y = 86, two pixels below the border at 84.
		buildTrackList(rootView, metaId, noTracks, noTracks, noTracks, noTracks, "Checkout",
			noFlags, 1, 0, 86);

		/* Add the page. */
		BasicCanvas.pageParser.leaveSection(rootView);

		return(true);
	}

	public final void buildContent()
	{
	}

	public final void onUpdate()
	{
	}

	public FeaturedScreen()
	{
		pageName = "Featured";
	}
}
