// Stand-in of the site framework's Accounting module: transactions of households and the accounting modules' pages.
package accounting;

import db.DBConnection;
import db.Module;
import db.NameValuePairs;
import db.Request;
import db.Site;
import db.ViewDef;
import db.column.CurrencyColumn;
import db.column.LookupColumn;

import java.io.IOException;
import java.util.ArrayList;

public class Accounting extends Module {
  private ArrayList<AccountingModule> m_modules = new ArrayList<>();

  public Accounting() {
    super("Accounting");
  }

  public static void addCredit(String accounts_id, String families_id, String date, String description, double amount, int transactions_id, DBConnection db) {
    addTransaction("Credit", accounts_id, families_id, date, description, amount, transactions_id, db);
  }

  public static void addInvoice(String accounts_id, String families_id, String date, String description, double amount, int transactions_id, DBConnection db) {
    addTransaction("Invoice", accounts_id, families_id, date, description, amount, transactions_id, db);
  }

  public void addModule(AccountingModule module) {
    m_modules.add(module);
  }

  private static void addTransaction(String type, String accounts_id, String families_id, String date, String description, double amount, int transactions_id, DBConnection db) {
    db.insert("transactions", new NameValuePairs().set("type", type).set("accounts_id", accounts_id).set("families_id", families_id)
      .set("date", date).set("description", description).set("amount", amount).set("transactions_id", transactions_id));
  }

  @Override
  public boolean handleRequest(Request request) throws IOException {
    if (super.handleRequest(request))
      return true;
    for (AccountingModule module : m_modules) {
      String path = request.request.getContextPath() + "/" + module.getAccountingLabel().replace(" ", "%20");
      request.writer.write("<p>" + module.getAccountingLabel() + ": <a href=\"" + path + "/accounting%20pane\">accounting pane</a>");
      if (module.hasReport())
        request.writer.write(" <a href=\"" + path + "/accounting%20report\">accounting report</a>");
      request.writer.write("</p>");
    }
    return true;
  }

  @Override
  public ViewDef newViewDef(String name, Site site) {
    if (!name.equals("invoices"))
      return null;
    return new ViewDef(name)
      .setFrom("transactions")
      .setDefaultOrderBy("date")
      .setColumn(new LookupColumn("families_id", "families", "name").setDisplayName("household"))
      .setColumn(new CurrencyColumn("amount"))
      .setColumnNamesTable(new String[] {"date", "families_id", "description", "amount"});
  }
}
