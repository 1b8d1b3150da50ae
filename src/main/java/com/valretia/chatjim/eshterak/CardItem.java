/*
 * Holds the six display strings for one card. CardPagerAdapter.bind reads them when a page is
 * built.
 */
package com.valretia.chatjim.eshterak;

public class CardItem {

    private String mDarsad;
    private String mOff;
    private String mPriceMounth;
    /**
     * bind compares this with "1" to choose the highlighted style. It must not be null, or bind
     * throws.
     */
    private String mTalaee;
    private String mTitle;
    /**
     * Appended before a fixed text in the coin line of the card.
     */
    private String coin;


    public CardItem(String mDarsad, String mOff, String mPriceMounth, String mTalaee,String mTitle,String coin) {
        this.mDarsad = mDarsad;
        this.mOff = mOff;
        this.mPriceMounth = mPriceMounth;
        this.mTalaee = mTalaee;
        this.mTitle=mTitle;
        this.coin=coin;
    }

    public String getmDarsad() {
        return mDarsad;
    }
    public String getmOff() {
        return mOff;
    }
    public String getmPriceMounth() {
        return mPriceMounth;
    }
    public String getmTalaee() {
        return mTalaee;
    }
    public String getmTitle() {
        return mTitle;
    }
    public String getmCoin() {
        return coin;
    }

}
