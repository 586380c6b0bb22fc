// Stand-in of the site framework's View: writes a view def's rows as a table or one row as a form, and saves posted rows.
package db;

import db.column.ColumnBase;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import web.HTMLWriter;

public class View {
  public enum Mode {ADD_FORM, EDIT_FORM, READ_ONLY_FORM, FILTER_FORM}

  // a row: each column's value by name
  public static class Data extends HashMap<String,Object> {
    public boolean getBoolean(String name) {return "true".equals(getString(name));}

    public double getDouble(String name) {
      Object value = get(name);
      return value == null ? 0 : value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString());
    }

    public float getFloat(String name) {return (float)getDouble(name);}

    public int getInt(String name) {return (int)getDouble(name);}

    public String getString(String name) {
      Object value = get(name);
      return value == null ? null : value.toString();
    }
  }

  private String[] m_column_names_form;
  private String[] m_column_names_form_table;
  private String[] m_column_names_table;
  private HashMap<String,ColumnBase<?>> m_columns = new HashMap<>();
  private Data m_data = new Data();
  private Mode m_mode;
  private RelationshipDef m_relationship;
  private Request m_request;
  private ViewDef m_view_def;
  private String m_where;

  public View(ViewDef view_def, Request request) {
    m_view_def = view_def;
    m_request = request;
    m_mode = request.getEnum("db_mode", Mode.class);
  }

  public Data data() {return m_data;}

  public ColumnBase<?> getColumn(String name) {
    ColumnBase<?> column = m_columns.get(name);
    return column != null ? column : m_view_def.getColumn(name);
  }

  private String[] getColumnNamesForm() {
    String[] column_names = m_column_names_form != null ? m_column_names_form : m_view_def.m_column_names_form;
    return column_names != null ? column_names : new String[0];
  }

  private String[] getColumnNamesFormTable() {
    String[] column_names = m_column_names_form_table != null ? m_column_names_form_table : m_view_def.m_column_names_form_table;
    return column_names != null ? column_names : getColumnNamesTable();
  }

  private String[] getColumnNamesTable() {
    String[] column_names = m_column_names_table != null ? m_column_names_table : m_view_def.m_column_names_table;
    return column_names != null ? column_names : getColumnNamesForm();
  }

  public String getKeyValue() {return m_request.getParameter("db_key_value");}

  public Mode getMode() {return m_mode;}

  public RelationshipDef getRelationship() {return m_relationship;}

  private String getURL() {
    return m_request.request.getContextPath() + "/Views/" + URLEncoder.encode(m_view_def.getName(), StandardCharsets.UTF_8).replace("+", "%20");
  }

  public ViewDef getViewDef() {return m_view_def;}

  public boolean isPrinterFriendly() {return m_request.getParameter("printer_friendly") != null;}

  // posted with db_mode ADD_FORM inserts, EDIT_FORM updates row db_key_value, action=delete deletes it
  public void save() {
    DBConnection db = m_request.db;
    String table = m_view_def.getTable();
    String key_value = getKeyValue();
    if ("delete".equals(m_request.getParameter("action"))) {
      db.delete(table, "id=" + Integer.parseInt(key_value));
      return;
    }
    boolean insert = m_mode == Mode.ADD_FORM;
    NameValuePairs nvp = new NameValuePairs();
    List<String> table_column_names = db.getColumnNames(table);
    for (String column_name : table_column_names)
      if (m_request.getParameter(column_name) != null)
        nvp.set(column_name, m_request.getParameter(column_name));
    String relationship = m_request.getParameter("db_relationship");
    if (insert && relationship != null)
      nvp.set(m_request.site.getViewDef(relationship).getTable() + "_id", m_request.getState(ViewState.class, relationship).key_value);
    for (String column_name : getColumnNamesForm()) {
      ColumnBase<?> column = getColumn(column_name);
      String default_value = insert && !nvp.containsName(column_name) ? column.getDefaultValue(m_request) : null;
      if (default_value != null && table_column_names.contains(column_name))
        nvp.set(column_name, default_value);
      if (column.isRequired() && nvp.getString(column_name) == null && (insert || nvp.containsName(column_name)))
        throw new RuntimeException(column.getDisplayName() + " is required");
    }
    if (insert) {
      for (InsertHook hook : m_view_def.m_insert_hooks)
        if (!hook.beforeInsert(nvp, m_request))
          return;
      int id = db.insert(table, nvp);
      for (InsertHook hook : m_view_def.m_insert_hooks)
        hook.afterInsert(nvp, id, m_request);
    } else {
      for (UpdateHook hook : m_view_def.m_update_hooks)
        if (!hook.beforeUpdate(key_value, nvp, m_request))
          return;
      db.update(table, Integer.parseInt(key_value), nvp);
      for (UpdateHook hook : m_view_def.m_update_hooks)
        hook.afterUpdate(key_value, nvp, m_request);
    }
  }

  private List<Data> select(String where) {
    List<Data> rows = new ArrayList<>();
    String order_by = m_view_def.m_default_order_by;
    try (ResultSet rs = m_request.db.select("SELECT * FROM " + m_view_def.getFrom() + " WHERE " + where + (order_by == null ? "" : " ORDER BY " + order_by))) {
      ResultSetMetaData md = rs.getMetaData();
      while (rs.next()) {
        Data data = new Data();
        for (int i = 1; i <= md.getColumnCount(); i++)
          data.put(md.getColumnLabel(i), rs.getObject(i));
        rows.add(data);
      }
      rs.getStatement().close();
    } catch (SQLException e) {throw new RuntimeException(e);}
    return rows;
  }

  public void selectByID(int id) {
    List<Data> rows = select("id=" + id);
    if (!rows.isEmpty())
      m_data = rows.get(0);
  }

  public void setColumn(ColumnBase<?> column) {m_columns.put(column.getName(), column);}

  public void setColumnNamesForm(String[] column_names) {m_column_names_form = column_names;}

  public void setColumnNamesFormTable(String[] column_names) {m_column_names_form_table = column_names;}

  public void setColumnNamesTable(String[] column_names) {m_column_names_table = column_names;}

  public View setWhere(String where) {
    m_where = where;
    return this;
  }

  public void writeColumnHTML(String column_name) throws IOException {
    if (!getColumn(column_name).writeValue(this, m_data, m_request)) {
      String value = m_data.getString(column_name);
      if (value != null)
        m_request.writer.write(value);
    }
  }

  public void writeComponent() throws IOException {
    if (m_mode == Mode.ADD_FORM || m_mode == Mode.EDIT_FORM || m_mode == Mode.READ_ONLY_FORM)
      writeForm();
    else
      writeTable();
  }

  private void writeForm() throws IOException {
    HTMLWriter writer = m_request.writer;
    String key_value = getKeyValue();
    if (m_mode == Mode.ADD_FORM) {
      List<String> column_names = new ArrayList<>(List.of(getColumnNamesForm()));
      m_view_def.getColumnNames().forEach(column_names::add);
      for (String column_name : column_names) {
        String value = m_request.getParameter(column_name);
        m_data.put(column_name, value != null && !value.isEmpty() ? value : getColumn(column_name).getDefaultValue(m_request));
      }
    } else {
      if (m_data.isEmpty())
        selectByID(Integer.parseInt(key_value));
      m_request.getOrCreateState(ViewState.class, m_view_def.getName()).key_value = key_value;
    }
    writer.write("<form method=\"post\" action=\"" + getURL() + "\"><input type=\"hidden\" name=\"db_mode\" value=\"" + m_mode + "\">");
    for (String name : new String[] {"db_key_value", "db_relationship"})
      if (m_request.getParameter(name) != null)
        writer.write("<input type=\"hidden\" name=\"" + name + "\" value=\"" + m_request.getParameter(name) + "\">");
    writer.write("<table>");
    Form form = new Form(this, m_request);
    for (String column_name : getColumnNamesForm()) {
      ColumnBase<?> column = getColumn(column_name);
      if (column.isHidden(m_request))
        continue;
      writer.write("<tr><th>");
      column.writeLabel(m_request);
      writer.write("</th><td>");
      if (m_mode == Mode.READ_ONLY_FORM || column.isReadOnly(m_mode, m_request))
        writeColumnHTML(column_name);
      else
        form.writeColumnInput(column_name);
      if (column.getPostText() != null)
        writer.write(column.getPostText());
      writer.write("</td></tr>");
    }
    for (FormHook hook : m_view_def.m_form_hooks)
      hook.after(this, m_mode, isPrinterFriendly(), m_request);
    writer.write("</table>");
    if (m_mode != Mode.READ_ONLY_FORM)
      writer.write("<button>save</button>");
    writer.write("</form>");
    if (key_value != null)
      for (RelationshipDef relationship_def : m_view_def.m_relationship_defs) {
        View many = m_request.site.newView(relationship_def.many, m_request);
        many.m_mode = null;
        many.m_relationship = new RelationshipDef(relationship_def.many);
        many.m_relationship.one = this;
        many.writeComponent();
      }
  }

  private void writeTable() throws IOException {
    HTMLWriter writer = m_request.writer;
    AccessPolicy access_policy = m_view_def.getAccessPolicy();
    String[] column_names = m_relationship != null ? getColumnNamesFormTable() : getColumnNamesTable();
    String url = getURL();
    String relationship = "";
    StringBuilder where = new StringBuilder("TRUE");
    String base_filter = m_request.getOrCreateState(ViewState.class, m_view_def.getName()).m_base_filter;
    if (base_filter != null)
      where.append(" AND ").append(base_filter);
    if (m_where != null)
      where.append(" AND (").append(m_where).append(')');
    if (m_relationship != null) {
      ViewDef one = m_relationship.one.getViewDef();
      where.append(" AND ").append(one.getTable()).append("_id=").append(Integer.parseInt(m_relationship.one.getKeyValue()));
      relationship = "&db_relationship=" + URLEncoder.encode(one.getName(), StandardCharsets.UTF_8);
    }
    writer.write("<table class=\"table\"><tr>");
    boolean has_totals = false;
    for (String column_name : column_names) {
      writer.write("<th>");
      getColumn(column_name).writeLabel(m_request);
      writer.write("</th>");
      has_totals |= getColumn(column_name).isTotal();
    }
    writer.write("</tr>");
    double[] totals = new double[column_names.length];
    for (Data data : select(where.toString())) {
      m_data = data;
      writer.write("<tr>");
      for (int i = 0; i < column_names.length; i++) {
        ColumnBase<?> column = getColumn(column_names[i]);
        writer.write("<td>");
        writeColumnHTML(column_names[i]);
        writer.write("</td>");
        if (column.isTotal())
          totals[i] += column.getDouble(this, m_request);
      }
      writer.write("<td>");
      if (access_policy.showEditButtons(m_request) && access_policy.showEditButtonForRow(this, m_request))
        writer.write("<a href=\"" + url + "?db_mode=EDIT_FORM&db_key_value=" + data.getString("id") + relationship + "\">edit</a> ");
      if (access_policy.showDeleteButtons(m_request) && access_policy.showDeleteButtonForRow(this, m_request))
        writer.write("<form method=\"post\" action=\"" + url + "\" style=\"display:inline\"><input type=\"hidden\" name=\"action\" value=\"delete\"><input type=\"hidden\" name=\"db_key_value\" value=\"" + data.getString("id") + "\"><button>delete</button></form>");
      writer.write("</td></tr>");
    }
    if (has_totals) {
      writer.write("<tr class=\"totals\">");
      for (int i = 0; i < column_names.length; i++) {
        ColumnBase<?> column = getColumn(column_names[i]);
        writer.write("<td>");
        if (column.isTotal() && column.isTotalCurrency())
          writer.writeCurrency(totals[i]);
        else if (column.isTotal())
          writer.write(new DecimalFormat("0.##").format(totals[i]));
        writer.write("</td>");
      }
      writer.write("</tr>");
    }
    writer.write("</table>");
    if (access_policy.showAddButton(this, m_request))
      writer.write("<a href=\"" + url + "?db_mode=ADD_FORM" + relationship + "\">" + m_view_def.getAddButtonText() + "</a>");
  }
}
