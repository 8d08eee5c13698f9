/*
 * Holds up to four strings (ID, title, subtitle, parent) filled through three constructors. Every
 * constructor routes its values through the setters, so the subtitle rule in setSubtitle applies
 * on construction too.
 */
package com.dralerel.Old.POJOs;

public class Cats {

  private String ID;
  private String parent;
  private String subtitle;
  private String title;

  public Cats(String ID, String title, String subtitle )
  {
     setID(ID);
     setTitle(title);
     setSubtitle(subtitle);
  }
  public Cats(String ID, String title, String subtitle ,String parent)
  {
    setID(ID);
    setTitle(title);
    setSubtitle(subtitle);
    setParent(parent);
  }
  /**
   * Leaves ID and parent null, just as the three-string constructor leaves parent null.
   */
  public Cats( String title, String subtitle)
  {
    setTitle(title);
    setSubtitle(subtitle);
  }
  public void setID(String ID)
  {
    this.ID=ID;
  }
  public void setTitle(String title)
  {
    this.title=title;
  }
  public void setSubtitle(String subtitle)
  {
    // The literal text "null" becomes an empty string, so "null" gives "" while "abc" stays "abc".
    // A null argument throws NullPointerException, so every constructor needs a non-null subtitle.
    this.subtitle=subtitle.equals("null")?"":subtitle;
  }
  public void setParent(String parent){this.parent=parent;}
  public String getID(){
    return ID;
  }
  public String getTitle()
  {
    return title;
  }
  public String getSubtitle()
  {
    return subtitle;
  }
  public String getParent(){return parent;}

}
