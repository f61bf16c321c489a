/*
 * A menu page whose content step sends its url through showMessage and always reports content
 * present.
 */
package unnamed;

public final class CustomPage
  extends MenuPage
{
  public String url = "";
  
  public CustomPage()
  {
    this.pageName = "Custom";
  }
  
  public final boolean hasContent()
  {
    showMessage(this.url, false);
    return true;
  }
  
  public final void buildContent() {}
  
  public final void onUpdate() {}
}
