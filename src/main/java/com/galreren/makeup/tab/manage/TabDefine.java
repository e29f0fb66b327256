/*
 * Tab names shared by the tab manager; each one is also the tab's TabHost tag.
 */
package com.galreren.makeup.tab.manage;

public interface TabDefine {

    public static final String TAB_LOOK = "Look";

    public static final String TAB_COLLECTION = "Collection";
    public static final String TAB_WISHLISH = "Wishlist";

}
