// Stand-in of the site framework's CalendarView: writes an event provider's month.
package calendar;

import db.Request;

import java.io.IOException;

public class CalendarView {
  public enum View {MONTH}

  private EventProvider m_event_provider;

  public static CalendarView getInstance(String event_provider_name, String state_name, View view, Request request) {
    CalendarView calendar_view = new CalendarView();
    calendar_view.m_event_provider = EventProvider.getInstance(event_provider_name, request.site);
    return calendar_view;
  }

  public void writeComponent(Request request) throws IOException {
    m_event_provider.writeMonth(request);
  }
}
