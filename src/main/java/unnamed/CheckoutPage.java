/*
 * Builds the ringtone checkout screen in one of three states: not a subscriber, a subscriber with
 * credits left, or a subscriber with none. The state comes from getFinished() and
 * getCurrentIndex(). hasContent lays out a header group, two credit text lines, the menu borders,
 * a buy button and a preview button, in that vertical order. buildContent later fills in the two
 * credit lines and resets the preview label. getActionLabel and addBuyButton split the three
 * states the same way, so the button's label and its action always match.
 */
package unnamed;

/**
 * The ringtone checkout page where users are asked to click-to-purchase.
 * <p>
 * Its appearance depends on whether the user is a subscriber and, if so,
 * on whether ringtone credits remain.
 */

public final class CheckoutPage extends MenuPage {

  // Constructors --------------------------------------------------------------------------------------------------

  public CheckoutPage() {
    // Matches the "Checkout" target that SearchResultsPage passes to buildTrackList.
    this.pageName = "Checkout";
  }

  // Static functions ----------------------------------------------------------------------------------------------

  private static String getCreditText() {
      // For a subscriber with getCurrentIndex() of 3 this yields "Your 3 ringtone credits", and
      // with 1 it yields "Your 1 ringtone credit". With 0 it yields "0 credits until " plus the
      // track title.
      String value = null;
    if (!getFinished()) {
        value = "You are not a subscriber.";
    } else {
        if (getCurrentIndex() > 0) {
            String suffix = "s";
            if ( getCurrentIndex() == 1) {
                suffix = "";
            }
            value ="Your " + getCurrentIndex() + " " + "ringtone" + " credit";
            return value + suffix;
        } else {
            value ="0 credits until " + getTrackTitle() + ".";
            return value;
        }

    }
      // Reached only for a non-subscriber, because both subscriber branches return early.
      return value;
  }

  /**
   * Supplies the second credit line, which continues the first. For example, "Your 3 ringtone
   * credits" is followed by "will expire on …". It is empty for a non-subscriber.
   */
  private static String getExpiryText() {
      String value = null;
      if (!getFinished()) {
          value = "";
      } else {
          if (getCurrentIndex() > 0) {
              value ="will expire on " + getTrackTitle() + ".";
          } else {
              value ="Buy a ringtone for " + getCurrentLabel() + ".";
          }

      }
      return value;
  }

  private static String getActionLabel() {
      String value = null;

      // The same three-way test as addBuyButton, so that "Subscribe", "Make this ringtone" and
      // "Buy now" each label the matching action.
      value = (!getFinished()) ? "Subscribe" : (getCurrentIndex() > 0) ? "Make this ringtone" : "Buy now";

      return value;
  }



  // Instance functions --------------------------------------------------------------------------------------------

  public final void onUpdate() {
    // Stops any playing preview while the checkout page is shown.
    PlaybackControl.getInstance().pausePlayback();
  }

  /**
   * CREDIT1 and CREDIT2 must already exist from hasContent, or the agentOf and markDirty calls fail on
   * null.
   */
  public final void buildContent() {

      // Reset the preview button if it's there
      Component preview = (Component)Widget.getWidgetById("PREVIEW");
      // The preview button only exists once hasContent has added it, so a missing button is
      // skipped.
      if (preview != null) {
          ((PreviewAgent) Component.agentOf(preview, 305)).restoreLabel();
      }
      // Set the credit texts
      Component creditLine = (Component)Widget.getWidgetById("CREDIT1");
      ((TextAgent)Component.agentOf(creditLine, 301)).setText(getCreditText());
      // Flags this line for redraw without forcing a redraw of the whole screen.
      creditLine.markDirty(false);
      creditLine = (Component)Widget.getWidgetById("CREDIT2");
      ((TextAgent)Component.agentOf(creditLine, 301)).setText(getExpiryText());
      creditLine.markDirty(false);
  }

