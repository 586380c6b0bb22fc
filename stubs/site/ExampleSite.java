// The example site: a stand-in of the community web site that loads the Common Meals module and serves it over HTTP.
package site;

import accounting.Accounting;

import calendar.EventProvider;

import db.DBConnection;
import db.Module;
import db.Query;
import db.Request;
import db.Site;
import db.View;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import meals.MealEventProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ExampleSite extends HttpServlet {
  private DBConnection m_db;
  private Site m_site;

  public static void main(String[] args) throws Exception {
    start(Integer.getInteger("port", 8080)).join();
  }

  // settings db.url and the port; port 0 takes a free one
  public static Server start(int port) throws Exception {
    ExampleSite example_site = new ExampleSite();
    example_site.m_db = new DBConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test?user=postgres&stringtype=unspecified"));
    example_site.m_db.execute(Files.readString(Path.of("stubs/schema.sql")));
    Site site = example_site.m_site = new Site(example_site.m_db);
    site.addModule(new Accounting());
    site.addModule(new EventProvider("Main Calendar"));
    site.addModule(new MealEventProvider(new String[] {"assist", "cleanup"}, new Query("id,name", "families", "active"), false, site));
    site.init();
    Server server = new Server(port);
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.addServlet(new ServletHolder(example_site), "/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  @Override
  protected synchronized void service(HttpServletRequest http_request, HttpServletResponse response) throws IOException {
    Request request = new Request(http_request, m_site, m_db);
    String segment = request.getPathSegment(0);
    Module module = m_site.getModule(segment);
    try {
      if ("Views".equals(segment) && m_site.getViewDef(request.getPathSegment(1)) != null) {
        View view = m_site.newView(request.getPathSegment(1), request);
        if ("POST".equals(http_request.getMethod())) {
          view.save();
          request.writer.write("saved");
        } else
          view.writeComponent();
      } else if ("nightly".equals(segment)) {
        for (Module m : m_site.getModules())
          m.nightly(m_site, m_db);
        request.writer.write("done");
      } else if ("meal history".equals(segment))
        ((MealEventProvider)m_site.getModule("Common Meals")).writeMealHistory(request);
      else if (module != null) {
        if (request.getPathSegment(1) == null)
          request.setSessionAttribute("current page", segment);
        module.handleRequest(request);
      } else {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      response.setContentType("text/plain;charset=UTF-8");
      response.getWriter().write(String.valueOf(e.getMessage()));
      return;
    }
    response.setContentType("text/html;charset=UTF-8");
    response.getWriter().write("<html><body>" + request.writer + "</body></html>");
  }
}
