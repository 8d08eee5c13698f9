/*
 * Holds an ID and name for each instance, plus one static chosen value shared by the whole class.
 */
package com.dralerel.Old.POJOs;

public class Statistics {
    private String ID;
    private String name;
    /**
     * Because this is static, setChosen overwrites the single value that every getChosen call
     * returns, and it stays null until first set.
     */
    static private String chosen;
    public Statistics(String ID, String name )
    {
        this.ID = ID;
        this.name = name;
    }
    public void setID(String ID){
        this.ID=ID;
    }
    public void setName(String name) {
        this.name=name;
    }
    public String getID(){
        return ID;
    }
    public String getName() {
        return name;
    }
    public static void setChosen(String chos) {
        chosen=chos;
    }
    public static String getChosen() {
        return chosen;
    }
}
