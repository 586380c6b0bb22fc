/*
 * Builds the HTML text of a calendar entry for one meal row. A potluck shows its menu or
 * "potluck", and a menu mentioning "eating circle" shows only the menu. Any other meal shows menu,
 * cook, assigned workers and open/closed state, and on the Accounting page a link to invoice the
 * meal or delete its invoices. Static helpers test a menu for potluck wording and decide from a
 * view's data whether a meal is closed.
 */
package meals;

import calendar.Event;
import calendar.EventProvider;

import db.Query;
import db.Request;
import db.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import org.owasp.encoder.Encode;

/////////////
//
// The MealEvent represents an event rendered by a CalendarView.

public class MealEvent extends Event
{
    private String m_menu;
    /**
     * When null, the cook and worker lines are left out of the event text.
     */
    private Query m_workers_query;

    public MealEvent( EventProvider ep, ResultSet rs, Query workers_query, Request r ) {
	super( ep, Calendar.getInstance(), null );
	m_workers_query = workers_query;
	load( rs, null, r );
    }

    protected Event setEventText( ResultSet rs, String columns[], Request r )
	throws SQLException
    {
	m_menu = rs.getString( "menu" );
	if( isPotluck() )
	    if( m_menu != null )
		m_event_text = Encode.forHtml( m_menu.trim() );
	    else
		m_event_text = "potluck";
	else if( m_menu != null && m_menu.indexOf( "eating circle" ) != -1 )
	    m_event_text = Encode.forHtml( m_menu.trim() );
	else {
	    StringBuilder s = new StringBuilder();
	    s.append( "<span style=\"color:grey\">menu: </span>" );
	    if( m_menu != null )
		s.append( Encode.forHtml( m_menu.trim() ) );
	    if( m_workers_query != null ) {
		// display cook
		s.append( "<br /><span style=\"color:grey\">cook: </span>" );
		String owner = rs.getString( "_owner_" );
		if( owner != null )
		    s.append( r.site.lookupName( owner, r.db ) );
		
		// display other worker jobs (if any)
		String worker_columns = m_workers_query.getColumns().substring( 3 );
		for( String job: ((MealEventProvider)getEventProvider()).getJobs() ) {
		    int worker_id = rs.getInt( job );
		    // A job column reading 0 (getInt also returns 0 for SQL NULL) means nobody holds that
		    // job, so it is skipped.
		    if( worker_id != 0 ) {
			s.append( "<br /><span style=\"color:grey\">" );
			s.append( job.replace( '_', ' ' ) );
			s.append( ": </span>" );
			s.append( r.db.lookupString( m_workers_query.getFirstTable(), worker_columns, "id=" + worker_id ) );
		    }
		}
	    }
	    s.append( "<br />- " );
	    s.append( rs.getBoolean( "closed" ) ? "closed" : "open" );
	    s.append( " -" );

	    // on the accounting page, offer to invoice the meal or delete its invoices
	    if( "Accounting".equals( r.getSessionAttribute( "current page" ) ) ) {
		String meal_event_id = rs.getString( "id" );
		if( rs.getBoolean( "invoiced" ) ) {
		    // A meal flagged invoiced but with no invoice rows shows plain "invoiced" with no
		    // link.
		    if( ((MealEventProvider)getEventProvider()).mealHasInvoices( meal_event_id, r.db ) )
			s.append( "<br /><a class=\"btn btn-default btn-xs\" href=\"#\" onclick=\"XHR_post(context+'/Common Meals/" + meal_event_id + "/invoices/delete',null,function(){$('panel').replace();});new DOMEvent(arguments[0]).stop();\">delete invoices</a>" );
		    else
			s.append( "<br />invoiced" );
		} else
		    s.append( "<br /><a class=\"btn btn-default btn-xs\" href=\"#\" onclick=\"XHR_post(context+'/Common Meals/" + meal_event_id + "/invoices/add',null,function(){$('panel').replace();});new DOMEvent(arguments[0]).stop();return false;\">invoice</a>" );
	    }

	    m_event_text = s.toString();
	}
        return this;
    }

    public boolean isPotluck() {
	return isPotluck( m_menu );
    }

    public static boolean isPotluck( String menu ) {
	if( menu == null )
	    return false;
	menu = menu.toLowerCase();
	// Case-insensitive, anywhere in the text, so "Spring Pot Luck" counts as a potluck.
	if( menu.indexOf( "potluck" ) != -1 || menu.indexOf( "pot luck" ) != -1 )
	    return true;
	return false;
    }

    public static boolean isMealClosed( View v ) {
	if( v.data().getBoolean( "closed" ) )
	    return true;
	// Parsed with the default locale's short date format; a date that fails to parse is rethrown
	// unchecked.
	DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT );
	Calendar c = Calendar.getInstance();
	String date = v.data().getString( "date" );
	// A date with its first '-' at index 4 is taken as year-month-day and rewritten as
	// month/day/year before parsing.
	if( date.indexOf( '-' ) == 4 ) {
	    int index = date.lastIndexOf( '-' );
	    date = date.substring( 5, index ) + "/" + date.substring( index + 1 ) + "/" + date.substring( 0, 4 );
	}
	try {
	    c.setTime( df.parse( date ) );
	} catch( ParseException e ) { throw new RuntimeException( e ); }
	Calendar yesterday = Calendar.getInstance();
	yesterday.add( Calendar.DATE, -1 );
	// The parsed date is at midnight, so a meal dated yesterday or earlier counts as closed, and
	// one dated today does not.
	return c.before( yesterday );
    }
}
