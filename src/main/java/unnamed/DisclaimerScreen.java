/*
 * Shows a data-charges warning with two choices below it. The text box fills the screen above the
 * options. Both option rows run the VarstoreToPage command with 5 as the first value, one row with
 * 0 and one with 1. buildContent writes "1" into record 5 of the variable store. The constructor
 * leaves the page disabled.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class DisclaimerScreen extends MenuPage
{
	public final boolean hasContent()
	{
		TextBoxWidget textBox;

		PageWidgetParser parser = BasicCanvas.pageParser;
		rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
		// Subtracts 36 and 10 from the screen height, so a 320-pixel screen gives 274. The box
		// starts at y 5 and so ends at textHeight + 5, where the borders are drawn.
		int textHeight = screenHeight - 36 - 10;

		/* The text box.
		 */
		textBox = (TextBoxWidget)addControl("TB", "DISCLAIMER_TEXT", 5, 5, screenWidth - 10, textHeight, rootView, false);
		setTextFonts(textBox,
			"THIS PRODUCT WILL USE A LARGE AMOUNT OF DATA AND YOU ARE RESPONSIBLE FOR ALL DATA CHARGES.  " +
			"Northwind Mobile strongly recommends that you subscribe to a StreamPlus data bundle or appropriate unlimited " +
			"Data rate plan for your device IN ADDITION to this purchase.  Please contact customer service at " +
			"611 to confirm/add unlimited plan.", "normal", "");
		finishControl(rootView);

		addMenuBorders(rootView, textHeight + 5);
		// The option list starts 2 pixels below the border line.
		addOptionRows(0, textHeight + 5 + 2);

		/* Add the page.
		 */
		parser.leaveSection(rootView);

		return(false);
	}

	public final void buildContent()
	{
		RecordStore store;

		// The store is opened, written and closed within this one call, so no handle is kept
		// between calls.
		store = VarStore.openStore();
		VarStore.getInstance(store).writeRecord(5, "1".getBytes(), store);
		VarStore.closeStore(store);
	}

	public final void onUpdate()
	{
	}

	/**
	 * Builds the list from y to the screen bottom with two 18-pixel row templates. The focused one
	 * draws menu_select under black-on-white text; the plain one uses white-on-black text. Both
	 * are padded by 5. Each entry names STD_ROW as its template and carries its label and command
	 * as tagged data.
	 */
	private void addOptionRows(int x, int y)
	{
		ListMenu list;
		TemplateWidget templ;
		Component focusedAgent, agent;

		list = (ListMenu)addControl("MLW", "menulist", x, y, screenWidth, screenHeight - y, rootView, true);

		templ = (TemplateWidget)addControl("T", "STD_ROW_F", 0, 0, screenWidth, 18, list, true);
		templ.suppressChaining();
		finishControl(templ);
		focusedAgent = (Component)addControl("AG", "STD_ROW_AGENT_F", 0, 0, screenWidth, 18, templ, true);
		setImageSource(focusedAgent, "menu_select", 2);
		((TextAgent)Component.agentOf(focusedAgent, 301)).setFontName("bigBlackOnWhite");
		((TextAgent)Component.agentOf(focusedAgent, 301)).setPadding(5);

		templ = (TemplateWidget)addControl("T", "STD_ROW", 0, 0, screenWidth, 18, list, true);
		finishControl(templ);
		agent = (Component)addControl("AG", "STD_ROW_AGENT", 0, 0, screenWidth, 18, templ, true);
		((TextAgent)Component.agentOf(agent, 301)).setFontName("bigWhiteOnBlack");
		((TextAgent)Component.agentOf(agent, 301)).setPadding(5);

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
		enabled = false;
	}
}
