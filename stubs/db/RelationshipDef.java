// Stand-in of the site framework's RelationshipDef: a view def whose rows belong to a row of another view.
package db;

public class RelationshipDef {
  public final String many;
  public View one;

  public RelationshipDef(String many) {
    this.many = many;
  }
}
