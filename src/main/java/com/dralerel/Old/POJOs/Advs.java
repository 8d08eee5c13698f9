/*
 * Holds one record as five strings that the constructor sets and that matching getters and setters
 * read or replace. No value is checked or converted, so a null or empty argument is stored as
 * given.
 */
package com.dralerel.Old.POJOs;

public class Advs {

  private String ID;
  private String title;
  private String Addrress;
  private String RegisterDate;
  private String image;

  /**
   * Argument order is ID, title, Addrress, RegisterDate, image. All five are String, so swapping
   * two of them still compiles.
   */
  public Advs(String ID, String title, String addrress, String registerDate, String image )
  {
    this.ID = ID;
    this.title = title;
    Addrress=addrress;
    RegisterDate=registerDate;
    this.image=image;

  }
  public void setID(String ID ){
    this.ID=ID;
  }
  public void setTitle(String title) {
    this.title=title;
  }
  public void setAddrress(String addrress ) {
    this.Addrress=addrress;
  }
  public void setRegisterDate(String registerDate) {
    this.RegisterDate= registerDate;
  }
  public void setImage(String image){this.image=image;}
  public String getID(){return ID;}
  public String getTitle() {
    return title;
  }
  public String getAddrress(){
    return Addrress;
  }
  public String getRegisterDate(){
    return RegisterDate;
  }
  public String getImage(){
    return image;
  }
}
