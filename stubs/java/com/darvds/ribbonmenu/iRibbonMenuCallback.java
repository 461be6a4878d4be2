package com.darvds.ribbonmenu;

/** Stand-in for the ribbon menu library's iRibbonMenuCallback: told which menu item was clicked. */
public interface iRibbonMenuCallback {

    void RibbonMenuItemClick(int itemId);
}