  public final boolean hasContent() {
    // Gets the parser so that the section opened by addBodyPage can be closed with leaveSection at
    // the end.
    PageWidgetParser parser = BasicCanvas.pageParser;
    rootView = addBodyPage((LayoutRows) Widget.getWidgetById("SCID"));

    // HEADER Section of Checkout Page that appears -------------------------------------------------------------------
    addGroup("metaAgent", 0, 0, screenWidth, 84, rootView, false);

    // The credit lines stack directly under the 84-pixel header: CREDIT1 covers y 89 to 103 and
    // CREDIT2 covers y 104 to 118.
    Component creditLine1 = addTextItem("CREDIT1", 0, 89, screenWidth, 15, rootView, false,
                "", "big", "");
    ((TextAgent) Component.agentOf(creditLine1, 301)).setAnchor(3);
    Component creditLine2 = addTextItem("CREDIT2", 0, 104, screenWidth, 15, rootView, false,
                "", "big", "");
    ((TextAgent) Component.agentOf(creditLine2, 301)).setAnchor(3);
    finishControl(rootView);
    // The borders start 46 pixels above the bottom of the screen. The buy and preview buttons are
    // placed inside that band.
    addMenuBorders(rootView, screenHeight - 36 - 10);

    addBuyButton();
    finishControl(rootView);
    addPreviewButton();
    parser.leaveSection(rootView);
    // Returns false, whereas MoveWindowPage and SearchResultsPage return true.
    return false;
  }

  // Internal functions
  private void addBuyButton() {
      int actionItemHeight = 18;
      // Sits 2 pixels below the border line. For example, with screenHeight 208 the button starts
      // at y 164 and is 18 pixels high.
      int actionItemYPos = screenHeight - 36 - 10 + 2;
      // Uses white-on-black text normally and black-on-white when focused. A subscriber with
      // credits who is busy is sent to the "Move Window" page, which is MoveWindowPage's name.
      Component buyItem = addTextItem("BUY", 0, actionItemYPos, screenWidth, actionItemHeight, rootView,
               true, getActionLabel(), "bigWhiteOnBlack", "bigBlackOnWhite");
      ((TextAgent) Component.agentOf(buyItem, 301)).setPadding(10);
      ((ImageWidget) Component.agentOf(buyItem, 201)).focusImageName = "menu_select";
      ((ImageWidget) Component.agentOf(buyItem, 201)).setDrawMode(2);
      // Set the buy button's action depending what button press should result
      if (!getFinished()) {
          // if not a subscriber, send to the redirectSubscription page for redirect to sub site
          ((ActionHandler) Component.agentOf(buyItem, 1001)).setCommand("LoadURL");
          ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument("/redirectSubscription.php");
      } else if (getCurrentIndex() > 0) {
          // If it is a subscriber with credits remaining, make this ringtone
          if (getBusy()) {
              ((ActionHandler) Component.agentOf(buyItem, 1001)).setCommand("LoadPage");
              ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument("Move Window");
          } else {
              ((ActionHandler) Component.agentOf(buyItem, 1001)).setCommand("VarstoreToPage");
              ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument(String.valueOf(6));
              ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument("1");
              ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument("Help");
          }
      } else {
          // If it is a subscriber with 0 credits, buy now
          ((ActionHandler) Component.agentOf(buyItem, 1001)).setCommand("LoadURL");
          ((ActionHandler)Component.agentOf(buyItem, 1001)).setArgument("/redirectPurchase.php?disc=" +
              getCurrentTrack().disc +
              "&cut=" + getCurrentTrack().cut);
      }
  }

  private void addPreviewButton() {
      int actionItemHeight = 18;
      // Placed directly under the buy button. For example, with screenHeight 208 it starts at y
      // 182.
      int actionItemYPos = screenHeight - 36 - 10 + 2 + actionItemHeight;
      Component previewItem = (Component) addControl("AG", "PREVIEW", 0, actionItemYPos, screenWidth, actionItemHeight, rootView, true);
      ((PreviewAgent) Component.agentOf(previewItem, 305)).setTitle("Preview");
      ((PreviewAgent) Component.agentOf(previewItem, 305)).setFontName("bigWhiteOnBlack");
      ((PreviewAgent) Component.agentOf(previewItem, 305)).focusFontName = "bigBlackOnWhite";
      ((PreviewAgent) Component.agentOf(previewItem, 305)).setPadding(10);
      ((ImageWidget) Component.agentOf(previewItem, 201)).focusImageName = "menu_select";
      ((ImageWidget) Component.agentOf(previewItem, 201)).setDrawMode(2);
  }

}
