/*
 * Holds one worker record: fourteen string or boolean values stored as given, plus a float rating
 * that the constructor parses from text. Every field except Rating has both a getter and a setter.
 * Rating is read only through getRate, so only the constructor can set it, and -1 marks that no
 * rating was given. The price, age and poll values stay as strings, with no parsing or range
 * checks.
 */
package com.dralerel.Old.POJOs;

public class WorkerLabor {

  private String ID;
  private String fullname;
  private String accept;
  private String address;
  private String image;
  private String poll_status;
  private String poll_time;
  private String userType;
  private String mobile;
  private String age;
  private String maxPrice;
  private String minPrice;
  /**
   * The only boolean field; every other field except Rating is a String.
   */
  private boolean reportTime;
  private String agreedPrice;
  /**
   * Holds the parsed rating, or -1 when the constructor received the text "null".
   */
  private float Rating;

  /**
   * Parameter order differs from field order: rating comes eleventh, between age and maxPrice,
   * while Rating is the last field. Because most parameters are String, a misplaced argument still
   * compiles.
   */
  public WorkerLabor(String ID, String fullname, String accept, String address, String image, String poll_status,
      String poll_time, String userType, String mobile, String age, String rating ,String maxPrice,String minPrice,
      boolean reportTime,String agreedPrice)
  {
    this.ID = ID;
    this.fullname = fullname;
    this.accept=accept;
    this.address=address;
    this.image=image;
    this.poll_status=poll_status;
    this.poll_time= poll_time;
    this.userType= userType;
    this.mobile= mobile;
    this.age=age;
    this.maxPrice=maxPrice;
    this.minPrice=minPrice;
    this.reportTime=reportTime;
    this.agreedPrice=agreedPrice;
    // The literal text "null" yields -1. Any other text goes through Float.parseFloat, so "4.5"
    // gives 4.5f. A non-numeric string throws NumberFormatException, and a null rating throws
    // NullPointerException at equals.
    if(!rating.equals("null")) {
      Rating = Float.parseFloat(rating);
    }
    else
      Rating=-1;
  }

  public void setID(String ID){this.ID=ID; }
  public void setFullname(String fullname){this.fullname=fullname;}
  public void setAccept(String accept){this.accept=accept;}
  public void setAddress(String address){this.address=address;}
  public void setImage(String image){this.image=image;}
  public void setAge(String age){this.age=age;}
  public void setPoll_status(String s){this.poll_status=s;}
  public void setPoll_time(String s){this.poll_time=s;}
  public void setUserType(String s){this.userType=s;}
  public void setMobile(String s){this.mobile=s;}

  public String getID() { return ID; }
  public String getFullname() { return fullname; }
  public String getAccept() { return accept; }
  public String getAddress(){ return address;}
  public String getImage(){return image;}
  public String getPoll_status(){return this.poll_status;}
  public String getPoll_time(){return this.poll_time;}
  public String getUserType(){return this.userType;}
  public String getMobile(){return this.mobile;}
  public String getAge(){return this.age;}
  /**
   * Callers should check for -1 before treating the value as a real score.
   */
  public float getRate(){return this.Rating;}
  public String getMaxPrice(){return this.maxPrice;}
  public void setMaxPrice(String s){this.maxPrice=s;}
  public boolean getReportTime(){return this.reportTime;}
  public void setReportTime(boolean rt){reportTime=rt;}
  public String getAgreedPrice(){return this.agreedPrice;}
  public void setAgreedPrice(String s){this.agreedPrice=s;}
  public String getMinPrice(){return this.minPrice;}
  public void setMinPrice(String s){this.minPrice=s;}
}
