/*
 * Holds one Places result or one review, and is Serializable so whole lists can travel in intent
 * extras. The parsers set its fields one by one, and nothing is checked: unset strings stay null,
 * rating stays 0 and status stays false.
 */
package com.welvetro.Models;

import java.io.Serializable;

/**
 * An ATM from the Places service, or one review of it (author_name, rating, text).
 */
public class ListModel implements Serializable {
    /**
     * Getters exist only for name, add, reference, imgPath, website and formatted_phone_number,
     * plus author_name and text for reviews; nextPageToken and id are only ever set.
     */
    String nextPageToken, id, name, add, reference, imgPath, website, formatted_phone_number,
            author_name, text;
    /**
     * A whole number from optInt: 0 when absent, and a decimal rating such as 4.5 is cut to 4.
     */
    int rating;
    boolean status;
    /**
     * Decimal degrees, copied from the result's geometry.location.
     */
    double lat, lng;

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFormatted_phone_number() {
        return formatted_phone_number;
    }

    public void setFormatted_phone_number(String formatted_phone_number) {
        this.formatted_phone_number = formatted_phone_number;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
