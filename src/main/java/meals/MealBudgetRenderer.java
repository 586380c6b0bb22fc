/*
 * Renders the budget amount columns of every age in one row, as inputs or read-only values
 * depending on each column's mode, and in editable, non-printer-friendly views adds an "update
 * price" button. The button runs generated browser script that fills each age's price field from
 * its budget field plus that age's extra; writeValue shows the same labels and values without
 * inputs or the button.
 */
package meals;

import db.Form;
import db.Request;
import db.View;
import db.column.ColumnBase;
import db.column.ColumnInputRenderer;
import db.column.ColumnValueRenderer;

import java.io.IOException;

import web.HTMLWriter;

///////////////
//
// Renders the budget amount columns of all ages together, with a
// button that sets each price from its budget amount plus an extra.

public class MealBudgetRenderer implements ColumnInputRenderer,ColumnValueRenderer
{
    private String [] m_ages;
    /**
     * Parallel to m_ages: the extra at index i is added to the budget of age i, so this array must
     * be at least as long as m_ages.
     */
    private float [] m_extras;

    public MealBudgetRenderer( String [] ages, float[] extras ) {
	m_ages = ages;
	m_extras = extras;
    }

    public boolean writeInput( View v, Form f, ColumnBase<?> c, View.Mode m, String v_name, Request r ) throws IOException {
	HTMLWriter w = r.writer;
	w.write( "<div style=\"vertical-align:baseline;\">" );
	for( int i = 0, l = m_ages.length; i < l; i++ ) {
	    String column_name = m_ages[i] + "_budget_amount";
	    ColumnBase<?> col = v.getColumn( column_name );
	    if( i > 0 )
		w.space();
	    col.writeLabel( r );
	    w.write( ": " );
	    if( col.isReadOnly( m, r ) )
		v.writeColumnHTML( column_name );
	    else
		f.writeColumnInput( column_name );
	}
	// Whether all ages are editable is judged from the first age's column alone; with no ages no
	// button is written.
	if( !v.isPrinterFriendly() && m_ages.length > 0 && !v.getColumn( m_ages[0] + "_budget_amount" ).isReadOnly( m, r ) ) {
	    w.space();
	    StringBuilder update_fields = new StringBuilder();
	    update_fields.append( "var f=$(this).ancestor('FORM');" );
	    for( int i = 0, l = m_ages.length; i < l; i++ ) {
		update_fields.append( "var b=parseFloat(f." );
		update_fields.append( m_ages[i] );
		update_fields.append( "_budget_amount.value);f." );
		update_fields.append( m_ages[i] );
		// A budget of 5 with an extra of 0.5 sets the price to "5.50"; an empty, unparseable or
		// zero budget is falsy, so the price becomes 0.
		update_fields.append( "_price.value=b?(parseFloat(f." );
		update_fields.append( m_ages[i] );
		update_fields.append( "_budget_amount.value)+" );
		update_fields.append( m_extras[i] );
		update_fields.append( ").toFixed(2):0;" );
	    }
	    w.write( "<span style=\"display:inline-block;width:5px;\"></span>" );
	    w.aButtonOnClick( "update price", update_fields.toString() );
	}
	w.write( "</div>" );
	return true;
    }

    public void writeValue( View v, ColumnBase<?> c, Request r ) throws IOException {
	HTMLWriter w = r.writer;
	for( int i = 0, l = m_ages.length; i < l; i++ ) {
	    String column_name = m_ages[i] + "_budget_amount";
	    ColumnBase<?> col = v.getColumn( column_name );
	    if( i > 0 )
		w.space();
	    col.writeLabel( r );
	    w.write( ": " );
	    v.writeColumnHTML( column_name );
	}
    }
}
