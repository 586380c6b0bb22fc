// Stand-in of the site framework's AccessPolicy: which add, edit and delete links a view shows.
package db;

public class AccessPolicy {
  private boolean m_add;
  private boolean m_edit;
  private boolean m_delete;
  private boolean m_view;

  public AccessPolicy(boolean add, boolean edit, boolean delete, boolean view) {
    m_add = add;
    m_edit = edit;
    m_delete = delete;
    m_view = view;
  }

  public boolean showAddButton(View view, Request request) {return m_add;}

  public boolean showDeleteButtonForRow(View view, Request request) {return m_delete;}

  public boolean showDeleteButtons(Request request) {return m_delete;}

  public boolean showEditButtonForRow(View view, Request request) {return m_edit;}

  public boolean showEditButtons(Request request) {return m_edit;}
}
