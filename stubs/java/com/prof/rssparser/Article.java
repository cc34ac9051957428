// Stand-in for the RSS parser's Article: one feed item's title and link.
package com.prof.rssparser;

public class Article {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }
}
