package com.dralerel.Old.POJOs;

/**
 * One message of MessagesActivity: the sender name, a title and a description, with an int ID.
 */
public class Messages {
  private int ID;
  private String name;
  private String title;
  private String desc;

  /**
   * Argument order: ID, name, title, desc.
   */
  public Messages(int ID, String name, String title, String desc) {
    this.ID = ID;
    this.name = name;
    this.title = title;
    this.desc = desc;
  }

  public int getID(){return ID;}
  public String getName(){return name;}
  public String getTitle(){return title;}
  public String getDesc(){return desc;}

}
