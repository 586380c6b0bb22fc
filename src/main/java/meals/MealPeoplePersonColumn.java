/*
 * Lookup column on people_id that shows a person's first and last name, defaults to the signed-in
 * user, and is editable only by cooks or administrators.
 */
package meals;

import db.Request;
import db.Site;
import db.View;
import db.column.LookupColumn;

public class MealPeoplePersonColumn extends LookupColumn {

public MealPeoplePersonColumn(Site site) {
  super("people_id", "people", "first,last", site.getPeopleFilter(), "first,last");
  setDisplayName("person");
}

@Override
public String getDefaultValue(Request request) {
  return Integer.toString(request.getUser().getId());
}

@Override
public boolean isReadOnly(View.Mode mode, Request request) {
  // The session flag iscook or administrator rights each make the field editable.
  return !(Boolean)request.getSessionAttribute("iscook") && !request.isUserAdministrator();
}

}
