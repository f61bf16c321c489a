/*
 * Builds the search menu page: hasContent adds a body page under the SCID layout, a centred search
 * entry whose selected frame colour is set through the parser's FRMCS attribute, menu borders and
 * a two-row menu list, then leaves the section; buildContent clears the current track.
 */
package unnamed;

public final class SearchPage extends MenuPage {
	public static String entryName = "SearchEntry";
	
	/**
	 * Instantiates a new search page.
	 */
	public SearchPage() {
		this.pageName = "Search";
	}
	
	public final boolean hasContent() {
		PageWidgetParser parser = BasicCanvas.pageParser;
		
		// Set the container
		this.rootView = MenuPage.addBodyPage((LayoutRows)(Widget.getWidgetById("SCID")));
		MenuPage.finishControl(this.rootView);
		
		// Centre the search entry bar horizontally
		int spareWidth = MenuPage.screenWidth - 156;
		// With a 240-pixel screen, spareWidth is 84 and startX is 42; a screen narrower than 156
		// gives a negative start.
		int startX = (spareWidth / 2);	
		parser.applyAttribute(MenuPage.addControl("TEW", entryName, startX, 10, 156, 20, this.rootView, true), "FRMCS", new StringSlice("0xFFE110"));		 	
		MenuPage.finishControl(this.rootView);

		// Add the essential widgets
		MenuPage.addMenuBorders(this.rootView, 40);	       
		
		String labels[] = {"Search By Title","Search By Artist"};
		String pages[] = {"Titles","Artists"};
		boolean rowEnabled[] = {true,true};
		MenuPage.buildMenuList(this.rootView, true, labels, pages, rowEnabled, 0, 42);

		parser.leaveSection(this.rootView);
		return false;
	}	
	
	public final void buildContent() {
		// Clear the current track
		MenuPage.setCurrentTrack(null);
	}
	
	public final void onUpdate() {
	}
	
}
