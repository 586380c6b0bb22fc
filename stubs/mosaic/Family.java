// Stand-in of the site framework's Family: a household (table families).
package mosaic;

import db.DBConnection;

public class Family {
  private DBConnection m_db;
  private String m_id;

  public Family(String id, DBConnection db) {
    m_id = id;
    m_db = db;
  }

  public String getId() {return m_id;}

  public String getPeopleIds() {
    return String.join(",", m_db.readValues("SELECT id FROM people WHERE families_id=" + m_id));
  }

  public boolean isMealWorkExempt() {
    return m_db.rowExists("families", "id=" + m_id + " AND meal_work_exempt");
  }
}
