package com.dralerel.Old.Models;

/**
 * Both values are stored exactly as given, with no checks; null is accepted.
 */
public class IdNameModel {
    //در این کلاس نام و آیدی یک آیتم رو نگهداری میکنیم

    private String Id;
    private String Name;

    public IdNameModel(String id, String name) {
        Id = id;
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
