/*
 * Holds an ID and name string fixed at construction and exposed only through getters.
 */
package com.dralerel.Old.POJOs;

public class Tools {

  private String ID;
  private String name;
  private boolean chb;

  public Tools(String ID, String name) {
    this.ID = ID;
    this.name = name;
  }

  public String getID() {
    return ID;
  }

  public String getName() {
    return name;
  }

}
