// Stand-in of the site framework's Request: one HTTP request, its session and the signed-in person.
package db;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;

import web.HTMLWriter;

public class Request {
  public DBConnection db;
  public HttpServletRequest request;
  public Site site;
  public HTMLWriter writer = new HTMLWriter();
  private Person m_user;

  // sign-in stand-in: a user_name parameter names the signed-in person
  public Request(HttpServletRequest request, Site site, DBConnection db) {
    this.request = request;
    this.site = site;
    this.db = db;
    if (request.getParameter("user_name") != null)
      setSessionAttribute("user_name", request.getParameter("user_name"));
  }

  public <E extends Enum<E>> E getEnum(String name, Class<E> enum_class) {
    String value = getParameter(name);
    return value == null ? null : Enum.valueOf(enum_class, value);
  }

  public <T> T getOrCreateState(Class<T> state_class, String name) {
    String key = state_class.getSimpleName() + ":" + name;
    Object state = getSessionAttribute(key);
    if (state == null) {
      try {
        state = state_class.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {throw new RuntimeException(e);}
      setSessionAttribute(key, state);
    }
    return state_class.cast(state);
  }

  public String getParameter(String name) {return request.getParameter(name);}

  // segment 0 is the first after the context path
  public String getPathSegment(int index) {
    String path = request.getPathInfo();
    String[] segments = path == null ? new String[0] : path.substring(1).split("/");
    return index < segments.length ? segments[index] : null;
  }

  public Object getSessionAttribute(String name) {return request.getSession().getAttribute(name);}

  public <T> T getState(Class<T> state_class, String name) {return getOrCreateState(state_class, name);}

  public Person getUser() {
    Object user_name = getSessionAttribute("user_name");
    if (m_user == null && user_name != null) {
      ArrayList<String[]> rows = db.readRows("SELECT id,families_id FROM people WHERE user_name='" + user_name.toString().replace("'", "''") + "'");
      if (!rows.isEmpty()) {
        int id = Integer.parseInt(rows.get(0)[0]);
        m_user = new mosaic.Person(id, user_name.toString(), hasRole(id, "administrator"), rows.get(0)[1], db);
      }
    }
    return m_user;
  }

  private boolean hasRole(int people_id, String role) {
    return db.rowExists("user_roles", "people_id=" + people_id + " AND role='" + role.replace("'", "''") + "'");
  }

  public boolean isUserAdministrator() {return getUser() != null && getUser().isAdministrator();}

  public void setSessionAttribute(String name, Object value) {request.getSession().setAttribute(name, value);}

  public boolean userHasRole(String role) {return getUser() != null && hasRole(getUser().getId(), role);}
}
