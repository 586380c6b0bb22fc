// Stand-in of the site framework's Event: one event of a calendar.
package calendar;

import db.Request;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;

import web.SelectOption;

public class Event implements Comparable<Event> {
  protected String m_event_text;
  private EventProvider m_event_provider;
  private int m_id;
  private SelectOption m_location;
  private Calendar m_start;

  public Event(EventProvider event_provider, Calendar start, Calendar end) {
    m_event_provider = event_provider;
    m_start = start;
  }

  @Override
  public int compareTo(Event event) {
    int c = m_start.compareTo(event.m_start);
    return c != 0 ? c : Integer.compare(m_id, event.m_id);
  }

  public EventProvider getEventProvider() {return m_event_provider;}

  public String getEventText() {return m_event_text;}

  public SelectOption getLocation() {return m_location;}

  public Calendar getStart() {return m_start;}

  public Event load(ResultSet rs, String[] columns, Request request) {
    try {
      m_id = rs.getInt("id");
      m_start.setTime(rs.getDate("date"));
      ResultSetMetaData md = rs.getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++)
        if (md.getColumnLabel(i).equals("locations_id") && rs.getString(i) != null)
          m_location = new SelectOption(rs.getString(i), rs.getString(i));
      return setEventText(rs, columns, request);
    } catch (SQLException e) {throw new RuntimeException(e);}
  }

  protected Event setEventText(ResultSet rs, String[] columns, Request request) throws SQLException {
    if (m_event_provider.m_events_have_event)
      m_event_text = rs.getString("event");
    return this;
  }
}
