package com.dralerel.Old.POJOs;

/**
 * One row of the request queue (QueeActivity). accepted holds the accepted_status code as text
 * ("00", "10", "11", or "nothing" for labor rows); everything is kept as passed.
 */
public class Quee {
  private String id;
  private String title;
  private String address;
  private String accepted;
  private String district;

  /**
   * Argument order: id, title, address, accepted, district.
   */
  public Quee(String id, String title, String address, String accepted, String district) {
    this.id = id;
    this.title = title;
    this.address = address;
    this.accepted = accepted;
    this.district = district;
  }

  public void setAccepted(String accepted){this.accepted=accepted;}

  public String getId(){return id;}
  public String getTitle(){return title;}
  public String getAddress(){return address;}
  public String getAccepted(){return accepted;}
  public String getDistrict(){return district;}

}
