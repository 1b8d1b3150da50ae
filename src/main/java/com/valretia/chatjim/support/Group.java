package com.valretia.chatjim.support;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the support list: its title and the texts of its rows.
 */
public class Group {

    public String title;
    public final List<String> children = new ArrayList<String>();

    public Group(String title) {
        this.title = title;
    }

}
