/*
 * Holds one banner: its title, image address and link.
 */
package com.norvalia.model;

/** A banner: its title, image and link. */
public class BannerItem {

    /**
     * Each field starts as empty text, so a banner with no link returns "" from getLink rather
     * than null.
     */
    private String title = "", imageUrl = "", link = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
