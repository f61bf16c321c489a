/*
 * Builds the titles page: it requests the song list for the genre text in a row agent, then lays
 * out a body with an 84-pixel group, menu borders and an empty track list before leaving that
 * section.
 */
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
    String genre = "";
    Component row = (Component)Widget.getWidgetById("STD_ROW_AGENT_F");
    if (row != null)
    {
      // Without that row the genre stays empty, so the request ends in "genre=".
      genre = ServerConfig.urlEncode(((TextAgent)Component.agentOf(row, 301)).text);
    }
    showMessage("/getSongList.php?genre=" + genre, false);
    this.rootView = addBodyPage((LayoutRows)Widget.getWidgetById("SCID"));
    String metaId = "metaAgent";
    addGroup(metaId, 0, 0, screenWidth, 84, this.rootView, false);
    addMenuBorders(this.rootView, 84);
    String[] noTracks = new String[0];
    boolean[] noFlags = new boolean[0];
    buildTrackList(this.rootView, metaId, noTracks, noTracks, noTracks, noTracks, "Checkout", noFlags, 3, 0, 86);
    BasicCanvas.pageParser.leaveSection(this.rootView);
    return true;
  }
  
  public final void buildContent() {}
  
  public final void onUpdate() {}
}
