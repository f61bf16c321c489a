package unnamed;

import java.util.Stack;

/**
 * Owns every menu page and the navigation stack; the top of history is the page last shown, and
 * goBack and getCurrentName read it.
 */
public final class PageStructure {
    private Stack history = new Stack();
    public MenuPage [] pages;
    public MenuPage currentPage;
    private MenuPage startPage;

    /**
     * MenuPage.computeLayout() runs before any page is constructed, so layout values are ready
     * when the pages build.
     */
    public PageStructure() {
        MenuPage.computeLayout();

        // create all the pages

        HomePage home = new HomePage(); 
        SearchPage search = new SearchPage(); 
        SearchResultsPage searchResults = new SearchResultsPage(); 
        CheckoutPage checkout = new CheckoutPage(); 
        MyRingtonesPage myRingtones = new MyRingtonesPage(); 

        MoveWindowPage moveWindow = new MoveWindowPage(); 
        RingtoneResultScreen ringtoneResult = new RingtoneResultScreen(); 
        ArtistSearchScreen artistSearch = new ArtistSearchScreen(); 
        FeaturedScreen featured = new FeaturedScreen(); 
        BrowseScreen browse = new BrowseScreen(); 

        TitlesPage titles = new TitlesPage(); 
        DisclaimerScreen disclaimer = new DisclaimerScreen(); 
        CustomPage custom = new CustomPage(); 
        PurchaseScreen purchase = new PurchaseScreen(); 
        SubscriptionPage subscription = new SubscriptionPage(); 

        HelpPage help = new HelpPage(); 
        ErrorScreen error = new ErrorScreen();
        

        // link them together
        pages = new MenuPage[]{
            home, search, searchResults, checkout, myRingtones, 
            moveWindow, ringtoneResult, artistSearch, featured, browse,  
            titles, disclaimer, custom, purchase, subscription, 
            help, error
        };

        // The start page depends on MenuPage.getLoading(): the home page when true, otherwise the
        // disclaimer screen.
        this.startPage = MenuPage.getLoading() ? home : disclaimer;
    }

    // pops the history, resetting each page, until the "Make-UR-Tones" page is reached
    public final void clearHistory() {
        while (!this.history.empty()) {
            // only the "Make-UR-Tones" page survives
            MenuPage mp = (MenuPage) this.history.pop();
            // A "Make-UR-Tones" page is pushed back and stops the unwinding, so pages below it
            // stay on the stack and are not reset.
            if ("Make-UR-Tones".equals(mp.pageName)) {
                this.history.push(mp);
                return;
            }

            // reset others
            mp.reset();
        }
    }

    // empties the history, keeping only the "Make-UR-Tones" page and the given page if it was there
    public final void removeFromHistory(MenuPage mp) {
        MenuPage urtPage = null;
        boolean needPush = false;

        // The whole stack is emptied; at most two entries come back, "Make-UR-Tones" first and the
        // given page on top.
        while(!this.history.empty()) {
            MenuPage popped = (MenuPage) this.history.pop();
            if ("Make-UR-Tones".equals(popped.pageName)) {
                urtPage = popped;
            }
            else if (mp.pageName.equals(popped.pageName)) {
                needPush = true;
            }
            else {
                 popped.reset();
            }
        }
        if (urtPage != null) this.history.push(urtPage);
        if (needPush) this.history.push(mp);
    }

    // frees up page memory
    public final void releaseUnusedPages() {
        // A page is reset only when it is out of history and a current page exists whose name
        // differs; with no current page nothing is released.
        for (int i = 0; i < this.pages.length; i++) {
            // if the page is in history, don't touch it
            if (this.history.contains(this.pages[i])) continue;

            // if there is no current page or it is the same, don't touch it
            if (this.currentPage == null || 
                this.currentPage.matchesName(this.pages[i].pageName)) continue;
                
            // delete the rest
            this.pages[i].reset();
        }
    }

    /**
     * The start page is rebuilt and pushed onto whatever history is already there; the history is
     * not cleared here.
     */
    public final void showStartPage() {
        this.startPage.rebuild();
        this.currentPage = this.startPage;
        this.currentPage.buildContent();
        this.history.push(this.currentPage);

        // refresh display to clear old page
        BasicCanvas.instance.refreshScreen();
    }

    public final void loadPage(String pageName) {
        BasicCanvas.resetModes();
        MenuPage targetPg = null;

        // take a shortcut from checkout to movewindow
        if (pageName.equals("Checkout") &&
            MenuPage.getCurrentTrack().kind == TrackDataObj.KIND_ALT) {
            // The alternate-kind track skips checkout, so the lookup below uses the "Move Window"
            // name.
            pageName = "Move Window";
        }

        // if we have an explicit custom page, update for it
        if (pageName.startsWith("/")) {
            // A name starting with "/" is a url held on the shared Custom page, so the previous
            // url on that page is overwritten.
            targetPg = MenuPage.findPage("Custom");
            ((CustomPage) targetPg).url = pageName;
        }
        // otherwise grab the page
        else {
            targetPg = MenuPage.findPage(pageName);
        }
        
        // An unknown name throws before any state changes, so the current page and history stay as
        // they were.
        if (targetPg == null) {
            throw new IllegalStateException(
                "PageStructure.loadPage page with name " + pageName + " not found!");
        }

        // rebuild content
        targetPg.refresh();

        // make sure content exists
        MenuPage oldPage = this.currentPage;
        // The current page is switched before onUpdate runs on the old one, so the old page sees
        // the new page as current; loadPage needs a current page already shown, or the old-page
        // call fails.
        this.currentPage = targetPg;

        // signal the old page it's going away
        oldPage.onUpdate();

        this.currentPage.buildContent();
        this.history.push(this.currentPage);

        // refresh display to clear old page
        BasicCanvas.instance.refreshScreen();
    }

    /** Call this function when the back button is pressed on a page.
     * Returns a boolean indicating whether the back key was handled.
     */
    public final boolean goBack() {
        // prevent exit on back button for URT page
        if ("Make-UR-Tones".equals(this.currentPage.pageName)) return false;

        // pop the history stack once
        if (this.history.size()>1) {
            // The last entry is never popped, so with one page left back redisplays that same page
            // and still reports it handled.
            this.history.pop();
        }

        // we popped off the top page already, so get the new top (actually loads the previous)
        MenuPage targetPg = (MenuPage) this.history.peek();
        targetPg.refresh();

        // make sure content exists
        MenuPage oldPage = this.currentPage;
        this.currentPage = targetPg;

        // signal the old page it's going away
        oldPage.onUpdate();
        this.currentPage.buildContent();

        // refresh display to clear old page
        BasicCanvas.instance.refreshScreen();

        // we handled the back button!
        return true;
    }

    public final String getCurrentName() {
        String currentPageName = "";
        // An empty history yields "" rather than null.
        if (!this.history.empty()) {
            currentPageName = ((MenuPage) this.history.peek()).pageName;
        }
        return currentPageName;
    }
}
