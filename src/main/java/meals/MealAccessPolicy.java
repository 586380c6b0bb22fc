package meals;

import db.AccessPolicy;
import db.Person;
import db.Request;
import db.View;

///////////////
//
// MealAccessPolicy
// The owner of a row, administrators and users with the
// 'cm account manager' role can edit and delete a row.

public class MealAccessPolicy extends AccessPolicy
{
    public MealAccessPolicy() {
	super( true, true, true, false );
    }

    public boolean showDeleteButtonForRow( View v, Request r ) {
	Person p = r.getUser();
	// Same rule as showEditButtonForRow; change both together so delete and edit stay in step.
	return v.data().getInt( "_owner_" ) == p.getId() || p.isAdministrator() || r.userHasRole( "cm account manager" );
    }

    @Override
    public boolean showEditButtonForRow( View v, Request r ) {
	Person p = r.getUser();
	return v.data().getInt( "_owner_" ) == p.getId() || p.isAdministrator() || r.userHasRole( "cm account manager" );
    }
}
