/*
 * Holds three strings (ID, name, launched) that the constructor sets and setters replace, with no
 * checking or conversion of any value.
 */
package com.dralerel.Old.POJOs;

public class City {

  private String ID;
  private String name;
  private String launched;

  /**
   * Arguments are stored exactly as passed, including null.
   */
  public City(String ID, String name , String launched )
  {
    this.ID = ID;
    this.name = name;
    this.launched=launched;

  }
  public String getID(){
    return ID;
  }
  public String getName() {
    return name;
  }
  public String getLaunched(){return launched;}
  public void setID(String ID){this.ID=ID; }
  public void setName(String name){this.name=name;}
  public void setLaunched(String launched){this.launched=launched; }
}
