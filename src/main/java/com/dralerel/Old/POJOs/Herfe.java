package com.dralerel.Old.POJOs;

/**
 * A trade (herfe) shown by HerfeAdapter, which reads only its name.
 */
public class Herfe {
  private String name;

  public Herfe(String name) {
    this.name = name;
  }

  public String getName(){return name;}

}
