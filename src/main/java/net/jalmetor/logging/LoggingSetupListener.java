/*
 * Servlet listener that fully configures logging from WEB-INF/logging.properties when the web
 * application starts. On shutdown it removes the log4j hierarchy that setup created for the
 * application's classloader.
 */
package net.jalmetor.logging;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.logging.log4j.Model3RepositorySelector;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

public class LoggingSetupListener implements ServletContextListener {

	private ServletContext servletContext_;

	public void contextInitialized(ServletContextEvent event) {
		this.servletContext_ = event.getServletContext();
		boolean levelsOnly = false;
		
		File dotProperties = new File(servletContext_.getRealPath("./WEB-INF/logging.properties"));

		Directory loggingDirectory = new Directory(servletContext_.getRealPath("./WEB-INF/logs/"));
		// When the catalina.base system property is set, its logs directory replaces WEB-INF/logs;
		// a directory entry in the properties overrides both.
		String strCatalinaBase = System.getProperty("catalina.base");
		if (strCatalinaBase != null) {
			loggingDirectory = new Directory(strCatalinaBase + "/logs/");
		}
		LoggingDotProperties loggingDotProperties = new LoggingDotProperties(DependencyInjector.get(), dotProperties, loggingDirectory, levelsOnly);
		loggingDotProperties.init();
	}

	public void contextDestroyed(ServletContextEvent event) {
		Model3RepositorySelector.getInstance().removeHierarchyForCurrentClassloader();
	}
}
