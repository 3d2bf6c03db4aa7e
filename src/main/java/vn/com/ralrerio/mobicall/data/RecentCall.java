/*
 * Plain data holder for one call-log row: the database id, the registered and destination numbers,
 * and the call time as a Calendar. DbAdapter stores that time as epoch milliseconds in text form
 * and rebuilds the Calendar when it reads the row back.
 */
package vn.com.ralrerio.mobicall.data;

import java.util.Calendar;

public class RecentCall {
  
  private long id;
  
  private String registeredNumber;
  
  private String destinationNumber;
  
  private Calendar calCallDateTime;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getRegisteredNumber() {
    return registeredNumber;
  }

  public void setRegisteredNumber(String registeredNumber) {
    this.registeredNumber = registeredNumber;
  }

  public String getDestinationNumber() {
    return destinationNumber;
  }

  public void setDestinationNumber(String destinationNumber) {
    this.destinationNumber = destinationNumber;
  }

  public Calendar getCalCallTime() {
    return calCallDateTime;
  }

  public void setCalCallTime(Calendar calCallTime) {
    this.calCallDateTime = calCallTime;
  }  

}
