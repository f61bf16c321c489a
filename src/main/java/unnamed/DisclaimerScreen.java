package unnamed;

import javax.microedition.rms.RecordStore;

public final class DisclaimerScreen extends MenuPage
{
	public final boolean hasContent()
	{
		TextBoxWidget item;

		PageWidgetParser connection = BasicCanvas.connection;
		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
		// Leaves 36 pixels for two 18-pixel option rows plus a 10-pixel margin.
		int textHeight = screenHeight - 36 - 10;

		/* The text box.
		 */
		item = (TextBoxWidget)addControl("TB", "DISCLAIMER_TEXT", 5, 5, screenWidth - 10, textHeight, rootView, false);
		setTextFonts(item,
			"THIS PRODUCT WILL USE A LARGE AMOUNT OF DATA AND YOU ARE RESPONSIBLE FOR ALL DATA CHARGES.  " +
			"Northwind Mobile strongly recommends that you subscribe to a StreamPlus data bundle or appropriate unlimited " +
			"Data rate plan for your device IN ADDITION to this purchase.  Please contact customer service at " +
			"611 to confirm/add unlimited plan.", "normal", "");
		finishControl((MatrixWidget)rootView);

		addMenuBorders(rootView, textHeight + 5);
		// The option list starts 2 pixels below the border drawn at textHeight + 5.
		addOptionRows(0, textHeight + 5 + 2);

		/* Add the page.
		 */
		connection.leaveSection(rootView);

		return(false);
	}

	public final void buildContent()
	{
		RecordStore settings;
		VarStore session;

		// Opening the store is paired with the close below; writeRecord needs the opened store
		// passed in.
		settings = VarStore.openStore();
		(session = VarStore.getInstance(settings)).writeRecord(5, "1".getBytes(), settings);
		VarStore.closeStore(settings);
	}

	public final void onUpdate()
	{
	}

	private void addOptionRows(int x, int y)
	{
		ListMenu list;
		TemplateWidget templ;
		Component agent1, agent2;

		list = (ListMenu)addControl("MLW", "menulist", x, y, screenWidth, screenHeight - y, rootView, true);

		templ = (TemplateWidget)addControl("T", "STD_ROW_F", 0, 0, screenWidth, 18, list, true);
		// Only the focused-row template has chaining suppressed.
		templ.suppressChaining();
		finishControl(templ);
		// The "_F" template and agent give the focused look; the plain pair below gives the
		// unfocused one.
		agent1 = (Component)addControl("AG", "STD_ROW_AGENT_F", 0, 0, screenWidth, 18, templ, true);
		setImageSource(agent1, "menu_select", 2);
		((TextAgent)Component.agentOf(agent1, 301)).setFontName("bigBlackOnWhite");
		((TextAgent)Component.agentOf(agent1, 301)).setPadding(5);

		templ = (TemplateWidget)addControl("T", "STD_ROW", 0, 0, screenWidth, 18, list, true);
		finishControl(templ);
		agent2 = (Component)addControl("AG", "STD_ROW_AGENT", 0, 0, screenWidth, 18, templ, true);
		((TextAgent)Component.agentOf(agent2, 301)).setFontName("bigWhiteOnBlack");
		((TextAgent)Component.agentOf(agent2, 301)).setPadding(5);

		/* Update the menu list.
		 */
		list.addEntry(true, "STD_ROW", new StringSlice(
			"<ITEM><I>STD_ROW_AGENT</I>" +
			"<DATA>" +
			"<TEXT>" +
			"<TX>OK</TX>" +
			"</TEXT>" +
			"<FCMD>" +
			"<CMD>VarstoreToPage</CMD>" +
			"<CMDD>5</CMDD>" +
			"<CMDD>0</CMDD>" +
			"<CMDD>Make-UR-Tones</CMDD>" +
			"</FCMD>" +
			"</DATA>" +
			"</ITEM>"));

		/* Update the menu list.
		 */
		list.addEntry(true, "STD_ROW", new StringSlice(
			"<ITEM><I>STD_ROW_AGENT</I>" +
			"<DATA>" +
			"<TEXT><TX>OK, don't show again</TX></TEXT>" +
			"<FCMD>" +
			"<CMD>VarstoreToPage</CMD>" +
			"<CMDD>5</CMDD>" +
			"<CMDD>1</CMDD>" +
			"<CMDD>Make-UR-Tones</CMDD>" +
			"</FCMD>" +
			"</DATA>" +
			"</ITEM>"));
	}

	public DisclaimerScreen()
	{
		pageName = "WARNING";
		// The page starts disabled.
		enabled = false;
	}
}
