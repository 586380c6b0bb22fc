// Stand-in of the site framework's mosaic Person: a person of a household.
package mosaic;

import db.DBConnection;

public class Person extends db.Person {
  private Family m_family;

  public Person(int id, String username, boolean is_administrator, String families_id, DBConnection db) {
    super(id, username, is_administrator);
    m_family = new Family(families_id, db);
  }

  public Family getFamily() {return m_family;}
}
