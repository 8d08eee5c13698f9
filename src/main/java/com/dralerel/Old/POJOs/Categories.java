/*
 * Pairs an int id and a cat string with a list of SubCategories, all fixed by the constructor
 * because no setters exist.
 */
package com.dralerel.Old.POJOs;

import java.util.List;

public class Categories {

    private int id;
    private String cat;
    private List<SubCategories> subCategories;

    public Categories(int id, String cat, List<SubCategories> subCategories) {
        this.id = id;
        this.cat = cat;
        this.subCategories = subCategories;
    }

    public int getId() {
        return id;
    }

    public String getCat() {  return this.cat; }

    /**
     * Returns the stored list itself, so changes made through that reference are seen by this
     * object.
     */
    public List<SubCategories> getSubCategories() { return this.subCategories; }
}
