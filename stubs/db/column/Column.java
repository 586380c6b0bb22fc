// Stand-in of the site framework's Column: a plain column.
package db.column;

public class Column extends ColumnBase<Column> {
  public Column(String name) {
    super(name);
  }
}
