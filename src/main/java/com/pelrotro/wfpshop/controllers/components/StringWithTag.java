/*
 * Pairs a display title with a tag that is not shown; toString returns only the title. equals and
 * hashCode both look only at the title, so two instances with the same title and different tags
 * are equal and hash alike.
 */
package com.pelrotro.wfpshop.controllers.components;

import java.util.Objects;

public class StringWithTag {
    private String titleText;
    private String tagText;

    public StringWithTag(String title, String tag) {
        this.titleText = title;
        this.tagText = tag;
    }

    @Override
    public String toString() {
        return titleText;
    }

    public String getTag() {
        return tagText;
    }

    @Override
    public boolean equals(Object oThat) {
        if( oThat instanceof StringWithTag) {
            // Objects.equals makes two null titles equal.
            if(Objects.equals(((StringWithTag) oThat).toString(), titleText)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + (this.titleText != null ? this.titleText.hashCode() : 0);
        return hash;
    }
}
