/*
 * Household column for meal_people: a lookup into families shown by name that defaults to the
 * current user's family and is editable only when the session's iscook is true or the user is an
 * administrator.
 */
package meals;

import db.Request;
import db.View;
import db.column.LookupColumn;

import mosaic.Person;

public class MealPeopleFamilyColumn extends LookupColumn {

public MealPeopleFamilyColumn() {
  super("families_id", "families", "name", "active", "name");
  setDisplayName("household");
}

@Override
public String getDefaultValue(Request request) {
  return ((Person)request.getUser()).getFamily().getId();
}

@Override
public boolean isReadOnly(View.Mode mode, Request request) {
  return !(Boolean)request.getSessionAttribute("iscook") && !request.isUserAdministrator();
}

}
