package unnamed;

public final class TitlesPage
  extends MenuPage
{
  public TitlesPage()
  {
    this.pageName = "Titles ";
  }
  
  public final boolean hasContent()
  {
    String str = "";
    // The genre comes from the row's text agent 301; without the row it is empty.
    Component row = (Component)Widget.getWidgetById("STD_ROW_AGENT_F");
    if (row != null)
    {
      str = ServerConfig.urlEncode(((TextAgent)Component.getAgent(row, 301)).text);
    }
    // The request starts before the body is built; the empty arrays leave the list with no tracks.
    showMessage("/getSongList.php?genre=" + str, false);
    this.body = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
    String str1 = "metaAgent";
    // Row 84 high at the top; the track list starts at 86, leaving 2 pixels under the border.
    addGroup(str1, 0, 0, screenWidth, 84, this.body, false);
    addMenuBorders(this.body, 84);
    String[] arrayOfString = new String[0];
    boolean[] arrayOfBoolean = new boolean[0];
    buildTrackList(this.body, str1, arrayOfString, arrayOfString, arrayOfString, arrayOfString, "Checkout", arrayOfBoolean, 3, 0, 86);
    BasicCanvas.connection.renderPage(this.body);
    return true;
  }
  
  public final void buildContent() {}
  
  public final void onUpdate() {}
}
