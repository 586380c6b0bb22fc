// Stand-in of the site framework's Person: the signed-in user.
package db;

public class Person {
  private int m_id;
  private String m_username;
  private boolean m_is_administrator;

  public Person(int id, String username, boolean is_administrator) {
    m_id = id;
    m_username = username;
    m_is_administrator = is_administrator;
  }

  public int getId() {return m_id;}

  public String getUsername() {return m_username;}

  public boolean isAdministrator() {return m_is_administrator;}
}
