// Stand-in of the site framework's CalendarState: a calendar's state in the session.
package calendar;

import db.Request;

public class CalendarState {
  private String m_name;
  private EventProvider m_event_provider;

  public CalendarState() {
  }

  public CalendarState(String name, EventProvider event_provider, Request request) {
    m_name = name;
    m_event_provider = event_provider;
  }
}
