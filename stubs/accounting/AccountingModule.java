// Stand-in of the site framework's AccountingModule: a module with an accounting pane and report.
package accounting;

public interface AccountingModule {
  String getAccountingLabel();

  boolean hasReport();
}
