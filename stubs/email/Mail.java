// Stand-in of the site framework's Mail: prints each message on standard output instead of sending it.
package email;

import db.Site;

public class Mail {
  public Mail(Site site) {
  }

  public boolean send(String to, String to_name, String subject, String body, boolean html) {
    System.out.println("mail to: " + to + "\nsubject: " + subject + "\n" + body);
    return true;
  }

  public Mail setFromSite() {return this;}
}
