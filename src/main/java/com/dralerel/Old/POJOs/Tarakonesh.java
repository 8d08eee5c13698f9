/*
 * Holds five strings (id, tarikh, type, babat, mablagh) that the constructor sets and that
 * single-argument setters replace one at a time.
 */
package com.dralerel.Old.POJOs;

public class Tarakonesh {
  private String id;
  private String tarikh;
  private String type;
  private String babat;
  /**
   * Kept as text, and nothing in this class parses or checks it.
   */
  private String mablagh;

  /**
   * All five parameters are String, so passing them in the wrong order compiles without error and
   * silently stores them in the wrong fields.
   */
  public Tarakonesh(String id, String tarikh, String type, String babat , String mablagh ){
    this.id=id;
    this.tarikh=tarikh;
    this.type=type;
    this.babat=babat;
    this.mablagh= mablagh;
  }
  public void setId(String i){this.id=i;}
  public void setTarikh(String t){this.tarikh=t;}
  public void setType(String t){this.type=t;}
  public void setBabat(String b){this.babat=b;}
  public void setMablagh(String m){this.mablagh=m; }

  public String getTarikh(){return tarikh;}
  public String getType(){return  type;}
  public String getBabat(){return babat;}
  public String getMablagh(){return mablagh;}
  public String getId(){return id;}

}
