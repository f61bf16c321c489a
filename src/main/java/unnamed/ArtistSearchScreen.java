/*
 * Runs an artist search with the search page's entry text and lays out the results page: a heading
 * row, borders at y 20 and an empty menu list from y 22, which is then closed into the page
 * parser.
 */
package unnamed;

public final class ArtistSearchScreen extends MenuPage
{
	public final boolean hasContent()
	{
		Widget searchEntry;
		String searchTerm;

		searchEntry = Widget.getWidgetById(SearchPage.entryName);

		// The entry text is URL-encoded because it goes into the query string as the artist value.
		searchTerm = ServerConfig.urlEncode(searchEntry.getText());
		showMessage("/performArtistSearch.php?artist=" + searchTerm, false);

		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));

		addTextItem("ResultsFor", 0, 0, screenWidth, 20, rootView, false, "", "bigWhiteOnBlack", "");
		addMenuBorders(rootView, 20);

		String[] labels = new String[0];
		String[] pages = new String[0];
		boolean[] rowEnabled = new boolean[0];

		buildMenuList(rootView, true, labels, pages, rowEnabled, 0, 22);

		/* Add the page.
		 */
		BasicCanvas.pageParser.leaveSection(rootView);

		return(true);
	}

	public final void buildContent()
	{
	}

	public final void onUpdate()
	{
	}

	public ArtistSearchScreen()
	{
		pageName = "Artists";
	}
}
