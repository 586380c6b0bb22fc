// Stand-in of the site framework's Roles: the roles that users can hold (table _roles_).
package db;

public class Roles {
  public static void addRole(String role, DBConnection db) {
    if (!db.rowExists("_roles_", "role='" + role.replace("'", "''") + "'"))
      db.insert("_roles_", new NameValuePairs().set("role", role));
  }
}
