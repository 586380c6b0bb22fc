// Stand-in of the site framework's Module: a part of the site with its own pages, view defs and JSON settings.
package db;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Module {
  protected String m_name;

  public Module(String name) {
    m_name = name;
  }

  private List<Field> getJSONFields() {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass())
      for (Field field : c.getDeclaredFields())
        if (field.isAnnotationPresent(JSONField.class)) {
          field.setAccessible(true);
          fields.add(field);
        }
    return fields;
  }

  public String getName() {return m_name;}

  // action=save sets the fields named by the parameters and saves all the fields; false for any other request
  public boolean handleRequest(Request request) throws IOException {
    if (!"save".equals(request.getParameter("action")))
      return false;
    Gson gson = new Gson();
    JsonObject json = new JsonObject();
    try {
      for (Field field : getJSONFields()) {
        String value = request.getParameter(field.getName().substring(2));
        if (value != null)
          field.set(this, gson.fromJson(value, field.getGenericType()));
        json.add(field.getName().substring(2), gson.toJsonTree(field.get(this), field.getGenericType()));
      }
    } catch (IllegalAccessException e) {throw new RuntimeException(e);}
    request.db.delete("_modules_", "name='" + m_name + "'");
    request.db.insert("_modules_", new NameValuePairs().set("name", m_name).set("json", json.toString()));
    return true;
  }

  public void init(Site site, DBConnection db) {
  }

  void load(DBConnection db) {
    String json = db.lookupString("_modules_", "json", "name='" + m_name + "'");
    if (json == null)
      return;
    JsonObject settings = JsonParser.parseString(json).getAsJsonObject();
    try {
      for (Field field : getJSONFields())
        if (settings.has(field.getName().substring(2)))
          field.set(this, new Gson().fromJson(settings.get(field.getName().substring(2)), field.getGenericType()));
    } catch (IllegalAccessException e) {throw new RuntimeException(e);}
  }

  public ViewDef newViewDef(String name, Site site) {return null;}

  public void nightly(Site site, DBConnection db) {
  }
}
