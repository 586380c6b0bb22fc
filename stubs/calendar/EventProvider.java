// Stand-in of the site framework's EventProvider: a module whose page is a calendar of the rows of its events table.
package calendar;

import db.DBConnection;
import db.Module;
import db.Request;
import db.Site;
import db.ViewDef;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class EventProvider extends Module {
  private static HashMap<String,EventProvider> s_event_providers = new HashMap<>();
  protected boolean m_events_have_event = true;
  protected String m_events_table;

  public EventProvider(String name) {
    super(name);
    m_events_table = name.toLowerCase().replace(' ', '_') + "_events";
  }

  public static void add(EventProvider event_provider) {
    s_event_providers.put(event_provider.m_name, event_provider);
  }

  // hands each event whose date is in [start, end) to readEvent
  public void addEvents(Set<Event> events, Calendar start, Calendar end, CalendarState state, Set<String> categories, Set<String> locations, Request request) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    try (ResultSet rs = request.db.select("SELECT * FROM " + m_events_table + " WHERE date>='" + df.format(start.getTime()) + "' AND date<'" + df.format(end.getTime()) + "'")) {
      while (rs.next())
        events.add(readEvent(rs, categories, locations, request));
      rs.getStatement().close();
    } catch (SQLException e) {throw new RuntimeException(e);}
  }

  public String getEventCrumb() {return "event";}

  public static EventProvider getInstance(String name, Site site) {return s_event_providers.get(name);}

  @Override
  public boolean handleRequest(Request request) throws IOException {
    if (!super.handleRequest(request))
      writeMonth(request);
    return true;
  }

  @Override
  public void init(Site site, DBConnection db) {
    add(this);
  }

  public ViewDef newPrivateViewDef(String name, Site site) {return new ViewDef(name);}

  protected Event readEvent(ResultSet rs, Set<String> categories, Set<String> locations, Request request) {
    return new Event(this, Calendar.getInstance(), null).load(rs, null, request);
  }

  // the events of the month of the date parameter (M/d/yyyy), else of this month, day by day
  public void writeMonth(Request request) {
    Calendar start = Calendar.getInstance();
    try {
      if (request.getParameter("date") != null)
        start.setTime(new SimpleDateFormat("M/d/yyyy").parse(request.getParameter("date")));
    } catch (ParseException e) {throw new RuntimeException(e);}
    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
    Calendar end = (Calendar)start.clone();
    end.add(Calendar.MONTH, 1);
    TreeSet<Event> events = new TreeSet<>();
    addEvents(events, start, end, null, null, null, request);
    request.writer.write("<h2>" + m_name + ": " + new SimpleDateFormat("MMMM yyyy").format(start.getTime()) + "</h2>");
    String day = null;
    for (Event event : events) {
      String event_day = new SimpleDateFormat("EEEE, MMMM d").format(event.getStart().getTime());
      if (!event_day.equals(day))
        request.writer.write("<h3>" + event_day + "</h3>");
      day = event_day;
      request.writer.write("<div class=\"event\">" + event.getEventText() + "</div>");
    }
  }
}
