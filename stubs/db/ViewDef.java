// Stand-in of the site framework's ViewDef: the table, columns, hooks and access policy of a kind of view.
package db;

import db.column.Column;
import db.column.ColumnBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ViewDef {
  protected String m_name;
  private AccessPolicy m_access_policy = new AccessPolicy(false, false, false, false);
  private String m_add_button_text = "add";
  private boolean m_allow_quick_edit;
  String[] m_column_names_form;
  String[] m_column_names_form_table;
  String[] m_column_names_table;
  private LinkedHashMap<String,ColumnBase<?>> m_columns = new LinkedHashMap<>();
  String m_default_order_by;
  private View.Mode[] m_dialog_modes;
  private ArrayList<YearFilter> m_features = new ArrayList<>();
  ArrayList<FormHook> m_form_hooks = new ArrayList<>();
  private String m_form_head_text;
  private String m_from;
  ArrayList<InsertHook> m_insert_hooks = new ArrayList<>();
  private String m_record_name;
  ArrayList<RelationshipDef> m_relationship_defs = new ArrayList<>();
  private SectionDef m_section_def;
  private boolean m_show_print_link;
  ArrayList<UpdateHook> m_update_hooks = new ArrayList<>();

  public ViewDef(String name) {
    m_name = name;
    m_from = name;
  }

  public ViewDef addFeature(YearFilter feature) {m_features.add(feature); return this;}

  public ViewDef addFormHook(FormHook hook) {m_form_hooks.add(hook); return this;}

  public ViewDef addInsertHook(InsertHook hook) {m_insert_hooks.add(hook); return this;}

  public ViewDef addRelationshipDef(RelationshipDef relationship_def) {m_relationship_defs.add(relationship_def); return this;}

  public ViewDef addUpdateHook(UpdateHook hook) {m_update_hooks.add(hook); return this;}

  public AccessPolicy getAccessPolicy() {return m_access_policy;}

  String getAddButtonText() {return m_add_button_text;}

  public ColumnBase<?> getColumn(String name) {
    ColumnBase<?> column = m_columns.get(name);
    return column != null ? column : new Column(name);
  }

  Iterable<String> getColumnNames() {return m_columns.keySet();}

  String getFrom() {return m_from;}

  public String getName() {return m_name;}

  // the table that the view def's rows are saved to
  String getTable() {return m_from.split(" ")[0];}

  public View newView(Request request) {return new View(this, request);}

  public ViewDef setAccessPolicy(AccessPolicy access_policy) {m_access_policy = access_policy; return this;}

  public ViewDef setAddButtonText(String add_button_text) {m_add_button_text = add_button_text; return this;}

  public ViewDef setAllowQuickEdit(boolean allow_quick_edit) {m_allow_quick_edit = allow_quick_edit; return this;}

  public ViewDef setColumn(ColumnBase<?> column) {m_columns.put(column.getName(), column); return this;}

  public ViewDef setColumnNamesForm(String[] column_names) {m_column_names_form = column_names; return this;}

  public ViewDef setColumnNamesFormTable(String[] column_names) {m_column_names_form_table = column_names; return this;}

  public ViewDef setColumnNamesTable(String[] column_names) {m_column_names_table = column_names; return this;}

  public ViewDef setDefaultOrderBy(String default_order_by) {m_default_order_by = default_order_by; return this;}

  public ViewDef setDialogModes(View.Mode[] dialog_modes) {m_dialog_modes = dialog_modes; return this;}

  public ViewDef setFormHeadText(String form_head_text) {m_form_head_text = form_head_text; return this;}

  public ViewDef setFrom(String from) {m_from = from; return this;}

  public ViewDef setRecordName(String record_name) {m_record_name = record_name; return this;}

  public ViewDef setSectionDef(SectionDef section_def) {m_section_def = section_def; return this;}

  public ViewDef setShowPrintLink(boolean show_print_link) {m_show_print_link = show_print_link; return this;}
}
