/*
 * Holds one support question's integer id and text, set once in the constructor and read through
 * two getters.
 */
package com.valretia.chatjim.support;

/**
 * One support question and its id.
 */
public class TuppleSupport {
    private int _id;
    private String _news;

    public TuppleSupport(int _id, String _news) {
        this._id = _id;
        this._news = _news;
    }

    public int get_id() {
        return _id;
    }

    public String get_news() {
        return _news;
    }
}
