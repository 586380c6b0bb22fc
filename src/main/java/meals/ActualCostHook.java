package meals;

import db.NameValuePairs;
import db.Query;
import db.Request;
import db.UpdateHook;

///////////////
//
// ActualCostHook
// This hook is attached to the meal_events table.
// When editing a cooked meal, if the actual cost changes we try to
// replace the original invoice with a new one.

public class ActualCostHook implements UpdateHook
{
    public void afterUpdate( String row_id, NameValuePairs nvpairs, Request r )
    {
	double actual = nvpairs.getDouble( "actual_cost", 0 );
	// Relies on beforeUpdate having stored this value earlier in the same session; if it is
	// missing, unboxing the null throws.
	double original = ( (Double)r.getSessionAttribute( "actual cost" ) ).doubleValue();
	// Invoices are rebuilt only when the cost changed, so an edit that leaves the cost alone keeps
	// the existing invoices.
	if( actual != original ) {
	    MealEventProvider mep = (MealEventProvider)r.site.getModule( "Common Meals" );
	    // delete the invoices - there could be multiple per meal -
	    // and recreate them based on the input from the form
	    mep.deleteInvoices( row_id, r.db );
	    mep.addInvoices( row_id, r.db );

	    // Credit the cook's family with the new actual cost.
	    String families_id = r.db.lookupString( "people", "families_id", "id=?", nvpairs.getString( "_owner_" ) );
	    // The credit uses the new cost and goes to the family of the row's owner.
	    mep.addCredit( families_id, nvpairs.getString( "date" ), actual, Integer.parseInt( row_id ), r.db );
	}
    }

    public boolean beforeUpdate( String row_id, NameValuePairs nvpairs, Request r )
    {
	// store the original actual cost
	r.setSessionAttribute( "actual cost",
			       new Double( r.db.lookupDouble( new Query( "actual_cost", "meal_events", "id=" + row_id ), 0 ) ) );
	return true;
    }

    public boolean update( Request r ) { return false; }
}
