/*
 * Holds one shufty record as plain fields with a getter and a setter each. It links the record by
 * id to its action and by UserBrief to the user who posted it. Setters store the given values and
 * references as they are, and nothing is validated or derived.
 */
package com.drarazo.fm1041.protocol.Action;

import com.drarazo.pta.Protocol.User.UserBrief;

import java.util.List;

public class FM1041ActionShufty {

  protected String actionId;
  protected UserBrief observer;
  protected String content;
  /**
   * The list is kept by reference, so a caller that later changes the list it passed to setImages
   * also changes what getImages returns.
   */
  protected List<String> images;
  protected long t;
  protected int praiseCount;
  protected String shuftyId;
  

  public String getActionId() {
    return actionId;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public UserBrief getObserver() {
    return observer;
  }

  public void setObserver(UserBrief observer) {
    this.observer = observer;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public List<String> getImages() {
    return images;
  }

  public void setImages(List<String> images) {
    this.images = images;
  }

  public long getT() {
    return t;
  }

  public void setT(long t) {
    this.t = t;
  }

  public int getPraiseCount() {
    return praiseCount;
  }

  public void setPraiseCount(int praiseCount) {
    this.praiseCount = praiseCount;
  }

  public String getShuftyId() {
    return shuftyId;
  }

  public void setShuftyId(String shuftyId) {
    this.shuftyId = shuftyId;
  }
}
