/*
 * Mutable holder for one poll option's id, title and rating; the rating is always stored as a
 * float.
 */
package com.dralerel.Old.Models;

public class PollOptionModel {
    String title, id;
    float RatingValue;

    /**
     * The Long overload unboxes and widens to float: a null Long throws NullPointerException, and
     * values above 2^24 may lose precision.
     */
    public PollOptionModel(String id, String title, Long ratingValue) {
        this.title = title;
        this.id = id;
        RatingValue = ratingValue;
    }

    public PollOptionModel(String id, String title, float ratingValue) {
        this.title = title;
        this.id = id;
        RatingValue = ratingValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRating(float ratingValue) {
        RatingValue = ratingValue;
    }


    public String getTitle() {
        return title;
    }


    public String getId() {
        return id;
    }

    public float getRating() {
        return RatingValue;
    }
}
