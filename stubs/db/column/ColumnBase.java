// Stand-in of the site framework's ColumnBase: how a view shows, edits and defaults one column.
package db.column;

import db.Form;
import db.Request;
import db.View;

import java.io.IOException;
import java.util.Map;

public class ColumnBase<T extends ColumnBase<T>> implements Cloneable {
  protected String m_name;
  private String m_align;
  private String m_default_setting;
  private boolean m_default_to_user_id;
  private String m_default_value;
  private String m_display_name;
  private ColumnInputRenderer m_input_renderer;
  private boolean m_is_hidden;
  private boolean m_is_read_only;
  private boolean m_is_required;
  private String m_post_text;
  private boolean m_total;
  private boolean m_total_is_currency;
  private ColumnValueRenderer m_value_renderer;

  public ColumnBase(String name) {
    m_name = name;
  }

  @SuppressWarnings("unchecked")
  private T self() {return (T)this;}

  @Override
  public Object clone() throws CloneNotSupportedException {return super.clone();}

  public String getDefaultValue(Request request) {
    if (m_default_to_user_id)
      return request.getUser() == null ? null : Integer.toString(request.getUser().getId());
    if (m_default_setting != null)
      return request.site.getSettings().getString(m_default_setting);
    return m_default_value;
  }

  public String getDisplayName() {return m_display_name != null ? m_display_name : m_name.replace('_', ' ').trim();}

  public double getDouble(View view, Request request) {return view.data().getDouble(m_name);}

  public ColumnInputRenderer getInputRenderer() {return m_input_renderer;}

  public String getName() {return m_name;}

  public String getPostText() {return m_post_text;}

  public boolean isHidden(Request request) {return m_is_hidden;}

  public boolean isReadOnly(View.Mode mode, Request request) {return m_is_read_only;}

  public boolean isRequired() {return m_is_required;}

  public boolean isTotal() {return m_total;}

  public boolean isTotalCurrency() {return m_total_is_currency;}

  public T setAlign(String align) {m_align = align; return self();}

  public T setDefaultToSetting(String setting) {m_default_setting = setting; return self();}

  public T setDefaultToUserId() {m_default_to_user_id = true; return self();}

  public T setDefaultValue(String default_value) {m_default_value = default_value; return self();}

  public T setDisplayName(String display_name) {m_display_name = display_name; return self();}

  public <R extends ColumnInputRenderer & ColumnValueRenderer> T setInputAndValueRenderers(R renderer, boolean for_filter) {
    m_input_renderer = renderer;
    m_value_renderer = renderer;
    return self();
  }

  public T setInputRenderer(ColumnInputRenderer input_renderer) {m_input_renderer = input_renderer; return self();}

  public T setIsHidden(boolean is_hidden) {m_is_hidden = is_hidden; return self();}

  public T setIsReadOnly(boolean is_read_only) {m_is_read_only = is_read_only; return self();}

  public T setIsRequired(boolean is_required) {m_is_required = is_required; return self();}

  public T setPostText(String post_text) {m_post_text = post_text; return self();}

  public T setTotal(boolean total, boolean is_currency) {m_total = total; m_total_is_currency = is_currency; return self();}

  public T setValueRenderer(ColumnValueRenderer value_renderer, boolean for_filter) {m_value_renderer = value_renderer; return self();}

  public void writeInput(View view, Form form, String value, Request request) throws IOException {
    request.writer.write("<input name=\"" + m_name + "\" value=\"").write(value == null ? "" : value.replace("\"", "&quot;")).write("\">");
  }

  public void writeLabel(Request request) {request.writer.write(getDisplayName());}

  // false when the view is to write the raw value
  public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException {
    if (m_value_renderer == null)
      return false;
    m_value_renderer.writeValue(view, this, request);
    return true;
  }
}
