// Stand-in of the site framework's Site: the modules, their view defs and the site's settings.
package db;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Site {
  private DBConnection m_db;
  private LinkedHashMap<String,Module> m_modules = new LinkedHashMap<>();
  private Settings m_settings;
  private HashMap<String,ViewDef> m_view_defs = new HashMap<>();

  public static class Settings {
    private DBConnection m_db;

    public String getString(String name) {
      return m_db.lookupString("_settings_", "value", "name='" + name.replace("'", "''") + "'");
    }
  }

  public Site(DBConnection db) {
    m_db = db;
    m_settings = new Settings();
    m_settings.m_db = db;
  }

  public void addModule(Module module) {m_modules.put(module.getName(), module);}

  public Module getModule(String name) {return m_modules.get(name);}

  public Collection<Module> getModules() {return m_modules.values();}

  public String getPeopleFilter() {return "active";}

  public Settings getSettings() {return m_settings;}

  public ViewDef getViewDef(String name) {
    if (!m_view_defs.containsKey(name))
      for (Module module : m_modules.values()) {
        ViewDef view_def = module.newViewDef(name, this);
        if (view_def != null) {
          m_view_defs.put(name, view_def);
          break;
        }
      }
    return m_view_defs.get(name);
  }

  // reads each module's saved settings, then starts it
  public void init() {
    for (Module module : m_modules.values()) {
      module.load(m_db);
      module.init(this, m_db);
    }
  }

  public String lookupName(String people_id, DBConnection db) {
    return db.lookupString("people", "concat_ws(' ',first,last)", "id=?", people_id);
  }

  public View newView(String name, Request request) {return getViewDef(name).newView(request);}

  public void removeViewDef(String name) {m_view_defs.remove(name);}
}
