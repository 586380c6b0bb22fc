// Stand-in of the site framework's OneToMany: the related rows shown below a form.
package db;

public class OneToMany extends RelationshipDef {
  private boolean m_span_form_cols = true;

  public OneToMany(String many) {
    super(many);
  }

  public OneToMany setSpanFormCols(boolean span_form_cols) {
    m_span_form_cols = span_form_cols;
    return this;
  }
}
